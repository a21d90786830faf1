// Stand-in for com.jaltatia.media.common.EGLHelper of the maker's media kit: sets up EGL on a
// TPTextureVideoView's GL thread and presents what the renderer drew. No renderer stands behind
// the stand-ins, so this holds no EGL display: it only keeps track of the surface it was given.
package com.jaltatia.media.common;

import android.graphics.SurfaceTexture;

import javax.microedition.khronos.egl.EGL10;

public class EGLHelper {

    private boolean mInitialized;
    private SurfaceTexture mSurface;

    public void initEgl() {
        mInitialized = true;
    }

    public void createWindowSurface(SurfaceTexture surfaceTexture) {
        mSurface = surfaceTexture;
    }

    public void destroySurface() {
        mSurface = null;
    }

    /** Returns the EGL error code of the swap; with nothing drawn there is nothing to fail. */
    public int swapBuffers() {
        return (mInitialized && mSurface != null) ? EGL10.EGL_SUCCESS : EGL10.EGL_BAD_SURFACE;
    }

    public void deinitEgl() {
        mSurface = null;
        mInitialized = false;
    }
}
