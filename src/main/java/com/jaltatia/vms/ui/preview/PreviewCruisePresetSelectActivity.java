/*
 * Screen for choosing which camera presets make up a cruise route, and in what order. initData
 * loads the channel's presets and the current tour, marks presets already in the tour with a
 * 1-based sequence number, and records them in selectedSpots, whose order is the route order. The
 * grid adapter toggles presets in and out of that list, capped at the device's maximum spot count,
 * and renumbers the rest on removal. In guide mode, the title bar's right button passes the chosen
 * preset ids on to PreviewCruiseSettingActivity. Otherwise it sends the tour to the device, and
 * the reply arrives as an app event matched by requestId.
 */
package com.jaltatia.vms.ui.preview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.PresetBean;
import com.jaltatia.vms.bean.VMSAppEvent;
import com.jaltatia.vms.bean.VMSPathTourInfo;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.common.TitleBar;

import d.d.f.api.ImageLoaderProxy;
import d.d.f.api.ImageOptions;

import java.util.ArrayList;
import java.util.List;

public class PreviewCruisePresetSelectActivity extends BaseActivity {
    private static final String TAG = PreviewCruisePresetSelectActivity.class.getSimpleName();
    private ArrayList<PresetBean> presetList;
    private RecyclerView recyclerView;
    private PresetAdapter presetAdapter;
    private TextView selectedNumText;
    private TextView clearText;
    private TextView rightText;
    /**
     * Route order as chosen: index i holds the preset whose cruiseSeq is i + 1, and presetIndex
     * points back into presetList for redrawing.
     */
    private List<CruiseSpot> selectedSpots;
    private TitleBar titleBar;
    private String deviceId;
    private int channelId;
    private boolean isGuide;
    private int maxSpotNum;
    /**
     * Id of the pending set-tour request; onAppEvent ignores events with any other id.
     */
    private int requestId;

