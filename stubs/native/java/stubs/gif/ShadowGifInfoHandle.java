// Stand-in, under Robolectric, for the native GIF decoder of android-gif-drawable (libpl_droidsonroids_gif.so,
// which the JVM cannot load): a GIF opened from a resource reports the size its header gives and one frame,
// and renders as that one empty (transparent) frame, after which the animation is over. The device-adding
// screens show their guide animations through it.
package stubs.gif;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    /** Width and height of each open GIF, by the pointer its handle holds. */
    private static final Map<Long, int[]> SIZES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_POINTER = new AtomicLong(1);

    @RealObject
    private Object realHandle;

    /** The library is not loaded: this stand-in answers its native methods. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /**
     * Opens the GIF at the descriptor's offset and reads its logical screen size (bytes 6 to 9 of
     * the header, little-endian), then closes the descriptor, as the library does.
     */
    @Implementation
    protected void __constructor__(AssetFileDescriptor afd) throws IOException {
        byte[] header = new byte[10];
        try (FileInputStream in = new FileInputStream(afd.getFileDescriptor())) {
            in.getChannel().position(afd.getStartOffset());
            if (in.read(header) != header.length || header[0] != 'G' || header[1] != 'I' || header[2] != 'F') {
                throw new IOException("not a GIF");
            }
        } finally {
            markClosed(afd.getParcelFileDescriptor());
        }
        int width = (header[6] & 0xff) | (header[7] & 0xff) << 8;
        int height = (header[8] & 0xff) | (header[9] & 0xff) << 8;
        long pointer = NEXT_POINTER.getAndIncrement();
        SIZES.put(pointer, new int[] {Math.max(1, width), Math.max(1, height)});
        ReflectionHelpers.setField(realHandle, "gifInfoPtr", pointer);
    }

    /**
     * The stream above closed the file; the descriptor is marked closed as its close() would
     * (which under Robolectric on Java 17 cannot reach into java.io.FileDescriptor).
     */
    private static void markClosed(ParcelFileDescriptor descriptor) {
        if (descriptor == null) {
            return;
        }
        Object guard = ReflectionHelpers.getField(descriptor, "mGuard");
        if (guard != null) {
            ReflectionHelpers.callInstanceMethod(guard, "close");
        }
        ReflectionHelpers.setField(descriptor, "mClosed", true);
    }

    @Implementation
    protected static int getWidth(long gifFileInPtr) {
        int[] size = SIZES.get(gifFileInPtr);
        return size == null ? 0 : size[0];
    }

    @Implementation
    protected static int getHeight(long gifFileInPtr) {
        int[] size = SIZES.get(gifFileInPtr);
        return size == null ? 0 : size[1];
    }

    @Implementation
    protected static int getNumberOfFrames(long gifFileInPtr) {
        return 1;
    }

    @Implementation
    protected static boolean isOpaque(long gifFileInPtr) {
        return false;
    }

    /** Leaves the frame empty; -1: no next frame to schedule. */
    @Implementation
    protected static long renderFrame(long gifFileInPtr, Bitmap frameBuffer) {
        return -1;
    }

    /** No time left over from an earlier showing. */
    @Implementation
    protected static long restoreRemainder(long gifFileInPtr) {
        return -1;
    }

    @Implementation
    protected static void saveRemainder(long gifFileInPtr) {
    }

    @Implementation
    protected static boolean reset(long gifFileInPtr) {
        return true;
    }

    @Implementation
    protected static void free(long gifFileInPtr) {
        SIZES.remove(gifFileInPtr);
    }
}
