/*
 * Receives the outcome of a loadWithCallback request: the loaded drawable, or a failure.
 */
package d.d.f.api;

import android.graphics.drawable.Drawable;

public interface LoadCallback {

    void onReady(Drawable drawable);

    void onFailed();
}
