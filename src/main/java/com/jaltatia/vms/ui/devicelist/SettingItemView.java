package com.jaltatia.vms.ui.devicelist;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * One row of a settings page: a title on the left (android:text in the layout, or
 * setTitleAndValue), and on the right either a value text followed by an arrow, or a switch.
 * The row turns into a switch row as soon as a checked state is given to it.
 * A tap on the row reports an item click, a tap on the switch a switch click. By default the
 * switch flips itself on a tap before the listener hears of it; with setAutoToggle(false) it
 * keeps its state and the listener sets it.
 * Every setter that returns the view can be chained.
 */
public class SettingItemView extends LinearLayout {

    private static final int TITLE_COLOR = 0xDE000000;
    private static final int VALUE_COLOR = 0x8A000000;

    /**
     * Told of taps on the row and on its switch. Implement one method for each event you need;
     * the names in each group below are the same event, each falling back to the next:
     * item click: onItemClicked, onItemClick, onSettingItemClick, onToggleIdle;
     * switch click: onSwitchClicked, onItemSwitchClicked, onSettingItemChanged,
     * onSettingItemToggled, onSwitchClick, onWatchSwitchClick, onToggle.
     * onSwitchChanged is told after the switch flipped itself on a tap.
     */
    public interface SettingItemListener {
        default void onItemClicked(SettingItemView item) {
            onItemClick(item);
        }

        default void onItemClick(SettingItemView item) {
            onSettingItemClick(item);
        }

        default void onSettingItemClick(SettingItemView item) {
            onToggleIdle(item);
        }

        default void onToggleIdle(SettingItemView item) {
        }

        default void onSwitchClicked(SettingItemView item) {
            onItemSwitchClicked(item);
        }

        default void onItemSwitchClicked(SettingItemView item) {
            onSettingItemChanged(item);
        }

        default void onSettingItemChanged(SettingItemView item) {
            onSettingItemToggled(item);
        }

        default void onSettingItemToggled(SettingItemView item) {
            onSwitchClick(item);
        }

        default void onSwitchClick(SettingItemView item) {
            onWatchSwitchClick(item);
        }

        default void onWatchSwitchClick(SettingItemView item) {
            onToggle(item);
        }

        default void onToggle(SettingItemView item) {
        }

        default void onSwitchChanged(SettingItemView item) {
        }
    }

    private TextView titleTv;
    private TextView valueTv;
    private TextView arrowTv;
    private Switch switchView;

    private SettingItemListener listener;
    private OnClickListener externalClickListener;
    private boolean autoToggle = true;
    private boolean arrowVisible = true;

