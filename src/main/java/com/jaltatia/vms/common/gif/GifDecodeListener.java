/*
 * Receives a GifDecodeBean once its result GIF path has been set.
 */
package com.jaltatia.vms.common.gif;

import com.jaltatia.vms.bean.GifDecodeBean;

public interface GifDecodeListener {
    void onGifDecoded(GifDecodeBean bean);
}
