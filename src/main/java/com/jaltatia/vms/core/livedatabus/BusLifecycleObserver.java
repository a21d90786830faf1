/*
 * Binds a version-filtered observer to one lifecycle owner. Values that arrive while the owner is
 * below STARTED are queued instead of delivered, then flushed to the wrapped observer on the next
 * start or resume. On destroy it unregisters itself from both the bus and the owner's lifecycle
 * and drops every reference it holds.
 */
package com.jaltatia.vms.core.livedatabus;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.ArrayList;
import java.util.List;

public class BusLifecycleObserver<T> extends BaseBusObserverWrapper<T> implements LifecycleObserver {
    private final List<T> mPendingData = new ArrayList<>();
    private LifecycleOwner mOwner;

    public BusLifecycleObserver(Observer<? super T> observer, BusLiveData<T> liveData, LifecycleOwner owner) {
        super(observer, liveData);
        mOwner = owner;
    }

    /**
     * True only in STARTED and RESUMED, the states at or above STARTED.
     */
    private boolean isActive() {
        return mOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    private void onEvent(LifecycleOwner source, Lifecycle.Event event) {
        if(source != mOwner){
            return;
        }
        // Queued values are delivered to this observer in arrival order, then the queue is emptied.
        if(event == Lifecycle.Event.ON_START || event == Lifecycle.Event.ON_RESUME){
            for(int i = 0; i < mPendingData.size(); i ++){
                // Flushed values go straight to the wrapped observer, skipping the version check
                // that onChanged would apply.
                mOriginObserver.onChanged(mPendingData.get(i));
            }
            mPendingData.clear();
        }else if(event == Lifecycle.Event.ON_DESTROY){
            mBusLiveData.removeObserver(this);
            mOwner.getLifecycle().removeObserver(this);
            mPendingData.clear();
            mBusLiveData = null;
            mOwner = null;
            mOriginObserver = null;
        }
    }

    @Override
    public void onChanged(T t) {
        if(isActive()){
            super.onChanged(t);
        }else{
            // Queued values are stored as they come, duplicates included, with no version check on
            // the way in.
            mPendingData.add(t);
        }
    }

    @Override
    public boolean isAttachTo(LifecycleOwner owner){
        return owner == mOwner;
    }


}
