/*
 * A compound input row that inflates a layout with a left label and icon, a ClearAutoCompleteText
 * field, a right icon, an underline and a bottom hint, then passes most input setters straight to
 * that field. Callers style the row by state: setNormalMode, setFocusMode and setWarningMode
 * recolor the left label and underline, and refreshModeByFocus picks between normal and focus
 * colors from the field's current focus. The bottom hint is shown only through the text helpers,
 * which hide a TextView whose text is empty, and the normal and focus modes hide it again. Every
 * view reference is filled once in the constructor, so any setter may be called right after
 * construction.
 */
package com.jaltatia.vms.ui.account;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaltatia.foundation.input.TPEditTextValidator;
import com.jaltatia.vms.R;

import com.jaltatia.foundation.ViewUtils;

public class AccountAutoCompleteView extends LinearLayout {

    private TextView leftHintTv;
    private ImageView leftHintIv;
    private ImageView packUpIv;
    private ClearAutoCompleteText autocompleteText;

    private View underLineView;
    private TextView underHintTv;

    /**
     * Because the layout is inflated with attachToRoot set to true, inflate returns this view
     * itself, so the lookups on rootView search the children just added to this layout.
     */
    private View rootView;

    /**
     * Stays null until setParentContext is called, and only setMode reads it.
     */
    private Context parentContext;

    public AccountAutoCompleteView(Context context) {
        this(context, null);
    }

    public AccountAutoCompleteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AccountAutoCompleteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Subclasses may return another layout, but it must hold every id that initViews looks up, or
     * the setters below will act on null views.
     */
    protected int getInflateID() {
        return R.layout.view_account_auto_complete;
    }

    private void initViews(Context context) {
        rootView = LayoutInflater.from(context).inflate(getInflateID(), this, true);
        leftHintTv = rootView.findViewById(R.id.account_auto_complete_left_tv);
        leftHintIv = rootView.findViewById(R.id.account_auto_complete_left_iv);
        autocompleteText = rootView.findViewById(R.id.account_auto_complete_tv);
        packUpIv = rootView.findViewById(R.id.account_edit_text_right_packup_iv);

        underLineView = rootView.findViewById(R.id.account_auto_complete_underline);
        underHintTv = findViewById(R.id.account_auto_complete_bottom_tv);
    }

    /**
     * Returns this so calls can be chained. A resId of 0 or less hides the icon and attaches no
     * listener (see setImageWithClick).
     */
    public AccountAutoCompleteView setPackUpIvAction(int resId, OnClickListener onClickListener) {
        setImageWithClick(packUpIv, resId, onClickListener);
        return this;
    }

    public void setTextThreshold(int minThresHold) {
        autocompleteText.setThreshold(minThresHold);
    }

