/*
 * Supplies the input stream for any path that StreamDataFetcher does not open as a file.
 */
package d.d.f.api;

import java.io.InputStream;

/*******************************************************************************
 * 加载流
 *******************************************************************************/

public interface StreamOpener {

    InputStream open(String path);
}
