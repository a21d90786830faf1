/*
 * Custom ConstraintLayout that inflates the fisheye panel into itself and forwards taps on its
 * collapse button and its three mount tabs to one FishEyeActionListener. Every constructor ends in
 * the three-argument one, which inflates the layout and makes this view the click listener of
 * those four children. onClick then maps the clicked id to one callback.
 */
package com.jaltatia.vms.ui.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jaltatia.vms.R;

import com.jaltatia.foundation.ViewUtils;

public class VideoFishEyeLayout extends ConstraintLayout implements View.OnClickListener {

    private FishEyeActionListener listener;

    public VideoFishEyeLayout(Context context) {
        this(context, null);
    }

    public VideoFishEyeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoFishEyeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot true places the inflated children directly under this layout, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.video_fisheye_layout, this, true);
        ViewUtils.setClickListeners(this,
                findViewById(R.id.fish_pack_up_iv),
                findViewById(R.id.fish_tab_top_tv),
                findViewById(R.id.fish_tab_desk_tv),
                findViewById(R.id.fish_tab_wall_tv));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // An id that matches no branch is dropped, and with no listener set all four taps are
        // ignored.
        if (id == R.id.fish_pack_up_iv) {
            if (listener != null) {
                listener.onPackUpClick();
            }
        } else if (id == R.id.fish_tab_top_tv) {
            if (listener != null) {
                listener.onTopTabClick();
            }
        } else if (id == R.id.fish_tab_desk_tv) {
            if (listener != null) {
                listener.onDeskTabClick();
            }
        } else if (id == R.id.fish_tab_wall_tv) {
            if (listener != null) {
                listener.onWallTabClick();
            }
        }
    }


    public interface FishEyeActionListener {
        /// 点击收起按钮
        void onPackUpClick();

        /// 选中顶装
        void onTopTabClick();

        /// 选中桌装
        void onDeskTabClick();

        /// 选中壁装
        void onWallTabClick();
    }

    /**
     * Replaces any earlier listener; passing null turns the callbacks off.
     */
    public void setOnClickedListener(FishEyeActionListener listener) {
        this.listener = listener;
    }
}
