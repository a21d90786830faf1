/*
 * Lists storages with one selected row. A tap changes the selection and reports it through
 * StorageSelectListener, with the new index, whether that row was already selected, and the
 * storage type. View types add a top margin to the first row, a bottom margin to the last, and
 * both to a lone row. When more than one storage is listed, rows that match currentStorageId or
 * ipcStorageId get a prefix before their name.
 */
package com.jaltatia.vms.ui.playback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.VMSStorage;

import java.util.List;

/**
 *  回放存储列表RecyclerView适配器。
 */
public class PlaybackStorageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private StorageSelectListener listener;
    private Context context;
    private List<VMSStorage> storages;
    /**
     * The highlighted row. It starts at the first row and changes only when a row is tapped.
     */
    private int selectedIndex = 0;
    /**
     * currentStorageId and ipcStorageId decide only the name prefixes in onBindViewHolder.
     */
    private String currentStorageId;
    private String ipcStorageId;

    public PlaybackStorageAdapter(Context context, List<VMSStorage> storages, String currentStorageId, String ipcStorageId) {
        this.context = context;
        this.storages = storages;
        this.currentStorageId = currentStorageId;
        this.ipcStorageId = ipcStorageId;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.listitem_playback_storage, parent, false);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();

        // Every holder type extends StorageViewHolder, so all of them bind the same way; only the
        // margins set here differ.
        if (viewType == TYPE_TOP) {
            layoutParams.topMargin = (int) context.getResources().getDimension(R.dimen.playback_storage_top_margin);
            view.setLayoutParams(layoutParams);
            return new StorageTopViewHolder(view);
        } else if (viewType == TYPE_BOTTOM) {
            layoutParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.playback_storage_bottom_margin);
            view.setLayoutParams(layoutParams);
            return new StorageBottomViewHolder(view);
        } else if (viewType == TYPE_SINGLE) {
            layoutParams.topMargin = (int) context.getResources().getDimension(R.dimen.playback_storage_top_margin);
            layoutParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.playback_storage_bottom_margin);
            view.setLayoutParams(layoutParams);
            return new StorageSingleViewHolder(view);
        }

        return new StorageViewHolder(view);
    }

    public static final int TYPE_TOP = 0;
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_BOTTOM = 2;
    public static final int TYPE_SINGLE = 3;

    @Override
    public int getItemViewType(int position) {
        // A lone row gets TYPE_SINGLE with both margins. Otherwise three rows map to TOP, NORMAL
        // and BOTTOM, and two rows to TOP and BOTTOM.
        if (getItemCount() == 1) {
            return TYPE_SINGLE;
        }
        if (position == 0) {
            return TYPE_TOP;
        } else if (position == getItemCount() - 1) {
            return TYPE_BOTTOM;
        } else {
            return TYPE_NORMAL;
        }
    }

    /**
     * Refreshes all rows, because the prefix depends on this id.
     */
    public void setCurrentStorageId(String currentStorageId) {
        this.currentStorageId = currentStorageId;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return storages.size();
    }

    public void setOnStorageSelectListener(StorageSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof StorageViewHolder) {
            final StorageViewHolder viewHolder = (StorageViewHolder) holder;
            StringBuilder storageName = new StringBuilder();
            final int storageType = storages.get(position).getStorageType();

            // Prefixes appear only when there is more than one storage. Type 1 matching
            // currentStorageId gets the playback_strorage_belonged_nvr text, and type 0 or 2
            // matching ipcStorageId gets the playback_strorage_belonged_ipc text. Other rows show
            // just their name.
            if (getItemCount() > 1) {
                if (storageType == 1 && storages.get(position).getStorageId().equals(currentStorageId)) {
                    storageName.append(context.getResources().getString(R.string.playback_strorage_belonged_nvr));
                } else if ((storageType == 0 || storageType == 2) &&
                        storages.get(position).getStorageId().equals(ipcStorageId)) {
                    storageName.append(context.getResources().getString(R.string.playback_strorage_belonged_ipc));
                }
            }

            storageName.append(storages.get(position).getStorageName());
            viewHolder.label.setText(storageName.toString());
            if (selectedIndex == position) {
                viewHolder.label.setTextColor(context.getResources().getColor(R.color.theme_highlight_on_bright_bg));
            } else {
                viewHolder.label.setTextColor(context.getResources().getColor(R.color.black_80));
            }
            viewHolder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // sameSelectedIndex is taken before selectedIndex is overwritten, so the
                    // listener can tell a repeated tap from a change. storageType is the value
                    // captured when the row was bound.
                    int posIndex = viewHolder.getAdapterPosition();
                    boolean sameSelectedIndex = selectedIndex == posIndex;
                    selectedIndex = posIndex;
                    // Redraws every row so the highlight moves to the tapped one.
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onStorageSelected(posIndex, sameSelectedIndex, storageType);
                    }
                }
            });
        }
    }

    class StorageViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        public StorageViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.playback_storage_item_tv);
        }

    }

    class StorageTopViewHolder extends StorageViewHolder {

        public StorageTopViewHolder(View itemView) {
            super(itemView);
        }
    }
    class StorageBottomViewHolder extends StorageViewHolder {
        public StorageBottomViewHolder(View itemView) {
            super(itemView);
        }
    }
    class StorageSingleViewHolder extends StorageViewHolder {

        public StorageSingleViewHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * Called after the new selection is stored and the list is refreshed.
     */
    public interface StorageSelectListener {
        void onStorageSelected(int index, boolean sameIndex, int type);
    }

}
