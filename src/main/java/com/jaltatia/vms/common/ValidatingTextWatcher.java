/*
 * Rejects any edit that fails isValid by putting back the text from before the change.
 */
package com.jaltatia.vms.common;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class ValidatingTextWatcher implements TextWatcher {
    private String previousText;
    /**
     * Set while the text is restored, so the callbacks fired by that replace are ignored.
     */
    private boolean restoring = false;

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (restoring) {
            return;
        }

        previousText = s.toString();
    }

    @Override
    public void afterTextChanged(Editable e) {
        if (restoring) {
            return;
        }

        // For example, the text was 12 and the user types a: isValid("12a") is false, so 12 comes
        // back.
        if (!isValid(e.toString())) {
            restoring = true;
            e.replace(/* start */ 0, e.length(), previousText, /* start */ 0, previousText.length());
            restoring = false;
        }
    }

    public abstract boolean isValid(CharSequence s);
}
