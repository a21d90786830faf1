/*
 * Tracks one image queued for GIF decoding: its source path, the resulting GIF path once known,
 * its list position, and one of the two decode-mode constants. Equality rests on the source path
 * alone.
 */
package com.jaltatia.vms.bean;

public class GifDecodeBean {

    private String mOriginalPath;
    private String mResultGifPath;

    private int mPosition;
    private int mDecodeMode;

    public static final int GIF_FRAME_DECODE_MODE = 1;
    public static final int GIF_IMAGE_PATH_MODE = 2;

    /**
     * 以 originalPath ，作为该 bean 对象是否相同的依据
     * @param originalPath
     * 原始图片路径
     * @param resultGifPath
     * 解码之后的 gif 文件路径
     * @param position
     * 该原始图片对应到列表中的位置
     * @param decodeMode
     * 解码模式
     *  {@link #GIF_FRAME_DECODE_MODE}
     *  {@link #GIF_IMAGE_PATH_MODE}
     */
    public GifDecodeBean(String originalPath, String resultGifPath, int position, int decodeMode) {
        this.mOriginalPath = originalPath;
        this.mResultGifPath = resultGifPath;
        this.mPosition = position;
        this.mDecodeMode = decodeMode;
    }

    @Override
    public boolean equals(Object obj) {

        if(this == obj) {
            return true;
        }

        // Requires an exact class match, so a subclass instance never equals this class.
        if (obj == null || GifDecodeBean.class != obj.getClass()) {
            return false;
        }
        GifDecodeBean bean = (GifDecodeBean) obj;
        // Position, mode and result path are ignored, so two beans with the same original path are
        // equal; this bean's own original path must be non-null or the call throws
        // NullPointerException.
        return this.mOriginalPath.equals(bean.mOriginalPath);
    }

    public int getCurrentPosition() {
        return mPosition;
    }

    public int getDecodeMode() {
        return mDecodeMode;
    }

    public String getOriginalPath() {
        return mOriginalPath;
    }

    public String getResultGifPath() {
        return mResultGifPath;
    }

    /**
     * The only setter, so the result path can be filled in after decoding without changing
     * equality.
     */
    public void setResultGifPath(String gifPath) {
        this.mResultGifPath = gifPath;
    }
}
