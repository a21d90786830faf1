/*
 * Gives Java access to a native push-message context. Each call hands the stored handle to a
 * native method that deletes push messages by id list or fetches one by id.
 */
package com.jaltatia.vms.core;

import com.jaltatia.vms.bean.PushMsgBean;

import java.util.ArrayList;

public class VMSAlertPushContext {
    private long mNativePointer;

    public VMSAlertPushContext(long nativePointer) {
        mNativePointer = nativePointer;
    }

    /**
     * 删除消息
     * @param messageIdList 消息列表
     */
    public int deletePushMessages(ArrayList<Long> messageIdList) {
        return deletePushMessagesNative(mNativePointer, messageIdList);
    }

    //拉取某条消息的详细信息
    public PushMsgBean getPushMsgById(long msgId) {
        return getPushMsgByIdNative(mNativePointer, msgId);
    }

    /**
     * Takes the boxed ArrayList<Long> object itself, not a primitive array.
     */
    private native int deletePushMessagesNative(long nativeContext, ArrayList<Long> messageIdList);
    private native PushMsgBean getPushMsgByIdNative(long nativeContext, long maessageId);
}
