/*
 * Base FrameLayout for one album item in a detail view, built around a Point whose x is the
 * section and whose y is the item in an AlbumDataSource. The constructor registers an event
 * handler, and initFrame then requests a frame from the data source and keeps the returned request
 * id. When an album event with that id arrives, the handler unregisters itself, marks the reply
 * handled and passes it to the onAlbumEvent hook. Fisheye items also get mode buttons, display and
 * install modes, and circle geometry from the data source. create picks the subclass for an item.
 */
package com.jaltatia.vms.ui.album;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import com.jaltatia.media.jni.TPAVFrame;
import com.jaltatia.media.jni.TPDisplayInfoFishEye;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.util.VmsUtils;
import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Base view of an album item.
 */
public abstract class AlbumItemView extends FrameLayout {

    private static final String TAG = AlbumItemView.class.getSimpleName();

    /**
     * Shared by all instances and built from a string resource when the class is first loaded, so
     * VMSApplication.instance must already be set by then.
     */
    private static SimpleDateFormat osdFormatter = new SimpleDateFormat(
            VMSApplication.instance.getString(R.string.video_osd_formatter), Locale.getDefault());

    protected final Point position;
    protected final AlbumDataSource albumApi;
    protected final AlbumItemCallback callback;

    protected int displayMode;
    protected int installMode;

    protected int status;
    protected int layoutType;

    protected float aspectRatio;
    protected TPDisplayInfoFishEye displayInfo;

    protected TPAVFrame avFrame;
    protected int avFrameRequestId;

    protected boolean adjustMode = true;

    protected AlbumControlBar.ControlListener listener;

    protected ImageView coverView;
    protected TextView osdText;

    protected View fishEyeButton;
    protected ImageView fishEyeIcon;
    protected TextView fishEyeText;
    protected TextView viewpointButton;

    /**
     * registered tracks whether the handler is currently listening; handled records that the frame
     * reply arrived, so later attaches do not listen again.
     */
    private boolean albumEventRegistered;
    private boolean albumEventHandled;

    private VMSAppEvent.AlbumEventHandler albumEventHandler = new VMSAppEvent.AlbumEventHandler() {
        @Override
        public void onEventMainThread(VMSAppEvent.AlbumEvent event) {
            // Events for other requests are ignored, and the first matching one unregisters the
            // handler, so at most one reply reaches onAlbumEvent.
            if (event.id == avFrameRequestId) {
                albumApi.unregisterEventListener(this);
                albumEventRegistered = false;
                albumEventHandled = true;
                onAlbumEvent(event);
            }
        }
    };

    protected void onAlbumEvent(VMSAppEvent.AlbumEvent event) {

    }

    public AlbumItemView(Context context, Point position, AlbumDataSource albumApi,
                         AlbumItemCallback callback) {
        super(context);
        // These fields are set before initFrame because overriding versions read position and
        // albumApi. Subclass fields are still unset while it runs, since this is inside the base
        // constructor.
        this.position = position;
        this.albumApi = albumApi;
        this.callback = callback;
        // The handler is registered before initFrame issues the request, so it is already
        // listening when the id is returned.
        albumApi.registerEventListener(albumEventHandler);
        albumEventRegistered = true;
        initFrame(this.position);

        if (albumApi.localAlbumIsFishMedia(position.x, position.y)) {
            initFishEyeButtons();

            loadDisplayModes(albumApi);

            // Fisheye items start with layout type 0 and aspect ratio 0, and build their display
            // info from circle flags, invalid pixel ratio, centre and radius; VmsUtils.isValueOne
            // turns both flags into booleans.
            layoutType = 0;
            aspectRatio = 0.0f;
            status = 0;
            displayInfo = new TPDisplayInfoFishEye(VmsUtils.isValueOne(
                    albumApi.localAlbumGetVideoTypeCircle(this.position.x, this.position.y)),
                    VmsUtils.isValueOne(albumApi.localAlbumGetCenterCalibration(this.position.x, this.position.y)),
                    albumApi.localAlbumGetInvalidPixelRatio(this.position.x, this.position.y),
                    albumApi.localAlbumGetCircleCenterX(this.position.x, this.position.y),
                    albumApi.localAlbumGetCircleCenterY(this.position.x, this.position.y),
                    albumApi.localAlbumGetRadius(this.position.x, this.position.y));

        } else {
            // Other items use display mode 0, layout type 1 and a 0.5625 (9/16) aspect ratio, so
            // 1080 px wide gives 607.5 px high.
            displayMode = 0;
            layoutType = 1;
            aspectRatio = 0.5625f;
            status = 0;
        }
    }

