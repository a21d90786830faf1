package com.jaltatia.vms.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltatia.vms.R;

/**
 * The bar at the top of most screens: a left icon (back by default) with an optional left text,
 * a centred title with an optional icon and subtitle, a right text, a right icon and a second
 * right icon, and a divider along the bottom.
 * The child views carry the ids the screens look for (title_bar_left_back_iv, title_bar_left_tv,
 * title_bar_right_tv, title_bar_right_iv, ...), so a screen may register itself as the click
 * listener and tell the parts apart by id.
 * Passing 0 (or a negative value) as an icon resource hides that icon; passing null or empty text
 * hides that text. Every setter returns the bar so calls can be chained.
 */
public class TitleBar extends RelativeLayout {

    /** Default look: title and a divider along the bottom. */
    public static final int STYLE_DEFAULT = 0;
    /** Same look without the divider. */
    public static final int STYLE_NO_DIVIDER = 4;

    private static final int HEIGHT_DP = 48;
    private static final int ICON_DP = 44;
    private static final int TEXT_COLOR = 0xDE000000;
    private static final int DISABLED_TEXT_COLOR = 0x47000000;
    private static final int DIVIDER_COLOR = 0x1F000000;

    private ImageView leftIv;
    private TextView leftTv;
    private LinearLayout centerLayout;
    private TextView titleTv;
    private ImageView centerIv;
    private TextView subTitleTv;
    private TextView rightTv;
    private ImageView rightIv;
    private ImageView secondRightIv;
    private View divider;

    private OnClickListener leftClickListener;

