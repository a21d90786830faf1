/*
 * Wraps an observer so it forwards a value only when the bus's reported version is past the last
 * one it saw. The constructor seeds that version from the bus at registration.
 */
package com.jaltatia.vms.core.livedatabus;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

public class BaseBusObserverWrapper<T> implements Observer<T> {
    protected BusLiveData<T> mBusLiveData;
    protected Observer<? super T> mOriginObserver;
    private int mLastVersion;

    public BaseBusObserverWrapper(Observer<? super T> observer, BusLiveData<T> liveData) {
        mOriginObserver = observer;
        mBusLiveData = liveData;
        mLastVersion = liveData.getVersion();
    }

    @Override
    public void onChanged(T t) {
        // An equal or lower version means the value was already seen or predates registration, so
        // it is dropped.
        if(mLastVersion >= mBusLiveData.getVersion()){
            return;
        }
        mLastVersion = mBusLiveData.getVersion();
        mOriginObserver.onChanged(t);
    }

    public boolean isAttachTo(LifecycleOwner owner){
        return false;
    }
}
