/*
 * A text dialog with an optional title, content and up to three buttons: neutral, cancel and
 * confirm. Callers build it with newInstance and set buttons through setButton or setButtonText,
 * which write into the arguments Bundle. onCreateView later reads that Bundle, picks one of two
 * layouts by type, fills the texts and wires each non-empty button to onClick. A click maps the
 * view id to a SelectListener constant and goes to the listener, or dismisses the dialog when no
 * listener is set. Whether back or an outside touch cancels the dialog is also read from the
 * Bundle.
 */
package com.jaltatia.foundation.dialog;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.jaltatia.vms.R;
import com.jaltatia.foundation.Logger;

/**
 * 文本类弹窗
 */
public class TipsDialog extends BaseDialog implements View.OnClickListener {
    public static final String TAG = TipsDialog.class.getSimpleName();
    //内容
    private TextView contentView;
    //第一个按钮
    private TextView neutralView;
    //第二个按钮
    private TextView cancelView;
    //第三个按钮
    private TextView confirmView;
    //选择监听
    private SelectListener selectListener;
    //界面创建监听
    private ViewCreatedListener viewCreatedListener;
    //内容部分是否允许滚动
    private boolean scrollable;
    //弹窗类型：为1时使用右侧竖向按钮布局，文本为空时隐藏对应控件
    private int type;

    private static final String BUNDLE_KEY_TITLE = "bundle_key_title";
    private static final String BUNDLE_KEY_CONTENT = "bundle_key_content";
    private static final String BUNDLE_KEY_CANCELABLE = "bundle_key_cancelable";
    private static final String BUNDLE_KEY_CANCELABLE_ON_TOUCH_OUTSIDE = "bundle_key_cancelable_on_touch_outside";
    private static final String BUNDLE_KEY_FIRST_TEXT = "bundle_key_first_text";
    private static final String BUNDLE_KEY_FIRST_TEXT_COLOR = "bundle_key_first_text_color";
    private static final String BUNDLE_KEY_SECOND_TEXT = "bundle_key_second_text";
    private static final String BUNDLE_KEY_SECOND_TEXT_COLOR = "bundle_key_second_text_color";
    private static final String BUNDLE_KEY_THIRD_TEXT = "bundle_key_third_text";
    private static final String BUNDLE_KEY_THIRD_TEXT_COLOR = "bundle_key_third_text_color";

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // When type is 1 the layout with vertical buttons on the right is used; any other value
        // uses the standard layout.
        View view = inflater.inflate(type == 1 ? R.layout.dialog_tips_right_vertical_button : R.layout.dialog_tips, container, false);

        Bundle bundle = getArguments();
        // The title view is only looked up here and not kept, since nothing changes it after
        // creation.
        setContentText((TextView) view.findViewById(R.id.dialog_tips_title_tv), bundle.getCharSequence(BUNDLE_KEY_TITLE, null));

        contentView = view.findViewById(R.id.dialog_tips_content_tv);
        // scrollable is read only here, so it must be set before the view is created.
        if (scrollable) {
            contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
        setContentText(contentView, bundle.getCharSequence(BUNDLE_KEY_CONTENT, null));

        // The listener runs after the title and content are filled but before the buttons are
        // looked up and bound.
        if (viewCreatedListener != null) {
            viewCreatedListener.onViewCreated();
        }

        //Neutral按钮
        neutralView = view.findViewById(R.id.dialog_select_neutral_tv);
        //Cancel按钮
        cancelView = view.findViewById(R.id.dialog_select_cancel_tv);
        //Confirm按钮
        confirmView = view.findViewById(R.id.dialog_select_confirm_tv);

        //按钮绑定listener事件, 依次代表Neutral,Cancel,Confirm
        bindButton(neutralView, bundle.getString(BUNDLE_KEY_FIRST_TEXT, null), bundle.getInt(BUNDLE_KEY_FIRST_TEXT_COLOR, 0));
        bindButton(cancelView, bundle.getString(BUNDLE_KEY_SECOND_TEXT, null), bundle.getInt(BUNDLE_KEY_SECOND_TEXT_COLOR, 0));
        bindButton(confirmView, bundle.getString(BUNDLE_KEY_THIRD_TEXT, null), bundle.getInt(BUNDLE_KEY_THIRD_TEXT_COLOR, 0));

        return view;
    }

    public TipsDialog setButtonText(int which, String text) {
        // Confirm gets the blue color resource. Other buttons get 0, which bindButton turns into
        // black. For example, setButtonText(CONFIRM, "OK") stores the blue resource, and
        // setButtonText(CANCEL, "No") stores 0.
        int color = (which == SelectListener.CONFIRM ? R.color.dialog_tips_button_blue : 0);
        return setButton(which, text, color);
    }

