package com.jaltatia.vms.core.livedatabus;

import androidx.lifecycle.Observer;
import androidx.lifecycle.b;

/**
 * Delivers every newer value whatever the lifecycle state; isAttachTo always returns false.
 */
public class BusAlwaysObserver<T> extends BaseBusObserverWrapper<T> {

    public BusAlwaysObserver(Observer<? super T> observer, b<T> liveData) {
        super(observer, liveData);
    }
}