    /** Until a screen sets its own listener, the back icon acts as the back key. */
    private final OnClickListener leftDispatcher = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (leftClickListener != null) {
                leftClickListener.onClick(v);
            } else if (getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
        }
    };

    public TitleBar(Context context) {
        super(context);
        init(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    private void init(Context context) {
        setMinimumHeight(dp(HEIGHT_DP));
        int iconPadding = dp(10);

        leftIv = new ImageView(context);
        leftIv.setId(R.id.title_bar_left_back_iv);
        leftIv.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        leftIv.setImageResource(R.drawable.selector_titlebar_back_light);
        LayoutParams leftIvLp = new LayoutParams(dp(ICON_DP), dp(ICON_DP));
        leftIvLp.addRule(ALIGN_PARENT_LEFT);
        leftIvLp.addRule(CENTER_VERTICAL);
        leftIvLp.leftMargin = dp(4);
        addView(leftIv, leftIvLp);
        leftIv.setOnClickListener(leftDispatcher);

        leftTv = createText(context, 16);
        leftTv.setId(R.id.title_bar_left_tv);
        leftTv.setVisibility(GONE);
        LayoutParams leftTvLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftTvLp.addRule(RIGHT_OF, R.id.title_bar_left_back_iv);
        leftTvLp.addRule(CENTER_VERTICAL);
        leftTvLp.leftMargin = dp(4);
        addView(leftTv, leftTvLp);

        rightIv = new ImageView(context);
        rightIv.setId(R.id.title_bar_right_iv);
        rightIv.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        rightIv.setVisibility(GONE);
        LayoutParams rightIvLp = new LayoutParams(dp(ICON_DP), dp(ICON_DP));
        rightIvLp.addRule(ALIGN_PARENT_RIGHT);
        rightIvLp.addRule(CENTER_VERTICAL);
        rightIvLp.rightMargin = dp(4);
        addView(rightIv, rightIvLp);

        secondRightIv = new ImageView(context);
        secondRightIv.setId(R.id.title_bar_second_right_iv);
        secondRightIv.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        secondRightIv.setVisibility(GONE);
        LayoutParams secondLp = new LayoutParams(dp(ICON_DP), dp(ICON_DP));
        secondLp.addRule(LEFT_OF, R.id.title_bar_right_iv);
        secondLp.addRule(CENTER_VERTICAL);
        secondLp.alignWithParent = true;
        addView(secondRightIv, secondLp);

        rightTv = createText(context, 16);
        rightTv.setId(R.id.title_bar_right_tv);
        rightTv.setVisibility(GONE);
        LayoutParams rightTvLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightTvLp.addRule(LEFT_OF, R.id.title_bar_second_right_iv);
        rightTvLp.addRule(CENTER_VERTICAL);
        // With both right icons gone, the text keeps to the right edge.
        rightTvLp.alignWithParent = true;
        rightTvLp.rightMargin = dp(16);
        addView(rightTv, rightTvLp);

        centerLayout = new LinearLayout(context);
        centerLayout.setId(R.id.title_bar_center_layout);
        centerLayout.setOrientation(LinearLayout.VERTICAL);
        centerLayout.setGravity(Gravity.CENTER);
        LayoutParams centerLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        centerLp.addRule(CENTER_IN_PARENT);
        addView(centerLayout, centerLp);

        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        centerLayout.addView(titleRow, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        titleTv = createText(context, 18);
        titleTv.setId(R.id.title_bar_center_tv);
        titleTv.setMaxWidth(dp(220));
        titleRow.addView(titleTv, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        centerIv = new ImageView(context);
        centerIv.setId(R.id.title_bar_center_iv);
        centerIv.setVisibility(GONE);
        LinearLayout.LayoutParams centerIvLp = new LinearLayout.LayoutParams(dp(24), dp(24));
        centerIvLp.leftMargin = dp(4);
        titleRow.addView(centerIv, centerIvLp);

        subTitleTv = createText(context, 12);
        subTitleTv.setVisibility(GONE);
        centerLayout.addView(subTitleTv, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        divider = new View(context);
        divider.setBackgroundColor(DIVIDER_COLOR);
        LayoutParams dividerLp = new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, dp(1) / 2));
        dividerLp.addRule(ALIGN_PARENT_BOTTOM);
        addView(divider, dividerLp);
    }

    /** Wrapped, the bar would grow to its parent's height (parts aligned to its bottom): it keeps its own. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(dp(HEIGHT_DP), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private TextView createText(Context context, int sizeSp) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setTextColor(TEXT_COLOR);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    // ---- parts ----

    public ImageView getLeftIv() {
        return leftIv;
    }

    public TextView getLeftTv() {
        return leftTv;
    }

    public TextView getRightText() {
        return rightTv;
    }

    public ImageView getRightImage() {
        return rightIv;
    }

    // ---- style and divider ----

    /**
     * STYLE_DEFAULT shows the divider, any other style (STYLE_NO_DIVIDER) hides it.
     */
    public TitleBar setStyle(int style) {
        divider.setVisibility(style == STYLE_DEFAULT ? VISIBLE : INVISIBLE);
        return this;
    }

    public TitleBar setMode(int mode) {
        return setStyle(mode);
    }

    public TitleBar setTitleStyle(int style) {
        return setStyle(style);
    }

    public TitleBar setDividerVisibility(int visibility) {
        divider.setVisibility(visibility);
        return this;
    }

    public TitleBar updateDividerVisibility(int visibility) {
        return setDividerVisibility(visibility);
    }

    /**
     * A resource of 0 or below hides the underline; otherwise it becomes the underline's
     * background. A listener, if any, is attached to the underline.
     */
    public TitleBar setUnderline(int drawableRes, OnClickListener listener) {
        if (drawableRes <= 0) {
            divider.setVisibility(GONE);
        } else {
            divider.setBackgroundResource(drawableRes);
            divider.setVisibility(VISIBLE);
        }
        divider.setOnClickListener(listener);
        return this;
    }

    public TitleBar setTitleBarBackground(int drawableRes) {
        setBackgroundResource(drawableRes);
        return this;
    }

    public TitleBar setBackgroundDrawableRes(int drawableRes) {
        return setTitleBarBackground(drawableRes);
    }

    // ---- title ----

    public TitleBar setTitle(String title) {
        setText(titleTv, title);
        return this;
    }

    public TitleBar setTitleText(String title) {
        return setTitle(title);
    }

    public TitleBar setCenterText(String title) {
        return setTitle(title);
    }

    /** Sets the title and makes it clickable (null listener: not clickable). */
    public TitleBar setCenterText(String title, OnClickListener listener) {
        setTitle(title);
        titleTv.setOnClickListener(listener);
        titleTv.setClickable(listener != null);
        return this;
    }

    public TitleBar updateCenterText(String title, OnClickListener listener) {
        return setCenterText(title, listener);
    }

    public TitleBar setCenterText(String title, int textColor) {
        setTitle(title);
        titleTv.setTextColor(textColor);
        return this;
    }

    public TitleBar updateCenterText(String title, int textColor) {
        return setCenterText(title, textColor);
    }

    /**
     * @param visible   whether the title shows
     * @param textColor title colour, 0 to keep the current one
     * @param listener  taps on the title, null for none
     */
    public TitleBar setTitleText(String title, boolean visible, int textColor, OnClickListener listener) {
        setCenterText(title, listener);
        if (textColor != 0) {
            titleTv.setTextColor(textColor);
        }
        titleTv.setVisibility(visible && !TextUtils.isEmpty(title) ? VISIBLE : GONE);
        return this;
    }

    public TitleBar setTitleWithColor(String title, int textColor) {
        return setCenterText(title, textColor);
    }

    /** Title in portrait is the centred title. */
    public TitleBar setPortraitTitle(String title) {
        return setTitle(title);
    }

    /** Title in landscape sits on the left, beside the back icon. */
    public TitleBar setLandscapeTitle(String title) {
        return setLeftText(title);
    }

    public TitleBar setTitleVisibility(int visibility) {
        titleTv.setVisibility(visibility);
        return this;
    }

    /** The icon beside the title; 0 or below hides it. */
    public TitleBar setCenterIcon(int drawableRes, OnClickListener listener) {
        setIcon(centerIv, drawableRes, listener);
        return this;
    }

    public TitleBar setCenterIconVisible(boolean visible) {
        centerIv.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public TitleBar setSubTitle(String subTitle, int textColor) {
        setText(subTitleTv, subTitle);
        subTitleTv.setTextColor(textColor);
        return this;
    }

    public TitleBar updateSubTitle(String subTitle) {
        setText(subTitleTv, subTitle);
        return this;
    }

    // ---- left side ----

    /**
     * Listener for the left icon (and the left text). Replaces the default back-key action.
     */
    public TitleBar setLeftClickListener(OnClickListener listener) {
        leftClickListener = listener;
        leftIv.setOnClickListener(leftDispatcher);
        leftTv.setOnClickListener(listener);
        return this;
    }

    public TitleBar setOnLeftClickListener(OnClickListener listener) {
        return setLeftClickListener(listener);
    }

    public TitleBar setBackClickListener(OnClickListener listener) {
        return setLeftClickListener(listener);
    }

    public TitleBar setOnBackClickListener(OnClickListener listener) {
        return setLeftClickListener(listener);
    }

    public TitleBar setLeftBackClickListener(OnClickListener listener) {
        return setLeftClickListener(listener);
    }

    public TitleBar setLeftIconClickListener(OnClickListener listener) {
        leftClickListener = listener;
        leftIv.setOnClickListener(leftDispatcher);
        return this;
    }

    /**
     * Shows the given icon on the left with the listener; 0 or below hides the icon.
     */
    public TitleBar setLeftIcon(int drawableRes, OnClickListener listener) {
        setIcon(leftIv, drawableRes, leftDispatcher);
        leftClickListener = listener;
        return this;
    }

    public TitleBar setLeftImage(int drawableRes, OnClickListener listener) {
        return setLeftIcon(drawableRes, listener);
    }

    public TitleBar setLeftButton(int drawableRes, OnClickListener listener) {
        return setLeftIcon(drawableRes, listener);
    }

    public TitleBar setLeftBackIcon(int drawableRes, OnClickListener listener) {
        return setLeftIcon(drawableRes, listener);
    }

    public TitleBar updateLeftImage(int drawableRes, OnClickListener listener) {
        return setLeftIcon(drawableRes, listener);
    }

    /** Shows the default back icon with the listener. */
    public TitleBar showLeftBack(OnClickListener listener) {
        return setLeftIcon(R.drawable.selector_titlebar_back_light, listener);
    }

    public TitleBar setLeftIconVisibility(int visibility) {
        leftIv.setVisibility(visibility);
        return this;
    }

    public TitleBar setLeftIconMode(int visibility) {
        return setLeftIconVisibility(visibility);
    }

    public TitleBar setLeftVisibility(int visibility) {
        leftIv.setVisibility(visibility);
        if (visibility != VISIBLE) {
            leftTv.setVisibility(visibility);
        }
        return this;
    }

    /** Left text; null or empty hides it. The left icon is left as it is. */
    public TitleBar setLeftText(String text) {
        setText(leftTv, text);
        return this;
    }

    public TitleBar setLeftTextOnly(String text) {
        return setLeftText(text);
    }

    public TitleBar setLeftText(String text, OnClickListener listener) {
        setLeftText(text);
        leftTv.setOnClickListener(listener);
        return this;
    }

    public TitleBar setLeftText(String text, int textColor) {
        setLeftText(text);
        leftTv.setTextColor(textColor);
        return this;
    }

    public TitleBar setLeftText(String text, int textColor, OnClickListener listener) {
        setLeftText(text, textColor);
        leftTv.setOnClickListener(listener);
        return this;
    }

    public TitleBar updateLeftText(String text) {
        return setLeftText(text);
    }

    public TitleBar updateLeftText(String text, int textColor) {
        return setLeftText(text, textColor);
    }

    // ---- right side ----

    /** Right text; null or empty hides it. */
    public TitleBar setRightText(String text) {
        setText(rightTv, text);
        return this;
    }

    /**
     * Right text with a listener. A null listener leaves the text greyed and not clickable.
     */
    public TitleBar setRightText(String text, OnClickListener listener) {
        setRightText(text);
        setRightTextListener(listener);
        rightTv.setTextColor(listener != null ? TEXT_COLOR : DISABLED_TEXT_COLOR);
        return this;
    }

    public TitleBar setRightText(String text, int textColor) {
        setRightText(text);
        rightTv.setTextColor(textColor);
        return this;
    }

    public TitleBar setRightText(String text, int textColor, OnClickListener listener) {
        setRightText(text, textColor);
        setRightTextListener(listener);
        return this;
    }

    public TitleBar setRightTextButton(String text, int textColor, OnClickListener listener) {
        return setRightText(text, textColor, listener);
    }

    public TitleBar updateRightText(String text, OnClickListener listener) {
        return setRightText(text, listener);
    }

    public TitleBar updateRightText(String text, int textColor, OnClickListener listener) {
        return setRightText(text, textColor, listener);
    }

    private void setRightTextListener(OnClickListener listener) {
        rightTv.setOnClickListener(listener);
        rightTv.setClickable(listener != null);
    }

    public TitleBar setRightTextEnable(boolean enabled) {
        rightTv.setEnabled(enabled);
        rightTv.setTextColor(enabled ? TEXT_COLOR : DISABLED_TEXT_COLOR);
        return this;
    }

    public TitleBar setRightTextVisibility(int visibility) {
        rightTv.setVisibility(visibility);
        return this;
    }

    /** Right icon; 0 or below hides it. */
    public TitleBar setRightIcon(int drawableRes, OnClickListener listener) {
        setIcon(rightIv, drawableRes, listener);
        return this;
    }

    public TitleBar setRightImage(int drawableRes, OnClickListener listener) {
        return setRightIcon(drawableRes, listener);
    }

    public TitleBar setRightButton(int drawableRes, OnClickListener listener) {
        return setRightIcon(drawableRes, listener);
    }

    public TitleBar updateRightImage(int drawableRes, OnClickListener listener) {
        return setRightIcon(drawableRes, listener);
    }

    /** The second icon, left of the right icon; 0 or below hides it. */
    public TitleBar setRightExtraIcon(int drawableRes, OnClickListener listener) {
        setIcon(secondRightIv, drawableRes, listener);
        return this;
    }

    public TitleBar setSecondRightIcon(int drawableRes, OnClickListener listener) {
        return setRightExtraIcon(drawableRes, listener);
    }

    public TitleBar setExtraViewVisibility(int visibility) {
        secondRightIv.setVisibility(visibility);
        return this;
    }

    public TitleBar setRightIconVisibility(int visibility) {
        rightIv.setVisibility(visibility);
        return this;
    }

    public TitleBar setRightIvVisibility(int visibility) {
        return setRightIconVisibility(visibility);
    }

    public TitleBar setRightButtonVisibility(int visibility) {
        return setRightIconVisibility(visibility);
    }

    /** Visibility of everything on the right: text and both icons. */
    public TitleBar setRightVisibility(int visibility) {
        rightTv.setVisibility(visibility);
        rightIv.setVisibility(visibility);
        secondRightIv.setVisibility(visibility);
        return this;
    }

    // ---- helpers ----

    private static void setText(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setText("");
            textView.setVisibility(GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(VISIBLE);
        }
    }

    private static void setIcon(ImageView imageView, int drawableRes, OnClickListener listener) {
        if (drawableRes <= 0) {
            imageView.setVisibility(GONE);
        } else {
            imageView.setImageResource(drawableRes);
            imageView.setVisibility(VISIBLE);
        }
        imageView.setOnClickListener(listener);
        imageView.setClickable(listener != null);
    }
}
