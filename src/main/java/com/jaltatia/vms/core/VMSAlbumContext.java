/*
 * Serves album data through the AlbumDataSource interface by forwarding each query, together with
 * the stored native context handle, to a native method. Items are addressed by a section index
 * plus an item index within that section, and two transform methods convert between that pair and
 * a single flat index. Frame queries take a caller-supplied TPAVFrame and pass its native frame
 * pointer rather than receiving a frame object back. Listener registration bypasses the native
 * handle and goes to the application-wide context from VMSApplication. Further methods cover
 * exporting selected items, display modes, circle geometry and cloud-related item properties.
 */
package com.jaltatia.vms.core;

import com.jaltatia.media.jni.TPAVFrame;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.ui.album.AlbumDataSource;

public class VMSAlbumContext implements AlbumDataSource {

    /**
     * Native album context handle, set only in the constructor and passed as the first argument of
     * every native call in this class.
     */
    private long mNativeContextPointer;

    public VMSAlbumContext(long nativePointer) {
        mNativeContextPointer = nativePointer;
    }

    private native int localAlbumReqLoadDataNative(long nativePointer);

    @Override
    public int localAlbumReqLoadData() {
        // Returns the native int result only. The counts and per-item getters below read their
        // values from the native context, not from this return value.
        return localAlbumReqLoadDataNative(mNativeContextPointer);
    }

    private native int localAlbumReqGetNumberOfSectionNative(long nativePointer);

    @Override
    public int localAlbumReqGetNumberOfSection() {
        return localAlbumReqGetNumberOfSectionNative(mNativeContextPointer);
    }

    private native int localAlbumReqGetSectionDateNative(long nativePointer, int sectionIndex);

    @Override
    public int localAlbumReqGetSectionDate(int sectionIndex) {
        // The section date comes back as an int whose encoding is defined by the native side; this
        // class does not convert it.
        return localAlbumReqGetSectionDateNative(mNativeContextPointer, sectionIndex);
    }

    private native int localAlbumReqGetNumberOfItemInSectionNative(long nativePointer, int sectionIndex);

    @Override
    public int localAlbumReqGetNumberOfItemInSection(int sectionIndex) {
        return localAlbumReqGetNumberOfItemInSectionNative(mNativeContextPointer, sectionIndex);
    }

    private native int localAlbumReqGetNumberOfItemInAllSectionsNative(long nativePointer);

    @Override
    public int localAlbumReqGetNumberOfItemInAllSections() {
        // Count across all sections, as opposed to the per-section count from
        // localAlbumReqGetNumberOfItemInSection.
        return localAlbumReqGetNumberOfItemInAllSectionsNative(mNativeContextPointer);
    }

    private native String localAlbumReqGetPathNative(long nativePointer, int sectionIndex, int itemIndex);

    @Override
    public String localAlbumReqGetPath(int sectionIndex, int itemIndex) {
        return localAlbumReqGetPathNative(mNativeContextPointer, sectionIndex, itemIndex);
    }

    private native int localAlbumReqGetInstallModeNative(long nativePointer, int sectionIndex, int itemIndex);

    @Override
    public int localAlbumReqGetInstallMode(int sectionIndex, int itemIndex) {
        return localAlbumReqGetInstallModeNative(mNativeContextPointer, sectionIndex, itemIndex);
    }

    private native int localAlbumReqGetDisplayModeNative(long nativePointer, int sectionIndex, int itemIndex);

    @Override
    public int localAlbumReqGetDisplayMode(int sectionIndex, int itemIndex) {
        return localAlbumReqGetDisplayModeNative(mNativeContextPointer, sectionIndex, itemIndex);
    }

    private native int localAlbumReqGetDurationNative(long nativePointer, int sectionIndex, int itemIndex);

    @Override
    public int localAlbumReqGetDuration(int sectionIndex, int itemIndex) {
        return localAlbumReqGetDurationNative(mNativeContextPointer, sectionIndex, itemIndex);
    }

    private native int localAlbumReqGetAVFrameNative(long nativePointer, int sectionIndex, int itemIndex, long pFrame);

