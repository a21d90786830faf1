/*
 * Contract for push windows: show a message with a click callback, hide it, or dismiss it.
 */
package com.jaltatia.vms.common;

import com.jaltatia.vms.bean.PushMsgBean;

/**
 * 推送的弹框接口
 */
public interface PushPopup {
    void show(PushMsgBean msg, PushClickListener listener);
    void hide();
    void dismiss();

    interface PushClickListener {
        void onPushClicked(PushMsgBean msg);
    }
}
