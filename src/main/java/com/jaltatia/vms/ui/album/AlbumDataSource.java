package com.jaltatia.vms.ui.album;

import com.jaltatia.media.jni.TPAVFrame;

/**
 * Album queries keyed by a 0-based section index and item index; AlbumItemView passes Point.x as
 * the section and Point.y as the item.
 */
public interface AlbumDataSource {

    int localAlbumReqLoadData();

    int localAlbumReqGetNumberOfSection();

    /**
     * Counts media only; AlbumGridAdapter adds one row per section for headers.
     */
    int localAlbumReqGetNumberOfItemInAllSections();

    int localAlbumReqGetNumberOfItemInSection(int sectionIndex);

    /**
     * @param sectionIndex Section index start from 0 to {@link #localAlbumReqGetNumberOfSection()} - 1.
     * @return A date value format with YYYYMMdd.
     */
    int localAlbumReqGetSectionDate(int sectionIndex);

    /**
     * Convert {@code listIndex} to the section index (first element) of the item at
     * {@code listIndex} and the item position in this section.
     *
     * @param listIndex the abstract Index in all items in every sections.
     */
    int[] localAlbumTransformMediaListIndex(int listIndex);

    /**
     * Convert an item position in {@code sectionIndex} to its index in all items.
     */
    int localAlbumTransformMediaListIndex(int sectionIndex, int listIndex);

    /**
     * Get the full path of item at {@code index}.
     *
     * @param index item position.
     */
    String localAlbumReqGetPath(int sectionIndex, int index);

    /**
     * Duration of Video/Audio media item.
     *
     * @param index item position.
     */
    int localAlbumReqGetDuration(int sectionIndex, int index);

    /**
     * Check item is a photo File.
     *
     * @param index item position.
     * @return true if item is a photo.
     */
    boolean localAlbumReqIsPhoto(int sectionIndex, int index);

    /**
     * Check item is a fish eye media file.
     * @param sectionIndex section position
     * @param index item position
     * @return true if is
     */
    boolean localAlbumIsFishMedia(int sectionIndex, int index);

    /**
     * Request delete items.
     */
    int localAlbumReqDeleteItems(int[] sections, int[] indexes);

    /**
     * Used as a flag: AlbumItemView passes it through VmsUtils.isValueOne into
     * TPDisplayInfoFishEye.
     */
    int localAlbumGetCenterCalibration(int sectionIndex, int index);

    float localAlbumGetInvalidPixelRatio(int sectionIndex, int index);

    /**
     * Used as a flag in the same way as the center calibration.
     */
    int localAlbumGetVideoTypeCircle(int sectionIndex, int index);

    /**
     * Is Condence Video.
     */
    boolean localAlbumIsCondenceVideoMedia(int sectionIndex, int index);
    /**
     * Get Media create time.
     *
     * @param sectionIndex section index
     * @param index item position
     */
    long localAlbumGetMediaCreateTime(int sectionIndex, int index);
    /**
     * Circle center and radius go straight into TPDisplayInfoFishEye.
     */
    float localAlbumGetCircleCenterX(int sectionIndex, int index);

    float localAlbumGetCircleCenterY(int sectionIndex, int index);

    float localAlbumGetRadius(int sectionIndex, int index);

    /**
     * Get osd time to update osd text.
     *
     * @param sectionIndex  section index.
     * @param videoItemPosition video item position.
     * @return osd time in UTC second.
     */
    long localAlbumGetMediaOSDTime(int sectionIndex, int videoItemPosition);

    /**
     * Get osd start time.
     *
     * @param sectionIndex  section index.
     * @param videoItemPosition video item position.
     */
    long localAlbumGetMediaOSDStartTime(int sectionIndex, int videoItemPosition);
    /**
     * Get osd end time.
     *
     * @param sectionIndex  section index.
     * @param videoItemPosition video item position.
     */
    long localAlbumGetMediaOSDEndTime(int sectionIndex, int videoItemPosition);

    /**
     * Only compared against 1, in AlbumItemView.hasSubTypeOne.
     */
    int localAlbumGetSubType(int sectionIndex, int videoItemPosition);
    /**
     * Set album export path.
     * @param exportPath export path
     */
    int localAlbumSetExportPath(String exportPath);

    /**
     * Callers store 1 as 3 and replace negative results with 7.
     */
    int localAlbumReqGetDisplayMode(int sectionIndex, int videoItemPosition);

    /**
     * Callers replace negative results with 0.
     */
    int localAlbumReqGetInstallMode(int sectionIndex, int videoItemPosition);


    /**
     * AlbumItemView registers in its constructor and unregisters after the first event whose id
     * matches its frame request.
     */
    void registerEventListener(Object object);

    void unregisterEventListener(Object object);

    /**
     * Returns the id later carried by the matching AlbumEvent.
     */
    int localAlbumReqGetAVFrame(int sectionIndex, int videoItemPosition, TPAVFrame avFrame);
}