    @Override
    public int localAlbumReqGetAVFrame(int sectionIndex, int itemIndex, TPAVFrame mFrame) {
        // mFrame must not be null, because its native frame pointer is read before the call. The
        // native method receives that pointer instead of returning a frame.
        return localAlbumReqGetAVFrameNative(mNativeContextPointer, sectionIndex, itemIndex, mFrame.getNativeAVFramePointer());
    }

    private native boolean localAlbumReqIsPhotoNative(long nativePointer, int sectionIndex, int itemIndex);

    @Override
    public boolean localAlbumReqIsPhoto(int sectionIndex, int itemIndex) {
        return localAlbumReqIsPhotoNative(mNativeContextPointer, sectionIndex, itemIndex);
    }

    /**
     * Public native that maps one flat index to an int array. The wrapper below returns that array
     * as it is, without checking its length.
     */
    public native int[] localAlbumTransformFromIndexToSectionNative(long nativePointer, int flatIndex);

    @Override
    public int[] localAlbumTransformMediaListIndex(int flatIndex) {
        // Two overloads share this name. The one-argument form maps a flat index to a
        // section-based result, and the two-argument form maps a section and position back to one
        // flat index.
        return localAlbumTransformFromIndexToSectionNative(mNativeContextPointer, flatIndex);
    }

    public native int localAlbumTransformFromSectionToIndexNative(long nativePointer, int sectionIndex, int positionInSection);

    @Override
    public int localAlbumTransformMediaListIndex(int sectionIndex, int positionInSection) {
        return localAlbumTransformFromSectionToIndexNative(mNativeContextPointer, sectionIndex, positionInSection);
    }

    private native int localAlbumReqDeleteItemsNative(long nativePointer, int[] sectionIndex, int[] itemIndex);

    @Override
    public int localAlbumReqDeleteItems(int[] sectionIndex, int[] itemIndex) {
        // The two arrays are parallel: sectionIndex[i] and itemIndex[i] together name one item, so
        // both need the same length.
        return localAlbumReqDeleteItemsNative(mNativeContextPointer, sectionIndex, itemIndex);
    }

    private native int localAlbumReqSaveMessageImageNative(long nativePointer, long pFrame, int dataType, String deviceId, long timestamp, long srcID, int channelID, int saveType);

    @Override
    public void registerEventListener(Object listener) {

        // Listener registration does not touch the native album handle. It goes to the app context
        // reached through VMSApplication.instance, so that instance must already be set when this
        // runs.
        VMSApplication.instance.getAppContext().registerEventListener(listener);
    }

    @Override
    public void unregisterEventListener(Object listener) {
        // Removes the listener from the same application-wide context used by
        // registerEventListener.
        VMSApplication.instance.getAppContext().unregisterEventListener(listener);
    }

    private native int localAlbumGetAVFrameAtPathNative(long nativePointer, String pachPath, long pFrame);

    public int localAlbumGetAVFrameAtPath(String path, TPAVFrame mFrame) {
        // Reads a frame by file path instead of by section and item, passing the caller-owned
        // TPAVFrame pointer the same way localAlbumReqGetAVFrame does.
        return localAlbumGetAVFrameAtPathNative(mNativeContextPointer, path, mFrame.getNativeAVFramePointer());
    }

    public native float localAlbumGetInvalidPixelRatioNative(long nativePointer, int sectionIndex, int itemIndex);


    @Override
    public float localAlbumGetInvalidPixelRatio(int sectionIndex, int itemIndex) {
        // The ratio is returned as a float straight from native code, with no range check here.
        return localAlbumGetInvalidPixelRatioNative(mNativeContextPointer, sectionIndex, itemIndex);
    }

    @Override
    public int localAlbumGetVideoTypeCircle(int sectionIndex, int itemIndex) {
        // Circle type, centre X, centre Y and radius are four separate native calls for the same
        // item, so reading them all costs four crossings into native code.
        return localAlbumGetVideoTypeCircleNative(mNativeContextPointer, sectionIndex, itemIndex);
    }

    public native int localAlbumGetVideoTypeCircleNative(long nativePointer, int sectionIndex, int itemIndex);

