/*
 * Password-entry screen reused for binding a channel: it swaps in the activation presenter and its
 * own guide text, and returns the typed password to the caller.
 */
package com.jaltatia.vms.ui.add;

import android.content.Intent;
import android.widget.TextView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.ui.add.password.ActivateDevicePwdPresenter;
import com.jaltatia.vms.ui.add.password.PasswordActivity;

public class BindChannelEnterPwdActivity extends PasswordActivity {

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        // Replaces whatever presenter the parent set up, after the parent has read the extras.
        presenter = new ActivateDevicePwdPresenter(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        ((TextView) findViewById(R.id.device_add_enter_password_guide_content_tv)).setText(getString(R.string.device_add_password_title_content));
    }

    @Override
    public void onEvent(VMSAppEvent.AppEvent event) {
        // Any event ends the screen, whatever it holds, and returns the typed password with result
        // code 1.
        Intent intent = new Intent();
        intent.putExtra("extra_dev_password_input", passwordEdit.getText());
        setResult(1, intent);
        finish();
    }
}
