/*
 * Shows the recording list as a right-side panel in landscape. There, initView places a
 * PlaybackListFragment in a child container and wires the date label and the previous/next-day
 * buttons; in portrait the layout is inflated without either. The dialog keeps its own shown time,
 * mCurrentTime, seeded from the arguments newInstance writes. The day buttons change it and push
 * it to the host PlaybackListBaseActivity, and the host pushes back through setCurrentTime,
 * reloadRecordList, pauseRecordList, startRecordList and setNextDayVisible. onCreateDialog sets
 * the animations and, in landscape, fullscreen immersive flags, while onStart sets size, position
 * and transparency.
 */
package com.jaltatia.vms.ui.playback.playbacklist;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gyf.barlibrary.BarHide;
import com.gyf.barlibrary.ImmersionBar;
import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.CloudStorageEvent;
import com.jaltatia.vms.util.VmsUtils;

import com.jaltatia.foundation.DisplayUtils;
import com.jaltatia.foundation.Logger;
import com.jaltatia.foundation.ViewUtils;
import app.cloud.base.CloudStorageFacade;

public class PlaybackListLandscapeDialog extends DialogFragment implements View.OnClickListener{
    public final static String TAG= PlaybackListLandscapeDialog.class.getName();

    private String mDeviceId;
    /**
     * Time in milliseconds of the day shown. The day buttons shift it by 86400000 ms (24 h), so
     * the time of day is kept while the date moves.
     */
    private long mCurrentTime;
    /**
     * Created in onViewCreated and still null before that, which applyImmersiveMode checks for.
     */
    private ImmersionBar mImmersionBar;
    private View rootView;
    /**
     * Assigned only in the landscape branch of initView, so it stays null in portrait.
     */
    private TextView dateTextView;


    /**
     * Refreshes the label from mCurrentTime, queries the facade for that day's event groups, then
     * asks the host to update its day navigation. The cast is reached only after
     * getPlaybackActivity has confirmed the host type.
     */
    private void refreshPlaybackState(){
        updateDateLabel(mCurrentTime);
        CloudStorageFacade.getInstance().getEventGroupsForDay(mCurrentTime).isEmpty();
        if (getPlaybackActivity() != null) {
            ((PlaybackListBaseActivity) getActivity()).updateDayNavigation();
        }
    }

    private void initData() {
        // getArguments is dereferenced without a check, so the dialog has to be built through
        // newInstance, which writes both keys.
        mDeviceId = getArguments().getString("device_id");
        mCurrentTime = getArguments().getLong("current_time");
    }

