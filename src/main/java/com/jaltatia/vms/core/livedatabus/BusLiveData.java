package com.jaltatia.vms.core.livedatabus;

import androidx.lifecycle.MutableLiveData;

/**
 * 事件总线使用的 LiveData：记录每次赋值的版本号。
 * The bus observers read getVersion() when they are added and skip every value set before that,
 * so a late observer does not receive an old (sticky) event. The id is the request id of the event
 * (0 for data that is not tied to a request).
 */
public class BusLiveData<T> extends MutableLiveData<T> {

    private final int id;
    // -1 until the first value, as in LiveData
    private int version = -1;

    public BusLiveData(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }

    /** postValue ends here on the main thread as well, so every value counts once. */
    @Override
    public void setValue(T value) {
        version++;
        super.setValue(value);
    }
}
