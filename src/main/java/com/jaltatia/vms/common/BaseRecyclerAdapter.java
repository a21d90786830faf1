package com.jaltatia.vms.common;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * List adapter that adds two optional extra rows around the subclass's items (its "content"):
 * an empty-state row, the only row while there are no items (setExtraViewProvider), and a footer
 * row after the last item (setFooterViewProvider). Extra rows use the view types
 * VIEW_TYPE_FOOTER and VIEW_TYPE_EMPTY, which content view types must not use.
 * A subclass gives its items through one family of methods: getContentItemCount,
 * getContentItemViewType, onCreateContentViewHolder, onBindContentViewHolder (the getData... /
 * onCreateData... / onBindData... and onCreateItemViewHolder forms are the same steps under other
 * names), or overrides the RecyclerView.Adapter methods itself.
 * A bind without payloads goes through onBindViewHolder(holder, position); a bind with payloads
 * goes to onBindContentViewHolder(holder, position, payloads).
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public static final int VIEW_TYPE_FOOTER = Integer.MAX_VALUE - 2;
    public static final int VIEW_TYPE_EMPTY = Integer.MAX_VALUE;

    private AdapterExtraViewProvider extraViewProvider;
    private AdapterExtraViewProvider footerViewProvider;

    // ---- extra rows ----

    /** The row shown instead of the items while there are none; null for no such row. */
    public void setExtraViewProvider(AdapterExtraViewProvider provider) {
        if (extraViewProvider != provider) {
            extraViewProvider = provider;
            notifyDataSetChanged();
        }
    }

    public void setCustomViewProvider(AdapterExtraViewProvider provider) {
        setExtraViewProvider(provider);
    }

    /** The row after the last item (not shown while there are no items); null for none. */
    public void setFooterViewProvider(AdapterExtraViewProvider provider) {
        if (footerViewProvider != provider) {
            footerViewProvider = provider;
            notifyDataSetChanged();
        }
    }

    public void setFooterViewProducer(AdapterExtraViewProvider provider) {
        setFooterViewProvider(provider);
    }

    public boolean hasFooter() {
        return footerViewProvider != null;
    }

    /** Number of rows, extra rows included. */
    public int getTotalItemCount() {
        return getItemCount();
    }

    private boolean isExtraType(int viewType) {
        return viewType == VIEW_TYPE_EMPTY || viewType == VIEW_TYPE_FOOTER;
    }

    private AdapterExtraViewProvider providerFor(int viewType) {
        return viewType == VIEW_TYPE_EMPTY ? extraViewProvider : footerViewProvider;
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        int count = getContentItemCount();
        if (count == 0) {
            return extraViewProvider != null ? 1 : 0;
        }
        return footerViewProvider != null ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        int count = getContentItemCount();
        if (count == 0 && extraViewProvider != null) {
            return VIEW_TYPE_EMPTY;
        }
        if (position >= count && footerViewProvider != null) {
            return VIEW_TYPE_FOOTER;
        }
        return getContentItemViewType(position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isExtraType(viewType) && providerFor(viewType) != null) {
            return (VH) providerFor(viewType).createViewHolder(parent);
        }
        return onCreateContentViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        if (isExtraType(holder.getItemViewType()) && providerFor(holder.getItemViewType()) != null) {
            providerFor(holder.getItemViewType()).bindViewHolder(holder);
            return;
        }
        bindHolderWithPayloads(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (isExtraType(holder.getItemViewType()) && providerFor(holder.getItemViewType()) != null) {
            providerFor(holder.getItemViewType()).bindViewHolder(holder);
            return;
        }
        onBindContentViewHolder(holder, position);
    }

    /**
     * Binds an item row: without payloads through onBindViewHolder(holder, position), with
     * payloads through onBindContentViewHolder(holder, position, payloads).
     */
    @SuppressWarnings("unchecked")
    protected void bindHolderWithPayloads(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads == null || payloads.isEmpty()) {
            onBindViewHolder((VH) holder, position);
        } else {
            onBindContentViewHolder((VH) holder, position, payloads);
        }
    }

    // ---- the subclass's items ----

    public int getContentItemCount() {
        return getDataCount();
    }

    public int getDataCount() {
        return 0;
    }

    public int getContentItemViewType(int position) {
        return getDataViewType(position);
    }

    public int getDataViewType(int position) {
        return 0;
    }

    public VH onCreateContentViewHolder(ViewGroup parent, int viewType) {
        return onCreateDataViewHolder(parent, viewType);
    }

    public VH onCreateDataViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemViewHolder(parent, viewType);
    }

    protected VH onCreateItemViewHolder(ViewGroup parent, int viewType) {
        throw new UnsupportedOperationException(getClass().getName() + " creates no view holder for type " + viewType);
    }

    /** Partial bind with payloads; by default a full bind. */
    public void onBindContentViewHolder(VH holder, int position, List<Object> payloads) {
        onBindContentViewHolder(holder, position);
    }

    public void onBindContentViewHolder(VH holder, int position) {
        onBindDataViewHolder(holder, position);
    }

    public void onBindDataViewHolder(VH holder, int position) {
    }
}