    @Override
    public float localAlbumGetCircleCenterX(int sectionIndex, int itemIndex) {
        return localAlbumGetCircleCenterXNative(mNativeContextPointer, sectionIndex, itemIndex);
    }

    public native float localAlbumGetCircleCenterXNative(long nativePointer, int sectionIndex, int itemIndex);

    @Override
    public float localAlbumGetCircleCenterY(int sectionIndex, int itemIndex) {
        return localAlbumGetCircleCenterYNative(mNativeContextPointer, sectionIndex, itemIndex);
    }

    public native float localAlbumGetCircleCenterYNative(long nativePointer, int sectionIndex, int itemIndex);

    @Override
    public float localAlbumGetRadius(int sectionIndex, int itemIndex) {
        return localAlbumGetRadiusNative(mNativeContextPointer, sectionIndex, itemIndex);
    }

    public native float localAlbumGetRadiusNative(long nativePointer, int sectionIndex, int itemIndex);

    @Override
    public long localAlbumGetMediaOSDTime(int sectionIndex, int itemIndex) {
        // The OSD time, OSD start and end times, and creation time below are all longs passed
        // through from native code, with no unit conversion in this class.
        return localAlbumGetMediaOSDTimeNative(mNativeContextPointer, sectionIndex, itemIndex);
    }

    public native long localAlbumGetMediaOSDTimeNative(long nativePointer, int sectionIndex, int itemIndex);

    @Override
    public long localAlbumGetMediaOSDStartTime(int sectionIndex, int itemIndex) {
        return localAlbumGetMediaOSDStartTimeNative(mNativeContextPointer, sectionIndex, itemIndex);
    }

    private native long localAlbumGetMediaOSDStartTimeNative(long nativePointer, int sectionIndex, int itemIndex);

    @Override
    public long localAlbumGetMediaOSDEndTime(int sectionIndex, int itemIndex) {
        return localAlbumGetMediaOSDEndTimeNative(mNativeContextPointer, sectionIndex, itemIndex);
    }

    private native long localAlbumGetMediaOSDEndTimeNative(long nativePointer, int sectionIndex, int itemIndex);

    @Override
    public long localAlbumGetMediaCreateTime(int sectionIndex, int itemIndex) {
        return localAlbumGetMediaCreateTimeNative(mNativeContextPointer, sectionIndex, itemIndex);
    }

    public native long localAlbumGetMediaCreateTimeNative(long nativePointer, int sectionIndex, int itemIndex);

    private native int localAlbumGetMediaIsCondenceNative(long nativePointer, int deviceIndex, int channelIndex);

    @Override
    public boolean localAlbumIsCondenceVideoMedia(int section, int itemIndex) {
        // Converts the native int to a boolean: any value above zero gives true, and zero or a
        // negative value gives false. For example, 1 yields true and -1 yields false.
        return localAlbumGetMediaIsCondenceNative(mNativeContextPointer, section, itemIndex) > 0 ? true : false;
    }

    @Override
    public boolean localAlbumIsFishMedia(int section, int itemIndex) {
        // Unlike the condensed-video check above, the native here already returns a boolean, so no
        // conversion is needed.
        return localAlbumIsFishEyeMediaNative(mNativeContextPointer, section, itemIndex);
    }

    private native boolean localAlbumIsFishEyeMediaNative(long nativePointer, int section, int itemIndex);

    @Override
    public int localAlbumGetSubType(int section, int itemIndex) {
        return localAlbumGetMediaSubTypeNative(mNativeContextPointer, section, itemIndex);
    }

    private native int localAlbumGetMediaSubTypeNative(long nativePointer, int section, int itemIndex);

    private native int localAlbumGetCloudChannelIDNative(long nativePointer, int section, int itemIndex);

    public int localAlbumGetCloudChannelID(int section, int itemIndex) {
        // Cloud item properties use the same section and item addressing as local items.
        return localAlbumGetCloudChannelIDNative(mNativeContextPointer, section, itemIndex);
    }

    public String localAlbumGetCloudDeviceID(int section, int itemIndex) {
        // Calls the private native declared near the end of the class; in Java, declaration order
        // does not affect which native method is bound.
        return localAlbumGetCloudDeviceIDNative(mNativeContextPointer, section, itemIndex);
    }

