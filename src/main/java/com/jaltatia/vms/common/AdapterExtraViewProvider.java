package com.jaltatia.vms.common;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Supplies an extra row for a list adapter, such as the empty-state view shown when the list has
 * no items or a footer after the last item (see BaseRecyclerAdapter).
 * Implement one creating method and, if the row shows data, one binding method; each name falls
 * back to the next: createViewHolder, onCreateViewHolder, onCreateExtraViewHolder and
 * bindViewHolder, onBindViewHolder, onBindExtraViewHolder.
 */
public interface AdapterExtraViewProvider {

    default RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return onCreateViewHolder(parent);
    }

    default RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return onCreateExtraViewHolder(parent);
    }

    default RecyclerView.ViewHolder onCreateExtraViewHolder(ViewGroup parent) {
        throw new UnsupportedOperationException("AdapterExtraViewProvider creates no view holder");
    }

    default void bindViewHolder(RecyclerView.ViewHolder holder) {
        onBindViewHolder(holder);
    }

    default void onBindViewHolder(RecyclerView.ViewHolder holder) {
        onBindExtraViewHolder(holder);
    }

    default void onBindExtraViewHolder(RecyclerView.ViewHolder holder) {
    }

    /** Holder of an extra row. */
    class ExtraViewHolder extends RecyclerView.ViewHolder {
        public ExtraViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** Holder of the row shown when the list is empty. */
    class EmptyStateViewHolder extends ExtraViewHolder {
        public EmptyStateViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** Holder of the row after the last item. */
    class FooterViewHolder extends ExtraViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
