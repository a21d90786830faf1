/*
 * Groups subscription types into three lists for IPC, NVR and network. The constructor is
 * package-private, so only code in this package can build it.
 */
package com.jaltatia.vms.bean;

import java.util.ArrayList;

public class ProjectSubscriptionInfo {

    private ArrayList<SubscriptionType> ipcSubscribeTypes;
    private ArrayList<SubscriptionType> nvrSubscribeTypes;
    private ArrayList<SubscriptionType> networkSubscribeTypes;

    /**
     * The lists are kept as given, not copied, and the getters return these same lists, so edits
     * by callers change this object.
     */
    ProjectSubscriptionInfo(ArrayList<SubscriptionType> ipcItems, ArrayList<SubscriptionType> nvrItems, ArrayList<SubscriptionType> networkItems) {
        this.ipcSubscribeTypes = ipcItems;
        this.nvrSubscribeTypes = nvrItems;
        this.networkSubscribeTypes = networkItems;
    }

    public ArrayList<SubscriptionType> getIpcSubscribeTypes() {
        return ipcSubscribeTypes;
    }

    public ArrayList<SubscriptionType> getNetworkSubscribeTypes() {
        return networkSubscribeTypes;
    }

    public ArrayList<SubscriptionType> getNvrSubscribeTypes() {
        return nvrSubscribeTypes;
    }

}
