/*
 * Checks a new-password confirmation for the edit-text validator: an empty confirmation, or one
 * that differs from the new password, yields code -1 with a localized message; otherwise the
 * result is code 0.
 */
@file:JvmName("PasswordValidator")

package com.jaltatia.vms.util

import com.jaltatia.foundation.input.TPEditTextValidator
import com.jaltatia.vms.R
import com.jaltatia.vms.app.VMSApplication

fun checkNewPassword(newAffirmPwd: String, newPwd: String): TPEditTextValidator.SanityCheckResult {
    if(newAffirmPwd.length == 0) {
        return TPEditTextValidator.SanityCheckResult(-1,
                VMSApplication.instance.getString(R.string.setting_input_new_password))
    } else if(!newAffirmPwd.equals(newPwd)) {
        return TPEditTextValidator.SanityCheckResult(-1,
                VMSApplication.instance.getString(R.string.nvr_channel_new_pwd_affirm_again_error))
    }
    return TPEditTextValidator.SanityCheckResult(0, "");
}