    @Override
    public void onClick(View view) {
        // Only buttons that bindButton made visible have this listener, so the ids below are the
        // three button views.
        int id = view.getId();
        if (id == R.id.dialog_select_neutral_tv) {
            dispatchSelect(SelectListener.NEUTRAL, this);
        } else if (id == R.id.dialog_select_cancel_tv) {
            dispatchSelect(SelectListener.CANCEL, this);
        } else if (id == R.id.dialog_select_confirm_tv) {
            dispatchSelect(SelectListener.CONFIRM, this);
        } else {
            // Any other view is only logged and nothing is dispatched.
            Logger.log(TAG, "uncaught onclick event from View : " + view.getId());
        }
    }


    @Override
    protected boolean isDialogCancelable() {
        // Missing keys read as false, so by default back does not cancel the dialog.
        return getArguments().getBoolean(BUNDLE_KEY_CANCELABLE, false);
    }

    /**
     * 点击弹窗外部是否可取消弹窗
     */
    @Override
    protected boolean isCancelableOnTouchOutside() {
        return getArguments().getBoolean(BUNDLE_KEY_CANCELABLE_ON_TOUCH_OUTSIDE, false);
    }


    public interface SelectListener {
        /**
         * These values are the cases in setButton and map to the first, second and third button
         * keys in that order.
         */
        int NEUTRAL = 0;
        int CANCEL = 1;
        int CONFIRM = 2;

        /**
         * 点击回调
         * @param which 点击哪一个位置的按钮
         * @param dialog 当前弹窗
         */
        void onSelect(int which, TipsDialog dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // An IllegalStateException from showing the fragment is printed instead of thrown, and in
        // that case the dialog does not appear.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置标题栏或内文文案
     */
    private void setContentText(TextView textView, CharSequence text) {
        // When type is 1, empty text removes the view with GONE. Otherwise empty text only makes
        // it INVISIBLE, so its space stays in the layout. Non-empty text is set without changing
        // visibility.
        if (type == 1 && TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(text)) {
                textView.setVisibility(View.INVISIBLE);
            } else {
                textView.setText(text);
                if (text instanceof SpannableString) {
                    // A SpannableString gets LinkMovementMethod so its links can be clicked. For
                    // the content view this replaces the scrolling method set when scrollable is
                    // true.
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        }
    }

    /**
     * Returns this so it can be chained after newInstance and setButton.
     */
    public TipsDialog setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    private void bindButton(TextView textView, String text, int textColor) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            // A color of 0 means the black default. Any other value is treated as a color resource
            // id and resolved here, not as a raw ARGB value.
            textColor = textColor == 0 ? getResources().getColor(R.color.dialog_tips_button_black) : getResources().getColor(textColor);
            textView.setTextColor(textColor);
            textView.setText(text);
            textView.setOnClickListener(this);
        }
    }

    private void dispatchSelect(int which, TipsDialog tipsDialog) {
        // When a listener is set, it decides whether to dismiss. Without one, any button simply
        // closes the dialog.
        if (selectListener != null) {
            selectListener.onSelect(which, tipsDialog);
        } else {
            dismiss();
        }
    }

    /**
     * @param title 标题栏文字, 可为空
     * @param content 内文, 可为空
     * @param cancelable 点击返回键是否能取消弹窗
     * @param cancelOutOfBounds 点击弹窗外部是否可取消弹窗
     */
    public static TipsDialog newInstance(CharSequence title, CharSequence content, boolean cancelable, boolean cancelOutOfBounds) {
        // Buttons are not set here. They are added later through setButton; with none added, all
        // three stay hidden.
        Bundle bundle = new Bundle();
        bundle.putCharSequence(BUNDLE_KEY_TITLE, title);
        bundle.putCharSequence(BUNDLE_KEY_CONTENT, content);
        bundle.putBoolean(BUNDLE_KEY_CANCELABLE, cancelable);
        bundle.putBoolean(BUNDLE_KEY_CANCELABLE_ON_TOUCH_OUTSIDE, cancelOutOfBounds);

        TipsDialog tipsDialog = new TipsDialog();
        tipsDialog.setArguments(bundle);

        return tipsDialog;
    }

    public TipsDialog setButton(int which, String text, int textColor) {
        // This writes into the Bundle from newInstance, so it must run after newInstance and
        // before onCreateView, which is the only reader. An unknown which leaves the Bundle
        // unchanged.
        Bundle bundle = getArguments();
        switch (which) {
            case SelectListener.NEUTRAL:
                bundle.putInt(BUNDLE_KEY_FIRST_TEXT_COLOR, textColor);
                bundle.putString(BUNDLE_KEY_FIRST_TEXT, text);
                break;
            case SelectListener.CANCEL:
                bundle.putInt(BUNDLE_KEY_SECOND_TEXT_COLOR, textColor);
                bundle.putString(BUNDLE_KEY_SECOND_TEXT, text);
                break;
            case SelectListener.CONFIRM:
                bundle.putInt(BUNDLE_KEY_THIRD_TEXT_COLOR, textColor);
                bundle.putString(BUNDLE_KEY_THIRD_TEXT, text);
                break;
            default:
                return this;
        }
        setArguments(bundle);
        return this;
    }

    public interface ViewCreatedListener {
        void onViewCreated();
    }

}
