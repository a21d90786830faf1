/*
 * Ties asynchronous app requests to the view model's lifetime. Each positive request id gets an
 * observer on the event-bus entry for that id, and the caller's callback decides when the request
 * is finished. Finished or cleared requests are unhooked from the bus and dropped from the map.
 * Clearing the view model cancels every still-pending task, so no forever-observer outlives it.
 */
package app.viewmodel;

import android.util.SparseArray;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.core.TPRequestCallback;
import com.jaltatia.vms.core.VMSAccountContext;
import com.jaltatia.vms.core.VMSAlertMessageContext;
import com.jaltatia.vms.core.VMSAppContext;
import com.jaltatia.vms.core.VMSDeviceListContext;
import com.jaltatia.vms.core.livedatabus.TPEventDataBus;

import com.jaltatia.foundation.Logger;

public class AppEventViewModel extends ViewModel {
    private static String TAG = "a";

    /**
     * Maps each pending request id to the observer registered for it. An entry leaves either when
     * its callback reports completion or in removeAllObservers.
     */
    private SparseArray<Observer<VMSAppEvent.AppEvent>> observers = new SparseArray<>();
    protected VMSAppContext appContext;

    public AppEventViewModel() {
        appContext = VMSApplication.instance.getAppContext();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        removeAllObservers();
    }

    protected VMSAccountContext getAccountContext() {
        return appContext.getAccountContext();
    }

    protected VMSAlertMessageContext getAlertMessageContext() {
        return appContext.getAlertMessageContext();
    }

    protected VMSDeviceListContext getDevContext() {
        return appContext.getDevContext();
    }

    /**
     * For each entry, cancels the task, detaches the observer and drops the bus data. The map is
     * cleared once after the loop, because deleting inside the loop would shift the indices it
     * walks.
     */
    public void removeAllObservers() {
        for (int index = 0; index < observers.size(); index++) {
            int requestId = observers.keyAt(index);
            Logger.debug(TAG, "remove id: " + requestId);
            appContext.appCancelTask(requestId);
            Observer<VMSAppEvent.AppEvent> observer = observers.valueAt(index);
            TPEventDataBus.get().appEventData(requestId).removeObserver(observer);
            TPEventDataBus.get().removeAppEventLiveData(requestId);
        }

        observers.clear();
    }

    /**
     * A request id of 0 or less never reaches the bus. The callback gets one synthetic event at
     * once, carrying that id in param1, and its return value is ignored.
     */
    protected void observeAppEvent(int requestId, TPRequestCallback eventCallback) {
        if (requestId > 0) {
            Observer<VMSAppEvent.AppEvent> observer = new Observer<VMSAppEvent.AppEvent>() {
                @Override
                public void onChanged(VMSAppEvent.AppEvent event) {
                    // Returning false keeps the observer attached for later events on the same id.
                    boolean isCheckFinished = eventCallback.onEvent(event);
                    if (isCheckFinished) {
                        TPEventDataBus.get().appEventData(requestId).removeObserver(this);
                        TPEventDataBus.get().removeAppEventLiveData(requestId);
                        observers.delete(requestId);
                    }
                }
            };
            observers.put(requestId, observer);
            Logger.debug(TAG, "push id: " + requestId);
            TPEventDataBus.get().appEventData(requestId).observeForever(observer);
        }else{
            VMSAppEvent event = new VMSAppEvent();
            event.param1 = requestId;
            eventCallback.onEvent(event);
        }
    }

    public int checkAuthority(String moduleName) {
        return getAccountContext().checkUserAuthority(moduleName);
    }

    public String getModuleVersion(String moduleName) {
       return appContext.getModuleVersion(moduleName);
    }

    /**
     * Reports allowed without asking the account when client permission checking is off; otherwise
     * only an authority result of 0 counts as allowed.
     */
    public boolean hasPermission(String moduleName) {
        if (!appContext.checkClientPermissions()) {
            return true;
        }

        return checkAuthority(moduleName) == 0;
    }
}
