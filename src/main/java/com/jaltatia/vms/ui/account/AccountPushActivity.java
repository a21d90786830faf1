/*
 * Reports a pushed message as handled only while the inherited started and attached flags are both
 * true.
 */
package com.jaltatia.vms.ui.account;

import com.jaltatia.vms.bean.PushMsgBean;
import com.jaltatia.vms.common.BaseActivity;

public class AccountPushActivity extends BaseActivity {
    @Override
    public boolean handleMessage(PushMsgBean pushMsgBean) {
        return this.started && this.attached;
    }
}