    private void initFishEyeButtons() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        fishEyeButton = inflater.inflate(R.layout.album_fisheye_button, this, false);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = DisplayUtils.dpToPx(16, getContext());
        layoutParams.bottomMargin = DisplayUtils.dpToPx(10, getContext());
        layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        fishEyeIcon = fishEyeButton.findViewById(R.id.album_detail_fisheye_iv);
        fishEyeText = fishEyeButton.findViewById(R.id.album_detail_fisheye_tv);
        addView(fishEyeButton, layoutParams);
        // Both button handlers read listener only when tapped, so it has to be set before the
        // first tap, not before this method runs.
        fishEyeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFishEyeToggle();
            }
        });
        viewpointButton = (TextView) inflater.inflate(R.layout.album_adjust_viewpoint_button, this, false);
        LayoutParams adjustViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        adjustViewLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        adjustViewLayoutParams.rightMargin = DisplayUtils.dpToPx(15, getContext());
        adjustViewLayoutParams.bottomMargin = DisplayUtils.dpToPx(10, getContext());
        addView(viewpointButton, adjustViewLayoutParams);
        viewpointButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdjustViewpoint();
            }
        });
    }


    protected void initFrame(Point position) {
        avFrame = new TPAVFrame();
        // The format is set and synced before the frame goes to the request; the returned value is
        // the id that albumEventHandler matches.
        avFrame.format = 10;
        avFrame.syncToNative();
        avFrameRequestId = albumApi.localAlbumReqGetAVFrame(this.position.x, this.position.y, avFrame);
    }

    public boolean isSeekable() {
        return true;
    }

    public boolean isLoading() {
        return false;
    }

    /**
     * Get media duration.
     */
    public long getDuration() {
        return 0L;
    }

    /**
     * Ability to display OSD information.
     */
    public boolean isOsdVisible() {
        return true;
    }

    protected void initOsdText() {
        // The label starts GONE and stays so until showOsdTime receives a positive time; this must
        // run before showOsdTime, which uses osdText unchecked.
        osdText = new TextView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.LEFT);
        layoutParams.topMargin = DisplayUtils.dpToPx(24, getContext());
        layoutParams.leftMargin = DisplayUtils.dpToPx(8, getContext());
        osdText.setVisibility(GONE);
        updateOsdTextSize();
        osdText.setTypeface(VMSApplication.osdSongTypeface);
        osdText.setTextColor(getContext().getResources().getColor(R.color.white));
        osdText.setShadowLayer(0.5f, DisplayUtils.dpToPx(1, getContext()), DisplayUtils.dpToPx(1, getContext()), getContext().getResources().getColor
                (R.color.black_54));
        addView(osdText, layoutParams);
    }

    protected boolean isCondenceVideo() {
        return albumApi.localAlbumIsCondenceVideoMedia(position.x, position.y);
    }

    protected void showOsdTime(long osdTime) {
        // Times of zero or below leave the label as it was; otherwise one week label string in the
        // formatted text is swapped for another.
        if (osdTime > 0) {
            String time = DisplayUtils.formatOsdTime(osdFormatter, osdTime);
            osdText.setVisibility(VISIBLE);
            osdText.setText(time.replace(getContext().getString(R.string.album_fish_osd_week_deprecated),
                    getContext().getString(R.string.album_fish_osd_week)));
        }
    }

    public boolean isFishEye() {
        return albumApi.localAlbumIsFishMedia(position.x, position.y);
    }

    protected boolean hasSubTypeOne() {
        return albumApi.localAlbumGetSubType(position.x, position.y) == 1;
    }

    protected void updateOsdTextSize() {
        // Returns early when initOsdText has not run; tablets get 20 dip text and other devices 14
        // dip.
        if (osdText == null) {
            return;
        }
        if (DisplayUtils.isTablet(getContext())) {
            osdText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        } else {
            osdText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
    }

    @CallSuper
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listens again after a detach only while the frame reply is still outstanding; once it is
        // handled, the view never registers again.
        if (!albumEventHandled && !albumEventRegistered) {
            albumApi.registerEventListener(albumEventHandler);
            albumEventRegistered = true;
        }
        if (DisplayUtils.isTablet(getContext())) {
            ViewUtils.setViewsVisibility(GONE, fishEyeButton, viewpointButton);
        } else {
            ViewUtils.setViewsVisibility(VISIBLE, fishEyeButton, viewpointButton);
        }
        // The button label follows getFishEyeMode, which is 0 here and the current display mode in
        // FishEyeVideoItemView.
        if (isFishEye()) {
            FishEyeModeBinder.bindFishEyeMode(getFishEyeMode(), fishEyeText, fishEyeIcon, getContext());
        }
        if (coverView != null) {
            coverView.setLayoutParams(createCoverLayoutParams());
        }
    }

    @CallSuper
    @Override
    protected void onDetachedFromWindow() {
        // Unregistering before super stops a detached view from receiving album events.
        if (albumEventRegistered) {
            albumApi.unregisterEventListener(albumEventHandler);
            albumEventRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    @CallSuper
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With a bounded width, both dimensions become EXACTLY, and on phones measure type 2
        // copies the width into the height, so a 1080 px width measures 1080 by 1080. An
        // UNSPECIFIED height is only warned about and its size is still used; an UNSPECIFIED width
        // passes both specs through unchanged.
        if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.EXACTLY) {
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                Logger.warn(TAG, "UNSPECIFIED! Please check the ViewGroup's height measure mode.");
            }
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            if (!DisplayUtils.isTablet(getContext())) {
                // Measure type 2 makes the view square.
                if (measureType == 2) {
                    height = width;
                }
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else
            Logger.warn(TAG, "UNSPECIFIED! Please check the ViewGroup's width measure mode.");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected FrameLayout.LayoutParams createCoverLayoutParams() {
        return new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER);
    }

    protected void onResume() {

    }

    public void onPause() {

    }

    public boolean isAdjustMode() {
        return adjustMode;
    }

    public void onAdjustChanged(boolean adjustMode) {

    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public boolean isZoomEnabled() {
        return true;
    }

    /**
     * 1 by default; only 2 changes measuring, squaring the view on phones.
     */
    int measureType = 1;

    public void setMeasureType(int measureType) {
        // Layout is requested only when the type actually changes.
        if (this.measureType != measureType) {
            this.measureType = measureType;
            requestLayout();
        }
    }

    public int getFishEyeMode() {
        return 0;
    }

    public int getInstallMode() {
        return -1;
    }

    public void onInstallModeChanged(int installMode) {

    }

    private void loadDisplayModes(AlbumDataSource albumApi) {
        // A display mode of 1 becomes 3 and any negative value becomes 7; a negative install mode
        // becomes 0. FishEyeModeBinder shows the same label for 1 and 3, and for 7, 0 and 8.
        displayMode = albumApi.localAlbumReqGetDisplayMode(position.x, position.y);
        if (displayMode == 1) {
            displayMode = 3;
        }
        if (displayMode < 0) {
            displayMode = 7;
        }
        installMode = albumApi.localAlbumReqGetInstallMode(position.x, position.y);
        if (installMode < 0) {
            installMode = 0;
        }
    }

    /**
     * Re-reads both modes, then applies them; the base applyDisplayMode only logs, so only
     * overriding subclasses change the display.
     */
    public void refreshDisplay() {
        loadDisplayModes(albumApi);
        applyDisplayMode(installMode, displayMode);
    }

    public void applyDisplayMode(int installMode, int displayMode) {
        Logger.warn(TAG, "Do not support fish eye mode " + this);
    }

    interface AlbumItemCallback {

        void onVideoTapped();

        void onRefresh();

        void onPathChanged(int position, String newPath, String oldPath);

        void onCloseClicked();

        void onDefaultClicked(View view);
    }

    /**
     * Factory method for creating {@code AlbumItemView}.
     *
     * @param context Current context.
     * @param position     Position of the item view.
     * @return The specific implementation of item view.
     */
    public static AlbumItemView create(Context context, Point position,
                                       AlbumDataSource albumApi,
                                       AlbumItemCallback callback,
                                       AlbumControlBar.ControlListener listener) {
        // The photo check comes first, so a photo that is also fisheye still gets
        // VideoAlbumItemView; only the first two branches receive the control listener.
        if (albumApi.localAlbumReqIsPhoto(position.x, position.y)) {
            return new VideoAlbumItemView(context, position, albumApi, callback, listener);
        }

        if (albumApi.localAlbumIsFishMedia(position.x, position.y)) {
            return new FishEyeVideoItemView(context, position, albumApi, callback, listener);
        }

        return new DefaultAlbumItemView(context, position, albumApi, callback);
    }
}
