/*
 * Declares the common read view that both alert message beans implement, so callers can handle
 * either record shape through one type.
 */
package com.jaltatia.vms.bean;

public interface BaseAlertMessage {
    public long getMsgId();

    public String getDeviceId();

    public String getDeviceName();

    public String getDeviceType();

    public String getStrMsgTime();

    public String getStrMsgNameType();

    public int getMsgSourceType();

    public int getStrType();

    public int getStrSubType();

    public String getCustomContent();


}
