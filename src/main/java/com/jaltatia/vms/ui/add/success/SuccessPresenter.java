/*
 * Contract a success screen uses to start its check and drop listeners.
 */
package com.jaltatia.vms.ui.add.success;

public interface SuccessPresenter {
    void checkAndStart(String watchedItem);
    void unregister();
}
