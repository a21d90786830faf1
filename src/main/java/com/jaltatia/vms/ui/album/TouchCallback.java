package com.jaltatia.vms.ui.album;

/**
 * Results of a delete request. ViewportController extends this interface.
 */
interface TouchCallback {
    void onDeleteSuccess();

    void onDeleteFailed();
}