    public SettingItemView(Context context) {
        this(context, null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dp(56));
        setPadding(dp(16), 0, dp(16), 0);

        titleTv = new TextView(context);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleTv.setTextColor(TITLE_COLOR);
        titleTv.setSingleLine(true);
        titleTv.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        valueTv = new TextView(context);
        valueTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        valueTv.setTextColor(VALUE_COLOR);
        valueTv.setSingleLine(true);
        valueTv.setEllipsize(TextUtils.TruncateAt.END);
        valueTv.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        valueTv.setMaxWidth(dp(200));
        LayoutParams valueLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        valueLp.leftMargin = dp(8);
        addView(valueTv, valueLp);

        arrowTv = new TextView(context);
        arrowTv.setText("\u203A");
        arrowTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        arrowTv.setTextColor(VALUE_COLOR);
        LayoutParams arrowLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        arrowLp.leftMargin = dp(8);
        addView(arrowTv, arrowLp);

        switchView = new Switch(context);
        switchView.setVisibility(GONE);
        LayoutParams switchLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switchLp.leftMargin = dp(8);
        addView(switchView, switchLp);
        switchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch has already flipped itself; without auto toggle it is put back.
                if (!autoToggle) {
                    switchView.setChecked(!switchView.isChecked());
                }
                if (listener != null) {
                    listener.onSwitchClicked(SettingItemView.this);
                    if (autoToggle) {
                        listener.onSwitchChanged(SettingItemView.this);
                    }
                }
            }
        });

        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (externalClickListener != null) {
                    externalClickListener.onClick(v);
                }
                if (listener != null) {
                    listener.onItemClicked(SettingItemView.this);
                }
            }
        });

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            CharSequence title = a.getText(0);
            a.recycle();
            if (title != null) {
                titleTv.setText(title);
            }
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        externalClickListener = l;
    }

    // ---- listener ----

    public SettingItemView setItemListener(SettingItemListener listener) {
        this.listener = listener;
        return this;
    }

    public SettingItemView setOnItemViewClickListener(SettingItemListener listener) {
        return setItemListener(listener);
    }

    public SettingItemView setSettingItemListener(SettingItemListener listener) {
        return setItemListener(listener);
    }

    public SettingItemView setListener(SettingItemListener listener) {
        return setItemListener(listener);
    }

    public SettingItemView setOnItemListener(SettingItemListener listener) {
        return setItemListener(listener);
    }

    // ---- title and value ----

    public SettingItemView setTitle(CharSequence title) {
        titleTv.setText(title);
        return this;
    }

    public SettingItemView setTitleAndValue(String title, String value, int valueColor) {
        setTitle(title);
        setValueText(value);
        valueTv.setTextColor(valueColor);
        return this;
    }

    /** The value shown on the right (hides the switch, keeps the arrow setting). */
    public SettingItemView setValueText(String value) {
        valueTv.setText(value == null ? "" : value);
        valueTv.setVisibility(VISIBLE);
        switchView.setVisibility(GONE);
        arrowTv.setVisibility(arrowVisible ? VISIBLE : GONE);
        return this;
    }

    public String getValue() {
        return valueTv.getText().toString();
    }

    public void setValue(String value) {
        setValueText(value);
    }

    public SettingItemView updateValue(String value) {
        return setValueText(value);
    }

    public SettingItemView setupValueText(String value) {
        return setValueText(value);
    }

    public SettingItemView updateValueText(String value) {
        return setValueText(value);
    }

    public SettingItemView setRightText(String value) {
        return setValueText(value);
    }

    public SettingItemView updateRightText(String value) {
        return setValueText(value);
    }

    public SettingItemView setupEntryText(String value) {
        return setValueText(value);
    }

    public SettingItemView updateEntryText(String value, int textColor) {
        setValueText(value);
        valueTv.setTextColor(textColor);
        return this;
    }

    public SettingItemView updateRightTextWithColor(String value, int textColor) {
        return updateEntryText(value, textColor);
    }

    // ---- arrow ----

    public SettingItemView setArrowVisible(boolean visible) {
        arrowVisible = visible;
        arrowTv.setVisibility(visible && switchView.getVisibility() != VISIBLE ? VISIBLE : GONE);
        return this;
    }

    public SettingItemView setNextIconVisible(boolean visible) {
        return setArrowVisible(visible);
    }

    public SettingItemView setArrowShown(boolean visible) {
        return setArrowVisible(visible);
    }

    public SettingItemView setShowRightArrow(boolean visible) {
        return setArrowVisible(visible);
    }

    // ---- switch ----

    /** Shows the switch (in place of the value and arrow) in the given state, silently. */
    public SettingItemView setChecked(boolean checked) {
        switchView.setVisibility(VISIBLE);
        arrowTv.setVisibility(GONE);
        valueTv.setVisibility(GONE);
        switchView.setChecked(checked);
        return this;
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    public SettingItemView setCheckedSilently(boolean checked) {
        return setChecked(checked);
    }

    public SettingItemView updateChecked(boolean checked) {
        return setChecked(checked);
    }

    public SettingItemView setSwitchChecked(boolean checked) {
        return setChecked(checked);
    }

    public SettingItemView setupSwitch(boolean checked) {
        return setChecked(checked);
    }

    public SettingItemView updateSwitch(boolean checked) {
        return setChecked(checked);
    }

    public SettingItemView initSwitch(boolean checked) {
        return setChecked(checked);
    }

    public SettingItemView initSwitchStatus(boolean checked) {
        return setChecked(checked);
    }

    public SettingItemView updateSwitchStatus(boolean checked) {
        return setChecked(checked);
    }

    /** false: a tap on the switch does not flip it; the listener sets the state. */
    public SettingItemView setAutoToggle(boolean autoToggle) {
        this.autoToggle = autoToggle;
        return this;
    }

    public SettingItemView setToggleOnClick(boolean autoToggle) {
        return setAutoToggle(autoToggle);
    }

    // ---- enabled ----

    /** A disabled row is greyed out and ignores taps. */
    public SettingItemView setItemEnabled(boolean enabled) {
        setEnabled(enabled);
        return this;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setClickable(enabled);
        switchView.setEnabled(enabled);
        titleTv.setEnabled(enabled);
        valueTv.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }
}
