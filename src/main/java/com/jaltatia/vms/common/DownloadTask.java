package com.jaltatia.vms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltatia.foundation.DisplayUtils;

/**
 * Progress dialog of the app upgrade download: a bar with the percentage and how much of the
 * package has arrived. It shows itself on the first progress update. A forced upgrade makes it
 * not cancelable, so it stays until the download ends.
 */
public class DownloadTask extends Dialog {

    private final ProgressBar progressBar;
    private final TextView progressTv;

    public DownloadTask(Context context, boolean cancelable) {
        super(context);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);

        int padding = DisplayUtils.dpToPx(24, context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(Color.WHITE);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        content.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        progressTv = new TextView(context);
        progressTv.setGravity(Gravity.END);
        progressTv.setTextColor(Color.BLACK);
        content.addView(progressTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(content);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * @param progress percent done, 0 to 100 (other values are clamped)
     * @param appSize  size of the whole package in bytes
     */
    public void updateProgress(int progress, int appSize) {
        int percent = Math.max(0, Math.min(100, progress));
        progressBar.setProgress(percent);
        String text = percent + "%";
        if (appSize > 0) {
            long done = (long) appSize * percent / 100;
            text += "   " + Formatter.formatFileSize(getContext(), done) + " / "
                    + Formatter.formatFileSize(getContext(), appSize);
        }
        progressTv.setText(text);
        if (!isShowing() && canShow()) {
            show();
        }
    }

    /**
     * A dialog of a finishing activity cannot be shown.
     */
    private boolean canShow() {
        Context context = getContext();
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }
}