    private void initView(View rootView) {
        FragmentManager fragmentManager;
        FragmentTransaction fragmentTransaction;
        // Every step below runs only in landscape. In portrait, no child fragment is added and no
        // click listener is set.
        if (DisplayUtils.isLandscape(getActivity())) {
            fragmentManager = this.getChildFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            // A fresh list fragment for this device and day replaces the container each time the
            // view is created. commitAllowingStateLoss lets this go through even after the host's
            // state was saved.
            fragmentTransaction.replace(R.id.cloud_storage_record_list_fragment, PlaybackListFragment.newInstance(false,0, mDeviceId, mCurrentTime),
                    PlaybackListFragment.TAG);
            fragmentTransaction.commitAllowingStateLoss();


            RelativeLayout titleLayout = rootView.findViewById(R.id.download_and_delete_top_layout);
            dateTextView = rootView.findViewById(R.id.current_date_tv);
            ViewUtils.setOnClickListeners(this, new View[]{rootView.findViewById(R.id.former_day_iv)
                    , dateTextView,rootView.findViewById(R.id.next_day_iv)});

            // Posted so it runs after onCreateView has returned and the list fragment's transaction
            // has run, so the lookup below finds the fragment with its views.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    // Picks the event nearest the host's current event start time so the list can
                    // highlight it. It stays null when the host is not a PlaybackListBaseActivity.
                    CloudStorageEvent selectEvent = null;
                    if(getPlaybackActivity() != null){
                        selectEvent = CloudStorageFacade.getInstance().getEventNearTime(
                                getPlaybackActivity().getCurrentEventStartTime(), false);
                    }

                    if (getRecordListFragment() != null && getPlaybackActivity() != null) {
                        getRecordListFragment().reloadForDevice(mDeviceId, mCurrentTime);
                        getRecordListFragment().showEvent(selectEvent, true);
                        // An action in the list closes this dialog.
                        getRecordListFragment().setActivityCallback(new PlaybackListFragment.ActivityCallback() {
                            @Override
                            public void onAction() {
                                PlaybackListLandscapeDialog.this.dismiss();
                            }
                        });
                    }
                    // Runs even when the checks above failed, since it checks for the fragment
                    // itself.
                    startRecordList();
                }
            });
            // Runs at once, before the posted block, so the label and day navigation are current
            // when the panel first shows.
            refreshPlaybackState();
        }
    }

    /**
     * Returns null when the fragment is detached or hosted by another activity type. Callers check
     * this before every use.
     */
    private PlaybackListBaseActivity getPlaybackActivity(){
        if (getActivity() instanceof PlaybackListBaseActivity) {
            return (PlaybackListBaseActivity) getActivity();
        }
        return null;
    }

    @Override

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());

        // The animation style depends on orientation. The fullscreen, no-title and immersive
        // system UI flags below apply only in landscape.
        if (DisplayUtils.isLandscape(getActivity())) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.preview_select_device_animation_land;
        } else {
            dialog.getWindow().getAttributes().windowAnimations = R.style.preview_select_device_animation_port;
        }

        if (DisplayUtils.isLandscape(getActivity())) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            |View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int i) {
                        Logger.d(TAG, "onSystemUiVisibilityChange::visibility = " + i);
                        // Visibility 0 means the system bars came back. While the application is
                        // landscape, immersive mode is reapplied to hide them again.
                        if (i == 0 && DisplayUtils.isLandscape(VMSApplication.instance)) {
                            applyImmersiveMode();
                        }
                    }
                });

        return dialog;
    }

    /**
     * The parameter shadows the field. If the calendar for the given time equals the one for the
     * current GMT+8 time, the label reads today; otherwise the time is formatted with the playback
     * date pattern in GMT+8.
     */
    public void updateDateLabel(long mCurrentTime){
        if(DisplayUtils.getCalendarAt(mCurrentTime).getTimeInMillis() == DisplayUtils.getCalendarAt(VmsUtils.getGmt8Calendar().getTimeInMillis()).getTimeInMillis()){
            ViewUtils.setText(dateTextView,getString(R.string.common_today));
        }else {
            String date = DisplayUtils.formatTime(
                    VmsUtils.getGmt8DateFormat(getString(R.string.playback_date_formatter)), mCurrentTime);
            ViewUtils.setText(dateTextView, date);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.current_date_tv:
                if (getPlaybackActivity() != null) {
                    // The dialog is dismissed before the host toggles its date picker.
                    dismiss();
                    getPlaybackActivity().toggleDatePicker();
                }
                break;
            case R.id.former_day_iv:
                if (getPlaybackActivity() != null) {
                    // Steps back one day, so 1,700,000,000,000 becomes 1,699,913,600,000. The host
                    // gets the new time and re-queries that day's records, and then the label and
                    // navigation refresh. Unlike setCurrentTime, this does not call updateDay on
                    // the list fragment.
                    mCurrentTime -= 86400000L;
                    getPlaybackActivity().setCurrentTime(mCurrentTime);
                    getPlaybackActivity().queryRecordsForDay();
                    refreshPlaybackState();
                }
                break;
            case R.id.next_day_iv:
                if(getPlaybackActivity() != null){
                    // Mirror of the previous-day case, adding 86400000 ms instead.
                    mCurrentTime += 86400000L;
                    getPlaybackActivity().setCurrentTime(mCurrentTime);
                    getPlaybackActivity().queryRecordsForDay();
                    refreshPlaybackState();
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields are read here so they are set before onCreateView calls initView.
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_cloud_storage_records_list, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mImmersionBar.destroy();
    }

    /**
     * Removes the child list fragment from the child fragment manager as the view is torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FragmentManager fragmentManager = this.getChildFragmentManager();
        PlaybackListFragment recordListFragment = (PlaybackListFragment) fragmentManager
                .findFragmentById(R.id.cloud_storage_record_list_fragment);
        if (recordListFragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(recordListFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are set here, where the dialog window exists: no dimming and a
        // transparent background. Portrait fills the screen; landscape is pinned to the right edge
        // at full height, with width taken from index 1 of getScreenSize.
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.0f; // set background dim here
        if (!DisplayUtils.isLandscape(getActivity())) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            params.gravity = Gravity.RIGHT;
            params.width = DisplayUtils.getScreenSize(getActivity())[1];
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bar is bound to the host activity, not to the dialog window.
        mImmersionBar = ImmersionBar.with(getActivity());
        if (DisplayUtils.isLandscape(getActivity())) {
            applyImmersiveMode();
        }
    }

    public void reloadRecordList() {
        if (getRecordListFragment() != null){
            getRecordListFragment().reload();
        }
    }

    /**
     * Does nothing until onViewCreated has created the bar, so calls from the system UI listener
     * registered in onCreateDialog are ignored until then. It then resets and reapplies
     * fullscreen, hidden bars and no fitsSystemWindows.
     */
    public void applyImmersiveMode() {
        if (mImmersionBar == null) {
            return;
        }
        mImmersionBar.reset();
        mImmersionBar.fullScreen(true);
        mImmersionBar.hideBar(BarHide.FLAG_HIDE_BAR);
        mImmersionBar.fitsSystemWindows(false);
        mImmersionBar.init();

    }



    public PlaybackListFragment getRecordListFragment() {
        // Looks the fragment up by container id on every call. The result is null in portrait,
        // before the posted transaction has run, or after onDestroyView removed it.
        return (PlaybackListFragment) getChildFragmentManager().findFragmentById(R.id.cloud_storage_record_list_fragment);
    }

    public void pauseRecordList() {
        if (getRecordListFragment() != null){
            // Puts the list into its load-failed state, if the list is present.
            getRecordListFragment().showLoadFailed();
        }
    }

    public void startRecordList() {
        if (getRecordListFragment() != null){
            getRecordListFragment().showLoading();
        }
    }

    public void setNextDayVisible(boolean visible) {
        ViewUtils.setViewsVisible(visible, new View[]{rootView.findViewById(R.id.next_day_iv)});
    }

    public static PlaybackListLandscapeDialog newInstance(String devId, long time) {
        // Writes the two keys that initData reads in onCreate.
        Bundle bundle = new Bundle();
        bundle.putString("device_id", devId);
        bundle.putLong("current_time", time);
        PlaybackListLandscapeDialog playbackListLandscapeDialog = new PlaybackListLandscapeDialog();
        playbackListLandscapeDialog.setArguments(bundle);
        return playbackListLandscapeDialog;
    }


    /**
     * Unlike the day buttons, this also passes the new time to the list fragment through
     * updateDay. It does not call setCurrentTime or queryRecordsForDay on the host.
     */
    public void setCurrentTime(long currentTime){
        this.mCurrentTime = currentTime;
        refreshPlaybackState();
        if (getRecordListFragment() != null) {
            getRecordListFragment().updateDay(mCurrentTime);
        }
    }
}
