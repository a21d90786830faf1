/*
 * Declares one no-argument hook through which a message list can be asked to refresh.
 */
package com.jaltatia.vms.ui.message;

public interface MessageListCallback {
    void onRefresh();
}
