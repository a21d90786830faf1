/*
 * Lists playback speeds as fractions and tracks one selected index, which setSpeeds moves to the
 * first 1/1 entry. Each row shows its speed as a prefixed whole number or fraction, highlighted
 * when selected. A tap reports the row's position through SpeedSelectListener but leaves the
 * selection alone; the caller changes it with setCurrentSpeed. getSpeedIconIdFor builds a drawable
 * name from the speed, the orientation and the selection flag, then looks it up by name.
 */
package com.jaltatia.vms.ui.playback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.PlaybackScaleBean;

import com.jaltatia.foundation.DisplayUtils;

import java.util.List;

/**
 *  回放倍速列表RecyclerView适配器。
 *
 */
public class PlaybackSpeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Index into speedList of the highlighted speed. setSpeeds keeps the old value when the new
     * list has no 1/1 entry.
     */
    private int selectedIndex = 0;
    private Context context;
    private List<PlaybackScaleBean> speedList;
    /**
     * Both counts stay at zero in this class, so isHeaderPosition and isFooterPosition return
     * false and getItemViewType gives TYPE_NORMAL for every row.
     */
    private int headerCount = 0;
    private int footerCount = 0;

    public static final int ITEM_HEIGHT_MODE_NORMAL = 0;

    public static final int TYPE_TOP = 0;
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_BOTTOM = 2;

    private SpeedSelectListener speedListener;
    /**
     * Only ITEM_HEIGHT_MODE_NORMAL in portrait gives 60dp rows. onCreateViewHolder reads this
     * value, so it must be set before rows are created.
     */
    private int itemHeightMode = 0;

    public PlaybackSpeedAdapter(Context context, List<PlaybackScaleBean> list) {
        this.context = context;
        setSpeeds(list);
    }

    public PlaybackScaleBean getSpeedAt(int index) {
        return speedList.get(index);
    }

    /**
     * Icon for the current selection. The flag chooses the selector drawable or the plain one
     * ending in _dis.
     */
    public int getSpeedIconId(boolean selected) {
        return getSpeedIconIdFor(selectedIndex, selected);
    }

    public int getSpeedCount() {
        return speedList.size();
    }

    public PlaybackScaleBean getCurrentSpeed() {
        return speedList.get(selectedIndex);
    }

    /**
     * Any speed whose numerator equals its denominator counts, so 2/2 is normal as well as 1/1.
     */
    public boolean isNormalSpeed() {
        PlaybackScaleBean s = speedList.get(selectedIndex);
        return s.getDenominator() == s.getNumerator();
    }


    /**
     * Indexes at or past the end are ignored and keep the old selection. A full refresh redraws
     * the highlight.
     */
    public void setCurrentSpeed(int index) {
        if (index >= speedList.size()) {
            return;
        }

        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    public boolean isHeaderPosition(int position) {
        return headerCount != 0 && position < headerCount;
    }

    public boolean isFooterPosition(int position) {
        // Footer rows would follow the header and speed rows: with 1 header and 5 speeds, position
        // 6 and above.
        return footerCount != 0 && position >= getSpeedCount() + headerCount;
    }

    public void setSpeeds(List<PlaybackScaleBean> speeds) {
        this.speedList = speeds;
        // The first exact 1/1 entry wins. A 2/2 entry does not match here, though isNormalSpeed
        // treats it as normal.
        for (int i = 0; i < this.speedList.size(); i++) {
            if (speedList.get(i).getNumerator() == 1 &&
                    speedList.get(i).getDenominator() == 1) {
                selectedIndex = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_playback_speed, parent, false);
        // Width is 92dp in landscape and 60dp in portrait. Height is 60dp only for portrait in
        // ITEM_HEIGHT_MODE_NORMAL and 44dp otherwise. Both are converted to pixels for the current
        // screen.
        view.getLayoutParams().width = DisplayUtils.dpToPx(DisplayUtils.isLandscape(context) ? 92 : 60, context);
        view.getLayoutParams().height = DisplayUtils.dpToPx((!DisplayUtils.isLandscape(context)) && (itemHeightMode == ITEM_HEIGHT_MODE_NORMAL) ? 60 : 44, context);
        return new SpeedViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return speedList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SpeedViewHolder) {
            final SpeedViewHolder viewHolder = (SpeedViewHolder)holder;

            StringBuilder content = new StringBuilder();
            int numerator = speedList.get(position).getNumerator();
            int denominator = speedList.get(position).getDenominator();
            // Whole multiples print as one number and others as an unreduced fraction: 4/2 shows
            // the prefix and 2, while 2/4 shows the prefix and 2/4.
            if (numerator % denominator == 0) {
                content.append(context.getString(R.string.playback_speed_prefix));
                content.append(numerator / denominator);
            } else {
                content.append(context.getString(R.string.playback_speed_prefix));
                content.append(numerator);
                content.append("/");
                content.append(denominator);
            }
            viewHolder.label.setText(content.toString());
            boolean landscape = DisplayUtils.isLandscape(context);
            // The selected row uses the highlight color. Other rows use white_40 in portrait and
            // white_80 in landscape.
            if (selectedIndex == position) {
                viewHolder.label.setTextColor(context.getResources().getColor(R.color.playback_speed_select_color));
            } else {
                viewHolder.label.setTextColor(landscape ? context.getResources().getColor(R.color.white_80) : context.getResources().getColor(R.color.white_40));
            }
            viewHolder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (speedListener != null) {
                        // The position is read at click time, not taken from binding, so it
                        // follows moves made after the row was bound. The listener decides whether
                        // to call setCurrentSpeed.
                        speedListener.onSpeedSelected(viewHolder.getAdapterPosition());
                    }

                }
            });
        }
    }

    public int getSpeedIconIdFor(int index, boolean selected) {
        boolean landscape = DisplayUtils.isLandscape(context);
        int numerator = speedList.get(index).getNumerator();
        int denominator = speedList.get(index).getDenominator();
        // Slow speeds invert the ratio and add 1d: 1/4, selected in landscape, gives highSpeed 4
        // and selector_playback_speed_1d4x_dark. 2/1, unselected in portrait, gives
        // playback_speed_2x_light_dis. Integer division drops remainders, so 3/2 maps to 1.
        boolean isSlow = numerator < denominator;
        int highSpeed = isSlow ? denominator / numerator : numerator / denominator;
        StringBuilder selector = new StringBuilder();
        selector.append(selected ? "selector_playback_speed_" : "playback_speed_");
        selector.append(isSlow ? "1d" : "");
        selector.append(highSpeed);
        selector.append(landscape ? "x_dark" : "x_light");
        if (!selected) {
            selector.append("_dis");
        }

        // Resources.getIdentifier returns 0 when no drawable has that name.
        return context.getResources().getIdentifier(selector.toString(), "drawable", context.getPackageName());
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return TYPE_TOP;
        } else if (isFooterPosition(position)) {
            return TYPE_BOTTOM;
        } else {
            return TYPE_NORMAL;
        }
    }

    class SpeedViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        public SpeedViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.playback_speed_item_tv);
        }

    }
    public void setItemHeightMode(int itemHeightMode) {
        this.itemHeightMode = itemHeightMode;
    }

    public void setOnSpeedSelectListener(SpeedSelectListener speedListener) {
        this.speedListener = speedListener;
    }

    /**
     * Receives the tapped row's adapter position.
     */
    public interface SpeedSelectListener {
        void onSpeedSelected(int index);
    }

}
