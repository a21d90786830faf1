/*
 * A progress dialog for formatting an SD card, built on BaseDialog. createContentView inflates the
 * layout and keeps references to the title, the progress text and the progress bar. onStart then
 * sets the window size and position, and callers push state through updateProgress while the
 * dialog is shown.
 */
package com.jaltatia.vms.ui.common;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltatia.foundation.dialog.BaseDialog;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;

import com.jaltatia.foundation.DisplayUtils;

public class FormatSDCardProgressDialog extends BaseDialog {

    private String title = null;

    private TextView titleView;
    private TextView progressTextView;
    private ProgressBar progressBar;

    public static FormatSDCardProgressDialog newInstance() {
        return new FormatSDCardProgressDialog();
    }

    /**
     * Makes the window 280 dp wide, as tall as its content and centered; with dimming off, the
     * background is not darkened.
     */
    private void configureWindow() {
        Dialog dialog = obtainDialog();
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams WMLP = dialogWindow.getAttributes();
            WMLP.width = DisplayUtils.dpToPx(280, VMSApplication.instance);
            WMLP.height = WindowManager.LayoutParams.WRAP_CONTENT;
            if (!isDimEnabled()) {
                WMLP.dimAmount = 0;
            }
            WMLP.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(WMLP);
        }
    }


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.dialog_format_sdcard_progress, container, false);
        bindViews(contentView);
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so size, gravity and dim are applied again each time the dialog is
        // shown.
        configureWindow();
    }

    private void bindViews(View contentView) {
        titleView = contentView.findViewById(R.id.dialog_format_sdcard_progress_title_tv);
        // The title field starts null; a null or empty title keeps the layout's own text.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        progressTextView = contentView.findViewById(R.id.progress_tv);
        progressBar = contentView.findViewById(R.id.dialog_format_sdcard_progressbar);
    }

    /**
     * Needs the content view created first, since the three views are null until bindViews runs. A
     * null or empty progress text hides that line with GONE so it takes no space, while progress
     * goes straight to the bar.
     */
    public void updateProgress(String title, String progressTextContent, int progress) {
        titleView.setText(title);
        progressBar.setProgress(progress);
        if (TextUtils.isEmpty(progressTextContent)) {
            progressTextView.setVisibility(View.GONE);
        } else {
            progressTextView.setVisibility(View.VISIBLE);
            progressTextView.setText(progressTextContent);
        }
    }
}
