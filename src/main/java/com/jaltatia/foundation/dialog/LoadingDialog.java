/*
 * A loading dialog with no dim behind it. It shows either a spinning progress bar or a fixed
 * image, with optional text. Until the fragment is added, text and icon are stored in its
 * arguments Bundle. onCreateView then replays them through the same setters, which change the
 * views directly once the fragment is added. Create it through newInstance so that the Bundle
 * exists.
 */
package com.jaltatia.foundation.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.vms.R;

/**
 * loading弹窗
 */
public class LoadingDialog extends BaseDialog {
    public static final String TAG = LoadingDialog.class.getSimpleName();
    //弹窗文案
    private TextView messageView;
    //圆圈旋转效果
    private RoundProgressBar progressBar;
    //缺省图
    private ImageView iconView;
    //是否可被取消
    public boolean cancelable = false;

    @Override
    protected boolean isDimEnabled() {
        return false;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_loading, container, false);

        messageView = view.findViewById(R.id.dialog_loading_tv);
        progressBar = view.findViewById(R.id.dialog_loading_progress_bar);
        iconView = view.findViewById(R.id.dialog_loading_iv);

        // With no arguments the message is null, so setLoadingText hides the text view.
        String message = getArguments() != null ?
                getArguments().getString(BUNDLE_KEY_LOADING_TV, "") : null;
        setLoadingText(message);

        // A missing icon reads as 0, which selects the spinner.
        int icon = getArguments() != null ?
                getArguments().getInt(BUNDLE_KEY_LOADING_IV, 0) : 0;
        setLoadingIcon(icon);

        return view;
    }

    public void setLoadingText(String message) {
        // Before the fragment is added its views may not exist, so the value goes into the
        // arguments for onCreateView to apply. This branch needs arguments to have been set, as
        // newInstance does.
        if (isAdded()) {
            // Null or empty text sets the view to GONE, so it takes no space; any other text makes
            // it visible and shows it.
            if (TextUtils.isEmpty(message)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(message);
            }
        } else {
            getArguments().putString(BUNDLE_KEY_LOADING_TV, message);
        }
    }

    /**
     * 设置动画效果
     *
     * @param icon 缺省图. 为0时有旋转动画, 不为0时无动画，显示缺省图
     */
    public void setLoadingIcon(int icon) {
        if (isAdded()) {
            // For example, setLoadingIcon(0) shows the spinner and hides the image, while a
            // drawable resource id hides the spinner and shows that image.
            if (icon == 0) {
                progressBar.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(icon);
            }

        } else {
            getArguments().putInt(BUNDLE_KEY_LOADING_IV, icon);
        }
    }

    /**
     * Only the text is set here. The icon key is absent, so it reads as 0 and the spinner shows.
     */
    public static LoadingDialog newInstance(String loadingText) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_LOADING_TV, loadingText);

        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.setArguments(bundle);

        return loadingDialog;
    }

    private final static String BUNDLE_KEY_LOADING_TV = "loading_tv";
    private final static String BUNDLE_KEY_LOADING_IV = "loading_iv";
}
