/*
 * Glide data fetcher that opens an InputStream for a path. Common image file names are read
 * directly from the file system, and every other path goes through the caller's StreamOpener. The
 * stream is kept so that cleanup can close it again.
 */
package d.d.f.impl;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import d.d.f.api.StreamOpener;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamDataFetcher implements DataFetcher<InputStream> {

    private StreamOpener opener;
    private final String path;
    private InputStream stream;

    public StreamDataFetcher(String path, StreamOpener opener) {
        this.path = path;
        this.opener = opener;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        try {
        // The suffix test ignores case, so "A.JPG" also counts as a file; a null path throws here
        // and is reported through onLoadFailed.
        if(path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".jpeg")
                || path.toLowerCase().endsWith(".png") || path.toLowerCase().endsWith(".idxjpg")
                || path.toLowerCase().endsWith(".jpg.media")) {
            String filePath = path;
            if(path.toLowerCase().endsWith(".idxjpg")) {
                // The .idxjpg suffix is a marker that is cut off before opening: "x/y.idxjpg"
                // opens the file "x/y".
                filePath = path.substring(0, path.length() - ".idxjpg".length());
            }
            stream = new FileInputStream(filePath);
        } else {
            stream = opener.open(path);
        }
        callback.onDataReady(stream);
        } catch (Exception e) {
            callback.onLoadFailed(e);
        }
    }

    @Override
    public void cleanup() {
        // stream is nulled even when close fails, so a repeated cleanup does nothing.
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

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    /** Files and the opener's sources are both on the device. */
    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }
}
