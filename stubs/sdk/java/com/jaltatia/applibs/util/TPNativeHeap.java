// Stand-in for the native memory of the maker's SDK (libapplibs): the "pointers" that the SDK's
// JNI wrappers (TPByteArrayJNI, JNITPAVFrameQueue, TPAVFrame, ...) hand to native code. Here a
// pointer is a handle into this table of Java objects, so a wrapper built later from the same
// pointer finds the same object. Objects are held weakly, as native memory is freed with its owner.
package com.jaltatia.applibs.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class TPNativeHeap {

    private static final Map<Long, Entry> sEntries = new HashMap<>();
    private static final ReferenceQueue<Object> sCleared = new ReferenceQueue<>();
    // Handles start far from 0 and stay 16-byte aligned like heap addresses; 0 stays "no pointer".
    private static long sNextHandle = 0x10000000L;

    private static final class Entry extends WeakReference<Object> {
        final long handle;

        Entry(long handle, Object referent) {
            super(referent, sCleared);
            this.handle = handle;
        }
    }

    private TPNativeHeap() {
    }

    /** Gives the object a new, unused pointer. */
    public static synchronized long register(Object object) {
        purge();
        long handle;
        do {
            handle = sNextHandle;
            sNextHandle += 16;
        } while (sEntries.containsKey(handle));
        sEntries.put(handle, new Entry(handle, object));
        return handle;
    }

    /**
     * Returns the object held at pointer if it is of the given type; otherwise, for a nonzero
     * pointer that holds nothing, keeps the object made by the factory there and returns it.
     */
    public static synchronized <T> T attach(long pointer, Class<T> type, Factory<T> factory) {
        purge();
        Object held = get(pointer);
        if (type.isInstance(held)) {
            return type.cast(held);
        }
        T created = factory.create();
        if (pointer != 0 && held == null) {
            sEntries.put(pointer, new Entry(pointer, created));
        }
        return created;
    }

    /** The object held at pointer, or null. */
    public static synchronized Object get(long pointer) {
        Entry entry = sEntries.get(pointer);
        return entry == null ? null : entry.get();
    }

    public static synchronized void free(long pointer) {
        sEntries.remove(pointer);
    }

    private static void purge() {
        Object ref;
        while ((ref = sCleared.poll()) != null) {
            Entry entry = (Entry) ref;
            if (sEntries.get(entry.handle) == entry) {
                sEntries.remove(entry.handle);
            }
        }
    }

    public interface Factory<T> {
        T create();
    }
}
