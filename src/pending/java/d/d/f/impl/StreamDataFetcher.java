package d.d.f.impl;

import d.a.a.l;
import d.d.f.api.StreamOpener;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamDataFetcher implements d.a.a.q.h.c_2<InputStream> {

    private StreamOpener opener;
    private final String path;
    private InputStream stream;

    public StreamDataFetcher(String path, StreamOpener opener) {
        this.path = path;
        this.opener = opener;
    }

    @Override
    public InputStream a(l priority) throws Exception {
        // Paths ending in these suffixes, compared case-insensitively, are opened directly as
        // files. Any other path goes through the caller's opener.
        if(path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".jpeg")
                || path.toLowerCase().endsWith(".png") || path.toLowerCase().endsWith(".idxjpg")
                || path.toLowerCase().endsWith(".jpg.media")) {
            if(path.toLowerCase().endsWith(".idxjpg")) {
                path.replace(".idxjpg", "");
            }
            stream = new FileInputStream(path);
        } else {
            stream = opener.open(path);
        }
        return stream;
    }

    @Override
    public void b() {
        // Closes the stream and clears it, so a second call does nothing. A close error is only
        // printed.
        if(stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                stream = null;
            }
        }
    }

    @Override
    public void cancel() {

    }

    @Override
    public String a() {
        return path;
    }
}