    /**
     * Registered in initData and unregistered in onDestroy; forwards every app event to
     * onAppEvent.
     */
    private VMSAppEvent.AppEventHandler appEventHandler = new VMSAppEvent.AppEventHandler() {
        public void onEventMainThread(VMSAppEvent.AppEvent appEvent) {
            PreviewCruisePresetSelectActivity.this.onAppEvent(appEvent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_cruise_preset_select);
        initData();
        initView();
    }

    /**
     * Clears the in-cruise flag on every preset but leaves their cruiseSeq values. The adapter
     * only reads cruiseSeq for presets still in the cruise, and the value is rewritten on the next
     * selection.
     */
    private void clearSelectedPresets() {
        for (int i = 0; i < presetList.size(); i++)
            presetList.get(i).setInCruise(false);
        presetAdapter.notifyDataSetChanged();
        selectedSpots.clear();
        showTipsToast(getString(R.string.cruise_preset_clear_completed));
        updateButtonState(selectedSpots.size());
    }

    private void initData() {
        appContext.registerEventListener(appEventHandler);
        deviceId = getIntent().getStringExtra("extra_device_id");
        // Defaults to -1 when the caller passed no channel.
        channelId = getIntent().getIntExtra("extra_channel_id", -1);
        isGuide = getIntent().getBooleanExtra("extra_is_guide", false);
        presetList = appContext.getDevContext().devOnGetAllPreset(deviceId, channelId);
        // Upper bound on selectable presets, enforced in the adapter's click handler.
        maxSpotNum = appContext.devGetPathTourConfig(deviceId).getTourSpotMaxNum();
        VMSPathTourInfo pathTourInfo = appContext.devGetPathTourInfo(deviceId);
        selectedSpots = new ArrayList<>();
        // For each tour preset id, in tour order, the first preset with that id is marked and
        // given the next sequence number. Ids with no matching preset are skipped, so sequence
        // numbers stay contiguous: tour ids {7, 9, 3} with 9 absent give 7 → 1 and 3 → 2.
        if (pathTourInfo != null && pathTourInfo.mPresetIDs != null) {
            for (int i = 0; i < pathTourInfo.mPresetIDs.length; i++) {
                for (int j = 0; j < presetList.size(); j++) {
                    if (pathTourInfo.mPresetIDs[i] == presetList.get(j).getPresetID()) {
                        presetList.get(j).setInCruise(true);
                        selectedSpots.add(new CruiseSpot(j, presetList.get(j).getPresetID()));
                        presetList.get(j).setCruiseSeq(selectedSpots.size());
                        break;
                    }
                }
            }
        }
    }

    private void initView() {
        titleBar = findViewById(R.id.cruise_preset_select_title);
        View.OnClickListener l = new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                PreviewCruisePresetSelectActivity.this.finish();
            }
        };
        // In guide mode the title bar keeps its left icon; otherwise the icon is replaced with a
        // Cancel label. Both only close the screen.
        if (isGuide) {
            titleBar.setLeftIconClickListener(l);
        } else {
            titleBar.setLeftImage(0, null).setLeftText(getString(R.string.common_cancel), l);
        }
        titleBar.setTitleText(getString(R.string.cruise_preset_title));
        rightText = titleBar.getRightText();
        rightText.setVisibility(View.VISIBLE);
        // The activity's onClick handles both this button and the clear text.
        rightText.setOnClickListener(this);
        rightText.setTextColor(getResources().getColorStateList(R.color.selector_common_titlebar_text_color));
        rightText.setText(getString(isGuide ? R.string.common_next_step : R.string.common_finish));
        recyclerView = findViewById(R.id.cruise_preset_select_rv);
        // Three presets per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        presetAdapter = new PresetAdapter();
        recyclerView.setAdapter(presetAdapter);
        selectedNumText = findViewById(R.id.cruise_preset_select_num_tv);
        clearText = findViewById(R.id.cruise_preset_clear);
        clearText.setTextColor(getResources().getColorStateList(R.color.selector_cruise_preset_select_clear_text_color));
        clearText.setOnClickListener(this);
        // Sets the counter text and button states for the presets preloaded from the current tour.
        updateButtonState(selectedSpots.size());
    }

    private void saveCruiseConfig() {
        // Starts from the device's current tour info and replaces only the preset ids and stay
        // times.
        VMSPathTourInfo pathTourInfo = new VMSPathTourInfo(appContext.devGetPathTourInfo(deviceId));
        int i = 0;
        int stayTime = 0;
        // Every selected spot gets the stay time of the old tour's first spot, or 0 when the old
        // tour had none.
        if (pathTourInfo.mPresetStayTime.length != 0)
            stayTime = pathTourInfo.mPresetStayTime[0];
        pathTourInfo.mPresetIDs = new int[selectedSpots.size()];
        pathTourInfo.mPresetStayTime = new int[selectedSpots.size()];
        while (i < selectedSpots.size()) {
            pathTourInfo.mPresetIDs[i] = selectedSpots.get(i).presetId;
            pathTourInfo.mPresetStayTime[i] = stayTime;
            i++;
        }
        // A negative id means the request was rejected at once, and it is turned into an error
        // toast. Otherwise a loading view stays up until onAppEvent sees the reply.
        requestId = appContext.devReqSetPtzTourInfo(deviceId, pathTourInfo.mPresetIDs.length, pathTourInfo);
        if (requestId < 0) {
            showTipsToast(appContext.getErrorMessage(requestId));
        } else {
            showLoading2(null);
        }
    }

    /**
     * position is the 1-based cruiseSeq of the removed preset, so its spot sits at index position
     * - 1. The loop starts at index position and touches only the later spots, lowering each one's
     * number and redrawing its cell. For example, removing seq 2 from seqs 1, 2, 3 turns the third
     * preset into 2 and then drops index 1.
     */
    private void removeCruiseSpot(int position) {
        for (int i = position; i < selectedSpots.size(); i++) {
            PresetBean presetBean = presetList.get(selectedSpots.get(i).presetIndex);
            presetBean.setCruiseSeq(presetBean.getCruiseSeq() - 1);
            if (presetAdapter != null)
                presetAdapter.notifyItemChanged(selectedSpots.get(i).presetIndex);
        }
        selectedSpots.remove(position - 1);
    }

    private void updateSelectedNum(int selectedNum) {
        // The count is formatted into the string resource, then its first occurrence is coloured.
        // If the digits are not found in the formatted text, the string is shown uncoloured. For
        // 12 selected, the span covers the two characters starting where "12" first appears.
        String rightStr = getString(R.string.cruise_preset_num_selected, new Object[]{selectedNum});
        String highlightStr = String.valueOf(selectedNum);
        int i = rightStr.indexOf(highlightStr);
        if (i != -1) {
            SpannableString numHighlight = new SpannableString(rightStr);
            numHighlight.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_highlight_on_bright_bg)), i, i + highlightStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            selectedNumText.setText(numHighlight);
        } else {
            selectedNumText.setText(rightStr);
        }
    }

    private void updateButtonState(int selectedNum) {
        updateSelectedNum(selectedNum);
        // Clear and the right title button are enabled only while at least one preset is chosen.
        boolean resetButtonEnable = (selectedNum > 0);
        clearText.setEnabled(resetButtonEnable);
        rightText.setEnabled(selectedNum > 0);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result of 1 for request code 2103 while in guide mode is passed on as this
        // screen's own result of 1 before closing.
        if (isGuide && requestCode == 2103 && resultCode == 1) {
            setResult(1);
            finish();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cruise_preset_clear:
                // Clearing asks for confirmation first. Button 2 is the confirm button, and any
                // other choice only closes the dialog.
                TipsDialog tips = TipsDialog.newInstance(
                        getString(R.string.cruise_preset_clear_dialog_title),
                        getString(R.string.cruise_preset_clear_dialog_content),
                        true, true)
                        .setButtonText(1, getString(R.string.common_cancel));
                tips.setButtonText(2, getString(R.string.common_confirm))
                        .setSelectListener(new TipsDialog.SelectListener() {
                            @Override
                            public void onSelect(int which, TipsDialog dialog) {
                                dialog.dismiss();
                                if (which == 2) {
                                    clearSelectedPresets();
                                }
                            }
                        }).show(getSupportFragmentManager(), TAG);
                break;
            case R.id.title_bar_right_tv:
                // Guide mode sends the ids, in route order, to the next step without contacting
                // the device; otherwise the tour is saved directly.
                if (isGuide) {
                    int[] ids = new int[selectedSpots.size()];
                    for (int i = 0; i < selectedSpots.size(); i++) {
                        ids[i] = selectedSpots.get(i).presetId;
                    }
                    PreviewCruiseSettingActivity.start(this, deviceId, channelId, ids);
                } else {
                    saveCruiseConfig();
                }
                break;
            default:
                break;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        appContext.unregisterEventListener(appEventHandler);
    }

    private void onAppEvent(VMSAppEvent.AppEvent event) {
        // A param0 of 0 marks success and returns result 1 to the caller; otherwise param1 carries
        // the error code shown to the user.
        if (event.id == requestId) {
            dismissLoading3();
            if (event.param0 == 0) {
                setResult(1);
                finish();
            } else {
                showTipsToast(appContext.getErrorMessage(event.param1));
            }
        }
    }

    /**
     * Both overloads launch with request code 2102 and the same extras; on a successful save the
     * caller receives result 1.
     */
    public static void start(Fragment fragment, String deviceId, int channelId, boolean isGuide) {
        Intent intent = new Intent(fragment.getActivity(), PreviewCruisePresetSelectActivity.class);
        intent.putExtra("extra_device_id", deviceId);
        intent.putExtra("extra_channel_id", channelId);
        intent.putExtra("extra_is_guide", isGuide);
        fragment.startActivityForResult(intent, 2102);
    }

    public static void start(Activity activity, String deviceId, int channelId, boolean isGuide) {
        Intent intent = new Intent(activity, PreviewCruisePresetSelectActivity.class);
        intent.putExtra("extra_device_id", deviceId);
        intent.putExtra("extra_channel_id", channelId);
        intent.putExtra("extra_is_guide", isGuide);
        activity.startActivityForResult(intent, 2102);
    }

    /**
     * presetIndex is the position in presetList and in the grid, used to redraw the cell; presetId
     * is what is sent to the device.
     */
    private class CruiseSpot {
        int presetIndex;
        int presetId;

        CruiseSpot(int presetIndex, int presetId) {
            this.presetIndex = presetIndex;
            this.presetId = presetId;
        }
    }

    private class PresetViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameText;
        TextView selectText;

        PresetViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.preview_cruise_preset_item_iv);
            nameText = itemView.findViewById(R.id.preview_cruise_preset_item_tv);
            selectText = itemView.findViewById(R.id.preview_cruise_preset_select_tv);
        }
    }

    private class PresetAdapter extends RecyclerView.Adapter<PresetViewHolder> {
        public void onBindViewHolder(PresetViewHolder holder, int position) {
            // Each bind reloads the thumbnail with disk caching off, using the default cover image
            // both while loading and on failure.
            final PresetBean preset = presetList.get(position);
            holder.nameText.setText(preset.getName());
            String url = preset.getFileUrl(deviceId, channelId);

            ImageLoaderProxy imageLoader = ImageLoaderProxy.getInstance();
            ImageOptions options = new ImageOptions();
            options.setCrossFade(false);
            options.setDiskCache(false);
            options.setPlaceholder(getResources().getDrawable(R.drawable.device_cover_m_light));
            options.setErrorDrawable(getResources().getDrawable(R.drawable.device_cover_m_light));
            imageLoader.load(PreviewCruisePresetSelectActivity.this, url, holder.imageView, options);
            // The badge shows the preset's position in the route, or is blank when the preset is
            // not selected.
            if (preset.isInCruise()) {
                holder.selectText.setBackgroundResource(R.drawable.shape_cruise_preset_selected);
                holder.selectText.setText(String.valueOf(preset.getCruiseSeq()));
            } else {
                holder.selectText.setBackgroundResource(R.drawable.shape_cruise_preset_no_selected);
                holder.selectText.setText("");
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramAnonymousView) {
                    // cruiseSeq is read before anything else changes, since removeCruiseSpot needs
                    // it to find the spot and renumber the ones after it.
                    if (preset.isInCruise()) {
                        int position = preset.getCruiseSeq();
                        preset.setInCruise(false);
                        holder.selectText.setBackgroundResource(R.drawable.shape_cruise_preset_no_selected);
                        holder.selectText.setText("");
                        removeCruiseSpot(position);
                    } else if (selectedSpots.size() >= maxSpotNum) {
                        showTipsToast(getString(R.string.cruise_preset_num_max_hint, new Object[]{maxSpotNum}));
                        return;
                    } else {
                        // A new preset goes to the end of the route, so its sequence number is the
                        // new list size.
                        selectedSpots.add(new CruiseSpot(holder.getAdapterPosition(), preset.getPresetID()));
                        preset.setInCruise(true);
                        preset.setCruiseSeq(selectedSpots.size());
                        holder.selectText.setBackgroundResource(R.drawable.shape_cruise_preset_selected);
                        holder.selectText.setText(String.valueOf(preset.getCruiseSeq()));
                    }
                    // Refreshes the counter and button states after any add or remove.
                    updateButtonState(selectedSpots.size());
                }
            });
        }

        public PresetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_preview_cruise_preset_select_item, parent, false);
            return new PresetViewHolder(view);
        }

        public int getItemCount() {
            return presetList.size();
        }
    }
}
