// Stand-in, under Robolectric, for the native methods of com.jaltatia.vms.core.VMSAlbumContext,
// which the maker's SDK library implements: the local album (see AlbumState), its sections and
// items, deletion and export. Loads, deletions and exports answer with album events. Decoding a
// video frame (localAlbumReqGetAVFrame) needs the media kit, which is not rebuilt: it answers
// with a failure. Albums hold no fisheye or cloud media here.
package stubs.nativesdk;

import com.jaltatia.vms.core.VMSAlbumContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(VMSAlbumContext.class)
public class ShadowVMSAlbumContext {

    private static AlbumState album(long p) {
        return NativeSdk.of(p).album;
    }

    /** Reads the album directory; an album event with param0 0 follows. */
    @Implementation
    protected int localAlbumReqLoadDataNative(long p) {
        NativeSdk sdk = NativeSdk.of(p);
        sdk.album.load();
        int id = sdk.newRequestId();
        sdk.postAlbum(id, 0, sdk.album.total(), 0L, null);
        return id;
    }

    @Implementation
    protected int localAlbumReqGetNumberOfSectionNative(long p) {
        return album(p).sectionCount();
    }

    /** The section's day as YYYYMMdd. */
    @Implementation
    protected int localAlbumReqGetSectionDateNative(long p, int section) {
        return album(p).sectionDate(section);
    }

    @Implementation
    protected int localAlbumReqGetNumberOfItemInSectionNative(long p, int section) {
        return album(p).itemCount(section);
    }

    @Implementation
    protected int localAlbumReqGetNumberOfItemInAllSectionsNative(long p) {
        return album(p).total();
    }

    @Implementation
    protected String localAlbumReqGetPathNative(long p, int section, int index) {
        AlbumState.Item item = album(p).item(section, index);
        return item == null ? null : item.file.getAbsolutePath();
    }

    @Implementation
    protected boolean localAlbumReqIsPhotoNative(long p, int section, int index) {
        AlbumState.Item item = album(p).item(section, index);
        return item != null && item.photo;
    }

    /** Video length in seconds. */
    @Implementation
    protected int localAlbumReqGetDurationNative(long p, int section, int index) {
        AlbumState.Item item = album(p).item(section, index);
        return item == null ? 0 : item.duration;
    }

    /** Seconds since 1970, as the OSD of the picture shows it. */
    @Implementation
    protected long localAlbumGetMediaOSDTimeNative(long p, int section, int index) {
        AlbumState.Item item = album(p).item(section, index);
        return item == null ? 0 : item.time / 1000L;
    }

    @Implementation
    protected long localAlbumGetMediaOSDStartTimeNative(long p, int section, int index) {
        return localAlbumGetMediaOSDTimeNative(p, section, index);
    }

    @Implementation
    protected long localAlbumGetMediaOSDEndTimeNative(long p, int section, int index) {
        AlbumState.Item item = album(p).item(section, index);
        return item == null ? 0 : item.time / 1000L + item.duration;
    }

    @Implementation
    protected long localAlbumGetMediaCreateTimeNative(long p, int section, int index) {
        return localAlbumGetMediaOSDTimeNative(p, section, index);
    }

    @Implementation
    protected String localAlbumGetMediaNameNative(long p, int section, int index) {
        AlbumState.Item item = album(p).item(section, index);
        return item == null ? "" : item.file.getName();
    }

    /** The device the item was taken from. */
    @Implementation
    protected String localAlbumGetCloudDeviceIDNative(long p, int section, int index) {
        AlbumState.Item item = album(p).item(section, index);
        return item == null ? "" : item.deviceId;
    }

    @Implementation
    protected int localAlbumGetCloudChannelIDNative(long p, int section, int index) {
        AlbumState.Item item = album(p).item(section, index);
        return item == null ? 0 : item.channelId;
    }

    @Implementation
    protected long localAlbumGetCloudTimeStampNative(long p, int section, int index) {
        return localAlbumGetMediaOSDTimeNative(p, section, index);
    }

    @Implementation
    protected int[] localAlbumTransformFromIndexToSectionNative(long p, int flatIndex) {
        return album(p).toSection(flatIndex);
    }

    @Implementation
    protected int localAlbumTransformFromSectionToIndexNative(long p, int section, int position) {
        return album(p).toFlat(section, position);
    }

    /** The media kit that decodes frames is not rebuilt: the request answers param0 -1. */
    @Implementation
    protected int localAlbumReqGetAVFrameNative(long p, int section, int index, long frame) {
        NativeSdk sdk = NativeSdk.of(p);
        int id = sdk.newRequestId();
        sdk.postAlbum(id, -1, -1, -1L, null);
        return id;
    }

    @Implementation
    protected int localAlbumGetAVFrameAtPathNative(long p, String path, long frame) {
        return localAlbumReqGetAVFrameNative(p, 0, 0, frame);
    }

    /** Deletes files; an album event with param0 0 (or -1 when one could not go) follows. */
    @Implementation
    protected int localAlbumReqDeleteItemsNative(long p, int[] sections, int[] items) {
        NativeSdk sdk = NativeSdk.of(p);
        boolean ok = sdk.album.delete(sections, items);
        int id = sdk.newRequestId();
        sdk.postAlbum(id, ok ? 0 : -1, ok ? 0 : -1, ok ? 0L : -1L, null);
        return id;
    }

    @Implementation
    protected int localAlbumSetExportPathNative(long p, String path) {
        album(p).exportPath = path == null ? "" : path;
        return 0;
    }

    /** Copies files to the export path; an album event with param0 0 (or -1) follows. */
    @Implementation
    protected int localAlbumExportItemsNative(long p, int[] sections, int[] items) {
        NativeSdk sdk = NativeSdk.of(p);
        boolean ok = sdk.album.export(sections, items);
        int id = sdk.newRequestId();
        sdk.postAlbum(id, ok ? 0 : -1, ok ? 0 : -1, ok ? 0L : -1L, null);
        return id;
    }

    @Implementation
    protected int localAlbumCancelExportNative(long p, int type) {
        return 0;
    }

    @Implementation
    protected int localAlbumGetExportPhotoNumNative(long p) {
        return album(p).exportedPhotos;
    }

    @Implementation
    protected int localAlbumGetExportVideoNumNative(long p) {
        return album(p).exportedVideos;
    }

    @Implementation
    protected int[] localAlbumGetWallDisplayModesNative(long p, int section, int index) {
        return new int[0];
    }

    @Implementation
    protected int[] localAlbumGetTopDisplayModesNative(long p, int section, int index) {
        return new int[0];
    }
}
