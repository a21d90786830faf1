/*
 * Process-wide event bus holding one lazily created BusLiveData per app event id, plus a single
 * broadcast BusLiveData. Post methods hand each value to a main-looper Handler, so the value is
 * set on the main thread whatever thread posts it. An id's LiveData must first be requested
 * through appEventData, or posts for that id reach no one.
 */
package com.jaltatia.vms.core.livedatabus;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import androidx.lifecycle.Observer;

import com.jaltatia.vms.bean.VMSAppEvent.AppBroadcastEvent;
import com.jaltatia.vms.bean.VMSAppEvent.AppEvent;

import com.jaltatia.foundation.Logger;

public class TPEventDataBus {

    public static final String TAG = TPEventDataBus.class.getSimpleName();

    private Handler mUiHandler;

    private final SparseArray<BusLiveData<AppEvent>> appEventBus = new SparseArray<>();

    private final BusLiveData<AppBroadcastEvent> broadCastLiveData = new BusLiveData<>(0);


    public static TPEventDataBus get() {
        // The holder class idiom builds the single instance on the first call, and JVM class
        // initialisation keeps that creation one-time.
        return SingletonHolder.DATA_BUS;
    }


    public BusLiveData<AppEvent> appEventData(int id) {
        BusLiveData<AppEvent> data = appEventBus.get(id);
        if (data == null) {
            data = new BusLiveData<>(id);
            appEventBus.put(id, data);
        }
        return data;
    }

    public BusLiveData<AppBroadcastEvent> broadCastEventData() {
        return broadCastLiveData;
    }


    public void postAppEvent(final int id, final AppEvent event) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The lookup happens when the runnable runs, not when it is posted. An id never
                // requested, or removed by then, has its event logged and dropped; no LiveData is
                // created for it.
                BusLiveData<AppEvent> data = appEventBus.get(id);
                if (data != null) {
                    data.setValue(event);
                } else {
                    Logger.log(TAG, "AppEvent LiveData not found!");
                }
            }
        });
    }

    public void postBroadCast(final AppBroadcastEvent event) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                broadCastLiveData.setValue(event);
            }
        });
    }

    public void removeAppEventLiveData(int id){
        // Later posts for this id are dropped until appEventData creates a fresh LiveData, and
        // observers of the removed one receive nothing further.
        appEventBus.remove(id);
    }

    public void removeBroadCastObserver(Observer<AppBroadcastEvent> observer){
        broadCastLiveData.removeObserver(observer);
    }

    private TPEventDataBus() {
        mUiHandler = new Handler(Looper.getMainLooper());
    }

    private static class SingletonHolder {
        private static final TPEventDataBus DATA_BUS = new TPEventDataBus();
    }
}
