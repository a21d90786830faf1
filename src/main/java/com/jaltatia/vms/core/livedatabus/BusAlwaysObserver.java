/*
 * Version-filtered wrapper with no lifecycle binding, so it forwards values whatever any owner's
 * state is.
 */
package com.jaltatia.vms.core.livedatabus;

import androidx.lifecycle.Observer;

public class BusAlwaysObserver<T> extends BaseBusObserverWrapper<T> {

    public BusAlwaysObserver(Observer<? super T> observer, BusLiveData<T> liveData) {
        super(observer, liveData);
    }
}
