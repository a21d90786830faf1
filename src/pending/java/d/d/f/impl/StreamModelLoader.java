package d.d.f.impl;

import d.a.a.q.j.t.d_2;
import d.d.f.api.StreamOpener;

import java.io.InputStream;

public class StreamModelLoader implements d_2<String> {

    private StreamOpener opener;

    public StreamModelLoader(StreamOpener opener) {
        this.opener = opener;
    }

    /**
     * Width and height are ignored. Every request gets a new fetcher that shares this loader's
     * opener.
     */
    @Override
    public d.a.a.q.h.c_2<InputStream> a(String model, int width, int height) {
        return new StreamDataFetcher(model, opener);
    }
}
