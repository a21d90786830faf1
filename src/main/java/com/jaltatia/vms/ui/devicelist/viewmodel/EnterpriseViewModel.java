/*
 * View model for choosing an enterprise. It loads the enterprise list from the device context into
 * enterpriseLive, filters it by name, records the chosen enterprise in the account context and
 * fetches account info. Requests observe the event for the returned request id and post it to a
 * VMSResponse. When param0 is 0 they read the results back from the context.
 */
package com.jaltatia.vms.ui.devicelist.viewmodel;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import app.viewmodel.AppEventViewModel;

import com.jaltatia.vms.app.AppSettings;
import com.jaltatia.vms.bean.UserBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSEnterprise;
import com.jaltatia.vms.core.TPRequestCallback;
import com.jaltatia.vms.core.VMSResponse;
import com.jaltatia.vms.producer.PreviewProducer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EnterpriseViewModel extends AppEventViewModel {

    /**
     * Created lazily by getEnterpriseLive, so read it through that getter.
     */
    MutableLiveData<List<VMSEnterprise>> enterpriseLive;

    public EnterpriseViewModel() {
    }

    /**
     * Each call filters the full list from the context, so searches never narrow down from earlier
     * results. Matching is a case-insensitive substring test with English-locale lowercasing, so
     * "ab" matches "Lab Co". An empty search publishes the whole list.
     */
    public void filterEnterprises(String searchContent) {
        List<VMSEnterprise> enterprises = getDevContext().getEnterpriseList();

        if (searchContent.isEmpty()) {
            getEnterpriseLive().setValue(enterprises);
        } else {
            List<VMSEnterprise> newEnterprises = new ArrayList<>();
            for (VMSEnterprise enterprise : enterprises) {
                if (enterprise.getEnterpriseName().toLowerCase(Locale.ENGLISH).contains(
                    searchContent.toLowerCase(Locale.ENGLISH))) {
                    newEnterprises.add(enterprise);
                }
            }
            getEnterpriseLive().setValue(newEnterprises);
        }
    }

    public void setCurrentEnterprise(String enterpriseId) {
        getAccountContext().setCurrentEnterpriseId(enterpriseId, true);
    }

    public MutableLiveData<List<VMSEnterprise>> getEnterpriseLive() {
        if (enterpriseLive == null) {
            enterpriseLive = new MutableLiveData<>();
        }
        return enterpriseLive;
    }

    /**
     * With noReload the cached list is published without a request, and the response gets no
     * event.
     */
    public VMSResponse requestEnterpriseList(boolean noReload) {
        VMSResponse response = new VMSResponse();
        if (noReload) {
            ArrayList<VMSEnterprise> enterprises = getDevContext().getEnterpriseList();
            getEnterpriseLive().setValue(enterprises);
        } else {
            int reqId = getDevContext().reqGetEnterpriseList();
            observeAppEvent(reqId, new TPRequestCallback() {
                @Override
                public boolean onEvent(VMSAppEvent event) {
                    response.postValue(event);
                    if (event.param0 == 0) {
                                ArrayList<VMSEnterprise> enterprises =
                                getDevContext().getEnterpriseList();
                                getEnterpriseLive().setValue(enterprises);
                    }
                    return true;
                }
            });
        }

        return response;
    }

    /**
     * On success, the preview allow time is stored in app settings under "video_allow_time" and
     * the session expiry is passed to the preview producer. The callback keeps the given context
     * until the event arrives.
     */
    public VMSResponse requestAccountInfo(Context context) {
        VMSResponse response = new VMSResponse();

        int reqId = getAccountContext().reqGetCurrentAccountInfo(false);
        observeAppEvent(reqId, new TPRequestCallback() {
            @Override
            public boolean onEvent(VMSAppEvent event) {
                response.postValue(event);
                if (event.param0 == 0) {
                    UserBean bean = getAccountContext().getCurrentAccountInfo();
                    AppSettings.putInt(context, "video_allow_time", bean.getPreviewAllowTime());
                    PreviewProducer.Companion.getInstance().setSessionExpireTime(bean.getSessionExpireTime());
                }
                return true;
            }
        });

        return response;
    }
}
