/*
 * Contract for push handlers: return true to claim a message or click.
 */
package com.jaltatia.vms.service;

import com.jaltatia.vms.bean.PushMsgBean;

public interface PushMsgHandler {
    boolean handleMessage(PushMsgBean e);
    boolean handleClick(PushMsgBean e);

}
