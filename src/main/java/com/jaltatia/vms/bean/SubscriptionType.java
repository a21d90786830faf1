/*
 * Represents one subscribable message type: its sign, a 0-or-1 subscribe flag, and a display name
 * and icon looked up in AlarmMessageUtils.eventTypeInfo whenever an instance is built. The changed
 * flag is separate from the subscribe flag, so callers that toggle a subscription must also set
 * it.
 */
package com.jaltatia.vms.bean;

import android.util.Pair;

import com.jaltatia.vms.ui.message.AlarmMessageUtils;

public class SubscriptionType {

    private String typeSign;// 消息标识
    private boolean containsInMap;// typeSign是否包含在map中
    private String typeName;// 消息名称
    private int typeResId;// 消息图标id
    /**
     * Only 1 reads as subscribed; the setter writes just 0 or 1.
     */
    private int isSubscribe;// 是否订阅
    private boolean isChanged;

    SubscriptionType(String typeSign, int isSubscribe) {
        this.typeSign = typeSign;
        this.isSubscribe = isSubscribe;
        updateSubscribeExtraSource(typeSign);
        isChanged = false;
    }

    /**
     * When the sign is missing from the map, the name and icon keep their defaults of null and 0.
     */
    private void updateSubscribeExtraSource(String typeSign) {
        Pair<String, Integer> pair = AlarmMessageUtils.eventTypeInfo.get(typeSign);
        containsInMap = pair != null;
        if (containsInMap) {
            typeName = pair.first;
            typeResId = pair.second;
        }
    }

    public String getTypeName() {
        return typeName;
    }

    public int getTypeResId() {
        return typeResId;
    }

    public String getTypeSign() {
        return typeSign;
    }

    public boolean isChanged() {
        return isChanged;
    }

    public boolean isContainsInMap() {
        return containsInMap;
    }

    public boolean isSubscribe() {
        return isSubscribe == 1;
    }

    public void setChanged(boolean changed) {
        isChanged = changed;
    }

    public void setIsSubscribe(boolean isSubscribe) {
        this.isSubscribe = isSubscribe ? 1 : 0;
    }

    /**
     * The name and icon are looked up again rather than copied, so they follow the map's current
     * entries.
     */
    SubscriptionType(SubscriptionType subscriptionType) {
        this.typeSign = subscriptionType.typeSign;
        this.isSubscribe = subscriptionType.isSubscribe;
        updateSubscribeExtraSource(typeSign);
        isChanged = subscriptionType.isChanged;
    }
}
