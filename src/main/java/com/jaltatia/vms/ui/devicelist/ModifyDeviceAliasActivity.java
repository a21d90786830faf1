/*
 * Lets the user rename a device. The launcher passes the device id and current name as extras, and
 * each edit is validated through the app context's sanity check. The Finish button sends the new
 * alias through DeviceSettingViewModel. The validator callback writes the shared sanityResult
 * field, and onClick reads that field before submitting. On success the activity returns result
 * code 1 to the caller that started it with request code 403.
 */
package com.jaltatia.vms.ui.devicelist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;

import com.jaltatia.foundation.input.TPCommonEditText;
import com.jaltatia.foundation.input.TPCommonEditTextCombine;
import com.jaltatia.foundation.input.TPEditTextValidator;
import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.ui.devicelist.viewmodel.DeviceSettingViewModel;
import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;

public class ModifyDeviceAliasActivity extends BaseActivity {

    private DeviceSettingViewModel viewModel;

    private String deviceId;
    private String deviceName;

    private TPCommonEditTextCombine editText;

    /**
     * Starts with error code 0, so the check in onClick passes if Finish is pressed before any
     * validation has run.
     */
    private TPEditTextValidator.SanityCheckResult sanityResult = new TPEditTextValidator.SanityCheckResult(0, "");

    private void initData() {
        deviceId = getIntent().getStringExtra("extra_device_id");
        deviceName = getIntent().getStringExtra("extra_device_name");

        viewModel = createViewModelProvider().get(DeviceSettingViewModel.class);
        // Only the device id is set; the other two ids are passed as null.
        viewModel.setIds(deviceId, null, null);
    }

    private void initEditor() {
        getTitleBar().setLeftText(getString(R.string.common_cancel), this)
                .setRightText(getString(R.string.common_finish), this)
                .setTitle(getString(R.string.device_detail_modify_alias_title));
        getTitleBar().getLeftIv().setVisibility(View.GONE);
        // Finish starts disabled; only the text listener below enables it.
        getTitleBar().getRightText().setEnabled(false);

        editText = findViewById(R.id.modify_device_alias_edit);
        editText.setUnderHint(false, getString(R.string.device_detail_modify_alias_length_hint), 0);

        if (!TextUtils.isEmpty(deviceName)) {
            editText.setText(deviceName);
            editText.getClearEditText().setSelection(deviceName.length());
        }
        editText.setValidator(new TPEditTextValidator() {
            @Override
            public SanityCheckResult validate(TPCommonEditText editText, String password) {
                sanityResult = appContext.sanityCheckVMS(password, "deviceName", null, "modifyDeviceDetails");
                Logger.debug("modify device", sanityResult.errorCode + sanityResult.errorMsg);
                // Error code -4 is the one case that puts the editor into state 2; every other
                // result notifies state 0.
                if (sanityResult.errorCode == -4) {
                    ModifyDeviceAliasActivity.this.editText.notifyState(2, sanityResult);
                } else {
                    ModifyDeviceAliasActivity.this.editText.notifyState(0, sanityResult);
                }
                return sanityResult;
            }
        });
        editText.setInterceptRules(new TPCommonEditText.InterceptRule() {
            @Override
            public boolean shouldIntercept(TPEditTextValidator.SanityCheckResult result) {
                // Matches the validator: only a -4 result is intercepted, and a null result never
                // is.
                return result != null && result.errorCode == -4;
            }
        });
        editText.setTextChanger(new TPCommonEditText.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // For example, with the original name "Cam1", clearing the field or retyping
                // exactly "Cam1" leaves Finish disabled, while "Cam2" enables it.
                if (s.length() != 0 && !s.toString().equals(deviceName)) {
                    getTitleBar().getRightText().setEnabled(true);
                } else {
                    getTitleBar().getRightText().setEnabled(false);
                }
            }
        });
    }

    private void modifyAlias(String alias) {
        // The observer is attached before the loading view is shown. Every event dismisses the
        // loading view, but only a successful one closes the screen with result 1; otherwise the
        // error message is shown and the user stays on the screen.
        viewModel.requestModifyDevice(alias).observe(this, new Observer<VMSAppEvent>() {
            @Override
            public void onChanged(VMSAppEvent vmsEvent) {
                dismissLoading3();
                if (vmsEvent.isSuccess()) {
                    setResult(1);
                    finish();
                } else {
                    showTipsToast(vmsEvent.getErrorMsg());
                }
            }
        });
        showLoading2("");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.title_bar_left_tv) {
            onBackPressed();
        } else if (id == R.id.title_bar_right_tv) {
            // Hiding the keyboard and moving focus to the Finish text takes focus off the editor
            // before its result is read.
            DisplayUtils.hideSoftInput((Context) this);
            titleBar.getRightText().setFocusable(true);
            titleBar.getRightText().requestFocusFromTouch();
            editText.getSanityResult();
            // Submits only when the last result stored by the validator has a non-negative error
            // code.
            if (sanityResult.errorCode >= 0) {
                modifyAlias(editText.getText());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_modify_device_alias);
        initData();
        initEditor();
    }

    public static void start(Activity activity, String deviceId, String deviceName) {
        Intent intent = new Intent(activity, ModifyDeviceAliasActivity.class);
        intent.putExtra("extra_device_id", deviceId);
        intent.putExtra("extra_device_name", deviceName);
        // Request code 403 lets the caller recognise this screen's result in onActivityResult.
        activity.startActivityForResult(intent, 403);
    }
}