    public void setOnEdictorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        autocompleteText.setOnEditorActionListener(onEditorActionListener);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemClickListener onItemClickListener) {
        autocompleteText.setOnItemClickListener(onItemClickListener);
    }

    /**
     * The listener goes to the inner text field and not to this layout, so it fires when the field
     * gains or loses focus, and the View it receives is the field.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        autocompleteText.setOnFocusChangeListener(onFocusChangeListener);
    }

    /**
     * As with focus, touch events are delivered for the inner field, not for the label or icons
     * around it.
     */
    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        autocompleteText.setOnTouchListener(onTouchListener);
    }

    public void setValidator(TPEditTextValidator validator) {
    }

    public void setSelection(int position) {
        autocompleteText.setSelection(position);
    }

    public void setText(CharSequence s) {
        autocompleteText.setText(s);
    }

    /**
     * Uses addTextChangedListener, so each call adds another watcher and none is replaced; calling
     * this twice makes both watchers run on every edit.
     */
    public void setTextChangeLister(TextWatcher textChangeLister) {
        autocompleteText.addTextChangedListener(textChangeLister);
    }

    public void setAdapter(AccountAutoCompleteAdapter adapter) {
        autocompleteText.setAdapter(adapter);
    }

    public void setPackUpIvVisibility(int visibility) {
        packUpIv.setVisibility(visibility);
    }

    public void setPackUpIv(int resId) {
        packUpIv.setImageResource(resId);
    }

    public void setLeftHintTvVisibility(int visibility) {
        ViewUtils.setVisibility(visibility, leftHintTv);
    }

    /**
     * Every caller in this class passes a color already resolved through ContextCompat.getColor,
     * not a resource id.
     */
    public void setLeftHintTvColor(int resColor) {
        ViewUtils.setTextColor(leftHintTv, resColor);
    }

    public void setLeftHintIvVisibility(int visibility) {
        ViewUtils.setVisibility(visibility, leftHintIv);
    }

    public void setUnderLineVisibility(int visibility) {
        underLineView.setVisibility(visibility);
    }

    /**
     * setBackgroundColor takes a color value, so despite the parameter name this must be a
     * resolved color such as ContextCompat.getColor(context,
     * R.color.underline_edittext_underline_focus), not an R.color id.
     */
    public void setUnderLineColor(int resColor) {
        underLineView.setBackgroundColor(resColor);
    }

    public void setUnderHintTvColor(int resColor) {
        ViewUtils.setTextColor(underHintTv, resColor);
    }

    /**
     * Only sets the text and leaves visibility alone, so after setFocusMode or setNormalMode has
     * hidden the hint, this text stays invisible; showAlertUnderHint both sets and shows it.
     */
    public void setUnderHintText(String hint) {
        underHintTv.setText(hint);
    }

    public void setImeOptions(int options) {
        autocompleteText.setImeOptions(options);
    }

    public AccountAutoCompleteView setLeftHintIv(int resId) {
        leftHintIv.setImageResource(resId);
        return this;
    }

    /**
     * An empty or null hint hides the label and leaves its color unchanged; a resColor of 0 keeps
     * the current text color.
     */
    public AccountAutoCompleteView setLeftHintText(String hint, int resColor) {
        applyText(leftHintTv, hint, resColor);
        return this;
    }

    public TextView getLeftHintTv() {
        return leftHintTv;
    }

    public ImageView getPackUpIv() {
        return packUpIv;
    }

    public void setParentContext(Context parentContext) {
        this.parentContext = parentContext;
    }

    /**
     * Mode 0 is normal, 1 is focus and 2 is warning; any other value changes nothing. It reads
     * parentContext, so setParentContext must be called first.
     */
    private void setMode(int mode) {
        switch (mode) {
            case 0:
                setNormalMode(parentContext);
                break;
            case 1:
                setFocusMode(parentContext);
                break;
            case 2:
                setWarningMode(parentContext);
                break;
        }
    }

    /**
     * Only recolors the views: the bottom hint keeps its current text and visibility, so it
     * appears only if it was already shown.
     */
    public void setWarningMode(Context context) {
        setUnderLineColor(ContextCompat.getColor(context, R.color.underline_edittext_underline_alert));
        setLeftHintTvColor(ContextCompat.getColor(context, R.color.account_edittext_alert));
        setUnderHintTvColor(ContextCompat.getColor(context, R.color.account_edittext_alert));
    }

    /**
     * Unlike refreshModeByFocus, this mode and setNormalMode also hide the bottom hint and call
     * updateClearIconOnFocus on the field.
     */
    public void setFocusMode(Context context) {
        setLeftHintTvColor(ContextCompat.getColor(context, R.color.account_edittext_focus));
        setUnderLineColor(ContextCompat.getColor(context, R.color.underline_edittext_underline_focus));
        underHintTv.setVisibility(GONE);
        autocompleteText.updateClearIconOnFocus();

    }

    public void setNormalMode(Context context) {
        setLeftHintTvColor(ContextCompat.getColor(context, R.color.account_edittext_normal));
        setUnderLineColor(ContextCompat.getColor(context, R.color.underline_edittext_underline_normal));
        underHintTv.setVisibility(GONE);
        autocompleteText.updateClearIconOnFocus();

    }

    /**
     * Picks its colors from the field's live focus instead of a given mode, and does not call
     * updateClearIconOnFocus.
     */
    public void refreshModeByFocus(Context context) {
        underHintTv.setVisibility(GONE);
        if (autocompleteText.isFocused()) {
            setLeftHintTvColor(ContextCompat.getColor(context, R.color.account_edittext_focus));
            setUnderLineColor(ContextCompat.getColor(context, R.color.underline_edittext_underline_focus));
        } else {
            setLeftHintTvColor(ContextCompat.getColor(context, R.color.account_edittext_normal));
            setUnderLineColor(ContextCompat.getColor(context, R.color.underline_edittext_underline_normal));
        }
    }

    /**
     * hint is a string resource id, as taken by TextView.setHint(int), while hintColor is a color
     * value, as taken by setHintTextColor(int).
     */
    public void setAutocompleteHint(int hint, int hintColor) {
        autocompleteText.setHintTextColor(hintColor);
        autocompleteText.setHint(hint);
    }

    /**
     * Shows the hint in the alert color and turns both the underline and the left label to alert;
     * an empty hint hides the bottom text but still recolors the other two.
     */
    public void showAlertUnderHint(String hint, Context context) {
        applyText(underHintTv, hint, ContextCompat.getColor(context, R.color.account_edittext_alert));
        setUnderLineColor(ContextCompat.getColor(context, R.color.underline_edittext_underline_alert));
        setLeftHintTvColor(ContextCompat.getColor(context, R.color.account_edittext_alert));
    }

    /**
     * Same as showAlertUnderHint except that the left label gets the normal color, so only the
     * underline and bottom text signal the error.
     */
    public void showUnderHintKeepLeftNormal(String hint, Context context) {
        applyText(underHintTv, hint, ContextCompat.getColor(context, R.color.account_edittext_alert));
        setUnderLineColor(ContextCompat.getColor(context, R.color.underline_edittext_underline_alert));
        setLeftHintTvColor(ContextCompat.getColor(context, R.color.account_edittext_normal));
    }

    /**
     * clearFocus runs only when the field holds focus; the redraw happens in either case.
     */
    public void clearFocusAndInvalidate() {
        if (getFocused()) {
            autocompleteText.clearFocus();
        }
        invalidate();
    }

    public boolean getFocused() {
        return autocompleteText.isFocused();
    }

    public String getText() {
        return autocompleteText.getText().toString();
    }

    public ClearAutoCompleteText getAutocompleteView() {
        return autocompleteText;
    }

    /**
     * resId acts as a switch: a positive id shows the image and attaches the listener, and 0 or a
     * negative id only hides the view, so a listener set earlier stays attached.
     */
    private void setImageWithClick(ImageView imageView, int resId, OnClickListener onClickListener) {
        if (resId > 0) {
            ViewUtils.setVisibility(VISIBLE, imageView);
            ViewUtils.setImageResource(imageView, resId);
            ViewUtils.setOnClickListener(onClickListener, imageView);
        } else {
            ViewUtils.setVisibility(GONE, imageView);
        }
    }

    private void applyText(TextView textView, String text, int textColor) {
        applyTextWithListener(textView, text, textColor, null);
    }

    /**
     * Empty or null text hides the view and returns at once, so its old text, color and listener
     * are kept. Otherwise the listener is attached (null passed through from applyText) and the
     * view is made visible before the text is set.
     */
    private void applyTextWithListener(TextView textView, String text, int textColor, OnClickListener onClickListener) {
        if (TextUtils.isEmpty(text)) {
            ViewUtils.setVisibility(GONE, textView);
            return;
        } else {
            ViewUtils.setOnClickListener(onClickListener, textView);
            ViewUtils.setVisibility(VISIBLE, textView);
        }
        ViewUtils.setText(textView, text);
        // A color of 0 means keep the current color, so fully transparent black (whose value is 0)
        // cannot be applied here.
        if (textColor != 0) {
            ViewUtils.setTextColor(textView, textColor);
        }
    }

}
