// Stand-in for com.jaltatia.applibs.util.TPMessageQueueJNI of the maker's SDK: the Java handle of a
// native message queue between the SDK's engines and a render component, made from its pointer.
package com.jaltatia.applibs.util;

public class TPMessageQueueJNI {

    private final long mPointer;

    public TPMessageQueueJNI(long pointer) {
        mPointer = pointer;
    }
}