    public boolean localAlbumIsCloudIndexMedia(int section, int itemIndex) {
        return localAlbumIsCloudIndexMediaNative(mNativeContextPointer, section, itemIndex);
    }

    private native boolean localAlbumIsCloudIndexMediaNative(long nativePointer, int section, int itemIndex);

    @Override
    public int localAlbumGetCenterCalibration(int deviceIndex, int channelIndex) {
        return localAlbumGetCenterCalibrationNative(mNativeContextPointer, deviceIndex, channelIndex);
    }

    public native int localAlbumGetCenterCalibrationNative(long nativePointer, int deviceIndex, int channelIndex);

    /**
     * The export, count, display-mode and media-name natives are public, so code holding a handle
     * can call them directly without going through the wrappers below.
     */
    public native int localAlbumExportItemsNative(long nativePointer, int[] sectionIndex, int[] itemIndex);

    public native int localAlbumSetExportPathNative(long nativePointer, String path);

    public native int localAlbumCancelExportNative(long nativePointer, int type);

    public native int localAlbumGetExportPhotoNumNative(long nativePointer);

    public native int localAlbumGetExportVideoNumNative(long nativePointer);

    public native int[] localAlbumGetWallDisplayModesNative(long nativePointer, int section, int itemIndex);

    public native int[] localAlbumGetTopDisplayModesNative(long nativePointer, int section, int itemIndex);

    public native String localAlbumGetMediaNameNative(long nativePointer, int section, int itemIndex);

    /**
     * Uses the same parallel-array convention as localAlbumReqDeleteItems: sectionIndex[i] and
     * itemIndex[i] select one item.
     */
    public int localAlbumExportItems(int[] sectionIndex, int[] itemIndex) {
        return localAlbumExportItemsNative(mNativeContextPointer, sectionIndex, itemIndex);
    }

    /**
     * Among the export methods, only this one overrides an AlbumDataSource method; the others
     * exist only on this concrete class.
     */
    @Override
    public int localAlbumSetExportPath(String path) {
        return localAlbumSetExportPathNative(mNativeContextPointer, path);
    }

    /**
     * The type is forwarded as a raw int; this class defines no constants for it.
     */
    public int localAlbumCancelExport(int type) {
        return localAlbumCancelExportNative(mNativeContextPointer, type);
    }

    /**
     * Photo and video export counts come from separate native calls and are not read together.
     */
    public int localAlbumGetExportPhotoNum() {
        return localAlbumGetExportPhotoNumNative(mNativeContextPointer);
    }

    public int localAlbumGetExportVideoNum() {
        return localAlbumGetExportVideoNumNative(mNativeContextPointer);
    }

    /**
     * Returns the int array as produced natively; the wall and top variants are separate calls
     * with the same section and item arguments.
     */
    public int[] localAlbumGetWallDisplayModes(int section, int itemIndex) {
        return localAlbumGetWallDisplayModesNative(mNativeContextPointer, section, itemIndex);
    }

    public int[] localAlbumGetTopDisplayModes(int section, int itemIndex) {
        return localAlbumGetTopDisplayModesNative(mNativeContextPointer, section, itemIndex);
    }

    /**
     * Returns the name string from native code as it is, with no formatting applied in Java.
     */
    public String localAlbumGetMediaName(int section, int itemIndex) {
        return localAlbumGetMediaNameNative(mNativeContextPointer, section, itemIndex);
    }

    /******************************************************
     *****************     云相册支持功能相关接口    ***********    *
     *****************************************************/

    private native long localAlbumGetCloudTimeStampNative(long nativePointer, int section, int itemIndex);

    private native String localAlbumGetCloudDeviceIDNative(long nativePointer, int section, int itemIndex);

    /**
     * Returns the cloud timestamp as a long from native code; no unit conversion is applied here.
     */
    public long localAlbumGetCloudTimeStamp(int section, int itemIndex) {
        return localAlbumGetCloudTimeStampNative(mNativeContextPointer, section, itemIndex);
    }

}
