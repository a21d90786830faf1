/*
 * An autocomplete text field with a clear button drawn at its right edge, shown while the field
 * has text. A text watcher refreshes the icon after each edit made while focused. A tap released
 * in the rightmost 40dp empties the field while the icon is set. setClearEnabled turns the button
 * off, and setDropDownEnabled keeps the suggestion list from opening through the showDropDown
 * override.
 */
package com.jaltatia.vms.ui.account;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.jaltatia.vms.R;

import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;

public class ClearAutoCompleteText extends AppCompatAutoCompleteTextView {
    private static final String TAG = ClearAutoCompleteText.class.getSimpleName();
    private boolean clearEnabled;
    private boolean dropDownEnabled = true;
    private Drawable clearDrawable;

    public ClearAutoCompleteText(Context context) {
        super(context);
        // clearEnabled and the drawable are set before init, which uses the drawable.
        clearEnabled = true;
        clearDrawable = context.getResources().getDrawable(R.drawable.selector_edit_text_clear_button);
        init(context, null);
    }

    public ClearAutoCompleteText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearEnabled = true;
        clearDrawable = context.getResources().getDrawable(R.drawable.selector_edit_text_clear_button);
        init(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only finger-up events count, and only while the right compound drawable is actually set.
        if (clearEnabled && (clearDrawable != null) && event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                Rect rect = new Rect();
                getLocalVisibleRect(rect);
                // The hit area is the rightmost 40dp of the full width over the visible height,
                // whatever the drawable's own size.
                rect.right = getWidth();
                rect.left = rect.right - DisplayUtils.dpToPx(40, getContext());
                if (rect.contains(x, y)) {
                    this.setText("");
                    requestFocus();
                    // Turning the event into a cancel makes the superclass treat it as an aborted
                    // gesture instead of a tap.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    private void init(Context context, AttributeSet attrs) {
        Logger.log(TAG, "init");
        clearDrawable.setBounds(0,0,40,44);
        setCursorVisible(true);
        // Places the cursor after any text set from the layout attributes.
        setSelection(getText().length());
        setFocusable(true);
        setFocusableInTouchMode(true);
        addTextChangedListener(new ClearTextWatcher());
    }

    private class ClearTextWatcher implements TextWatcher {
        private boolean ignoreChange = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (ignoreChange) {

            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            Logger.log(TAG, "afterTextChanged s=" + s);
            // The icon is refreshed only while the field is focused; an unfocused field keeps its
            // icon state until updateClearIconOnFocus is called.
            if (hasFocus()) {
                updateClearIcon();
            }
            if (s.length() == 0) {
            }
        }
    }

    /**
     * clear icon
     */
    private void updateClearIcon() {
        // Shows the drawable whenever there is text and clearing is enabled, without looking at
        // focus.
        if (length() < 1 || !clearEnabled) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
        }
    }

    public void setClearEnabled(boolean enabled) {
        // Refreshes the icon only when the value actually changes.
        if (clearEnabled != enabled) {
            clearEnabled = enabled;
            updateClearIcon();
        }
    }

    /**
     * While disabled, the suggestion list never opens.
     */
    public void setDropDownEnabled(boolean enabled) {
        dropDownEnabled = enabled;
    }

    @Override
    public void showDropDown() {
        // Every request to open the list passes through here, including the widget's own request
        // after filtering, so returning early keeps the list closed.
        if (dropDownEnabled) {
            super.showDropDown();
        }
    }

    public void updateClearIconOnFocus() {
        // Unlike updateClearIcon, this also hides the icon while the field lacks focus; nothing in
        // this class calls it.
        if (length() < 1 || !clearEnabled) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            if (hasFocus()) {
                setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }
}
