/*
 * Shows enterprises as rows with a name, a remotely loaded picture and a label for entries whose
 * isOwner is false, and reports row taps through EnterpriseClickListener. Binding drives a small
 * per-row state: a loading view while the picture loads, a failure text if the load fails, and a
 * plain background when there is no picture. The list may be null, or it may be swapped later
 * through setEnterprises, which rebinds every row.
 */
package com.jaltatia.vms.ui.devicelist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.bean.VMSEnterprise;
import com.jaltatia.vms.common.BaseRecyclerAdapter;
import com.jaltatia.vms.common.RoundImageView;

import d.d.f.api.ImageLoaderProxy;
import d.d.f.api.ImageOptions;
import d.d.f.api.LoadCallback;
import com.jaltatia.foundation.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class EnterpriseAdapter extends BaseRecyclerAdapter<EnterpriseAdapter.EnterpriseViewHolder> {

    /**
     * Used for image loading and for the dp and color lookups that build the label background.
     */
    private Context context;
    private List<VMSEnterprise> enterprises;
    private EnterpriseClickListener listener;

    /**
     * The ArrayList is kept by reference; null is allowed and counts as zero rows.
     */
    public EnterpriseAdapter(Context context, ArrayList<VMSEnterprise> enterprises, EnterpriseClickListener listener) {
        this.context = context;
        this.enterprises = enterprises;
        this.listener = listener;
    }

    @Override
    public int getContentItemCount() {
        return enterprises == null ? 0 : enterprises.size();
    }

    @Override
    public int getContentItemViewType(int position) {
        return 0;
    }

    @NonNull
    @Override
    public EnterpriseViewHolder onCreateContentViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EnterpriseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_enterprise, parent, false));
    }

    @Override
    public void onBindContentViewHolder(@NonNull final EnterpriseViewHolder holder, int position) {
        final VMSEnterprise enterprise = enterprises.get(position);
        holder.nameText.setText(enterprise.getEnterpriseName());
        // A non-empty picture path starts a load. The loading view appears and the failure text
        // hides until the callback switches them. The path is appended to a fixed host prefix.
        if (!TextUtils.isEmpty(enterprise.getPictureUrl())) {
            holder.loadingFailedText.setVisibility(View.GONE);
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.pictureView.setBackgroundResource(R.drawable.shape_enterprise_list_background);
            ImageOptions options = new ImageOptions();
            options.setDiskCache(false);
            options.setCrossFade(true);
            ImageLoaderProxy.getInstance().loadWithCallback(context, "https://media.example" + enterprise.getPictureUrl(),
                    holder.pictureView, new LoadCallback() {
                @Override
                public void onFailed() {
                    // On failure, the loading view is swapped for the failure text and the
                    // placeholder background stays.
                    holder.loadingFailedText.setVisibility(View.VISIBLE);
                    holder.loadingView.setVisibility(View.GONE);
                    holder.pictureView.setBackgroundResource(R.drawable.shape_enterprise_list_background);
                }

                @Override
                public void onReady(Drawable drawable) {
                    // Once the picture is ready, the placeholder background is removed so it does
                    // not show around the image.
                    holder.loadingFailedText.setVisibility(View.GONE);
                    holder.loadingView.setVisibility(View.GONE);
                    holder.pictureView.setBackground(null);
                }
            }, options);
        } else {
            holder.loadingFailedText.setVisibility(View.GONE);
            holder.loadingView.setVisibility(View.GONE);
            // Clearing the drawable stops a recycled row from showing the previous enterprise's
            // picture.
            holder.pictureView.setImageDrawable(null);
            holder.pictureView.setBackgroundResource(R.drawable.shape_enterprise_list_background);
        }

        if(!enterprise.isOwner()) {
            holder.relatedText.setVisibility(View.VISIBLE);
            // Non-owned entries get a label background with 4dp rounded corners in the black_40
            // color, built anew on each bind.
            Drawable bd = DisplayUtils.createRoundedDrawable(DisplayUtils.dp2px(4, this.context), ContextCompat.getColor(this.context, R.color.black_40));
            holder.relatedText.setBackground(bd);
        }else {
            holder.relatedText.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEnterpriseClick(enterprise);
                }
            }
        });
    }

    /**
     * Replaces the list reference and rebinds every row with notifyDataSetChanged; passing null
     * empties the list.
     */
    public void setEnterprises(List<VMSEnterprise> enterprises) {
        this.enterprises = enterprises;
        notifyDataSetChanged();
    }

    /**
     * This is a non-static inner class, so the adapter's bind method reads its private fields
     * directly.
     */
    public class EnterpriseViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private RoundImageView pictureView;
        private ImageView loadingView;
        private TextView loadingFailedText;
        private TextView relatedText;

        public EnterpriseViewHolder(@NonNull View itemView) {
            super(itemView);
            pictureView = itemView.findViewById(R.id.enterprise_iv);
            loadingView = itemView.findViewById(R.id.enterprise_loading_iv);
            loadingFailedText = itemView.findViewById(R.id.enterprise_loading_failed_tv);
            nameText = itemView.findViewById(R.id.enterprise_tv);
            relatedText = itemView.findViewById(R.id.enterprise_related_tv);
        }


    }

    public interface EnterpriseClickListener {
        void onEnterpriseClick(VMSEnterprise enterprise);
    }

}
