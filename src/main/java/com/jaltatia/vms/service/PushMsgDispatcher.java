/*
 * Keeps an ordered list of push handlers and offers each push message or notification click to
 * them in the order they were added. It stops at the first handler that returns true. Adding a
 * handler twice keeps its first position. A false result means no handler claimed the event.
 */
package com.jaltatia.vms.service;

import com.jaltatia.vms.bean.PushMsgBean;

import com.jaltatia.foundation.Logger;

import java.util.LinkedList;

public class PushMsgDispatcher {

    private LinkedList<PushMsgHandler> handlers;

    public PushMsgDispatcher() {
        handlers = new LinkedList<PushMsgHandler>();
    }

    public void addHandler(PushMsgHandler handler) {
        if(!handlers.contains(handler)) {
            handlers.addLast(handler);
        }
    }

    public void removeHandler(PushMsgHandler handler) {
        handlers.remove(handler);
    }

    /**
     * PushService shows a notification itself only when this returns false.
     */
    public boolean handlePushMsg(PushMsgBean e) {
        for(PushMsgHandler h : handlers) {
            if(h.handleMessage(e)) {
                Logger.info("TAG_PushMsgManager", h.getClass().getSimpleName() + " handlePushMsg");
                return true;
            }
        }
        return false;
    }

    public boolean handlePushClick(PushMsgBean e) {
        for(PushMsgHandler h : handlers) {
            if(h.handleClick(e)) {
                Logger.info("TAG_PushMsgManager", h.getClass().getSimpleName() + " handlePushClick");
                return true;
            }
        }
        return false;
    }

    public void clear() {

    }

}
