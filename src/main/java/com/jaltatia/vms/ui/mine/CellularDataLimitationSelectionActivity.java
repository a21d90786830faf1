/*
 * Shows a fixed list of cellular data thresholds in MB and lets the user pick one, with a check
 * image on the row that matches the current value. The caller opens it through start(), passing
 * the current size in the "default_limited_size" extra. onCreate reads that extra into
 * mLimitedSize before building the adapter, so the first check mark matches it. Tapping a row
 * saves the size to the app config with the reminder switched on, then leaves through
 * onBackPressed. onBackPressed returns the size as "selected_limited_size" with RESULT_OK, whether
 * or not a row was tapped.
 */
package com.jaltatia.vms.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.common.BaseActivity;
import com.jaltatia.vms.common.TitleBar;

import com.jaltatia.foundation.Logger;

public class CellularDataLimitationSelectionActivity extends BaseActivity {

    private ListView mListView; // 用于显示可选择的流量大小
    private CellularItemListViewAdapter mAdapter;

    /**
     * Holds two things: the size that decides the first check mark, and the size sent back in the
     * result.
     */
    private int mLimitedSize;   // 上次保存的已选择流量界限大小
    /**
     * Values are megabytes and are listed in row order; onItemClick reads this array by row
     * position, so rows and indices must stay in step.
     */
    private int[] sizeOptions = {5,10,15,20,30,50};   // 流量界限大小可供用户选择

    @Override
    protected void onCreate(Bundle brundle) {

        super.onCreate(brundle);
        this.setContentLayout(R.layout.activity_cellular_data_limitation_selection);
        // Must run before initView, because the adapter is built from mLimitedSize.
        this.getOrCreateLoadingDialog();
        this.initView();

    }

    /**
     * Method for get some pre-data.
     */
    private void getOrCreateLoadingDialog() {
        Intent intent = getIntent();
        if (null != intent) {
            // If the extra is missing, 5 is used, which is the first option, so the first row gets
            // the check.
            mLimitedSize = intent.getIntExtra("default_limited_size", 5);
        }
    }

    /**
     * Method for setting up activity title bar and set adapter to list view.
     */
    private void initView() {
        TitleBar titleBar = getTitleBar();
        titleBar.getLeftIv().setVisibility(View.VISIBLE);
        titleBar.getLeftIv().setOnClickListener(this);
        titleBar.setDividerVisibility(View.VISIBLE);
        titleBar.setTitleText(getString(R.string.mine_menu_flow_remind));

        mListView = findViewById(R.id.limitation_item_selection_list_view_id);
        // The adapter is given this same array, so a row position is also a valid index into
        // sizeOptions.
        mAdapter = new CellularItemListViewAdapter(this, mLimitedSize, sizeOptions);
        mListView.setAdapter(mAdapter);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

                // getItem returns the boxed size, which is unboxed here, so the adapter stores a
                // size and not a position.
                mAdapter.setCurrentSelectedItem(mAdapter.getItem(position));
                mLimitedSize = sizeOptions[position];
                // Turning the reminder on while saving the size means picking a threshold also
                // enables reminders in the stored config.
                appContext.AppConfigUpdateCellularUsageRemind(true, mLimitedSize);
                mAdapter.notifyDataSetChanged();
                // Leaves through onBackPressed so the new size goes back in the result intent.
                onBackPressed();
                
            }

        });
    }
    
    @Override
    public void onBackPressed() {
        // Runs for both the system back and the title-bar back icon. The caller therefore always
        // gets RESULT_OK, with either the size it passed in or the size just picked.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("selected_limited_size", mLimitedSize);
        setResult(Activity.RESULT_OK, resultIntent);
        super.onBackPressed();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_bar_left_back_iv:
            this.onBackPressed();
        default:
            break;
        }
    }

    /**
     * Adapter class for showing list of data in the list view 
     */
    class CellularItemListViewAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private int[] sizes;
        /**
         * Rows are matched by value and not by position. A size not in the list, such as 7, leaves
         * every row unchecked.
         */
        private int selectedSize;

        public CellularItemListViewAdapter(Context context, int selectedSize, int[] sizes) {

            mInflater = LayoutInflater.from(context);
            this.sizes = sizes;
            this.selectedSize = selectedSize;
            Logger.info("TAG_CellularDataLimitationSelectionActivity",
                    " CellularItemListViewAdapter() initial this.mCurrSelectedItem: " + this.selectedSize);

        }

        /**
         * Only stores the value; the caller must call notifyDataSetChanged for the check marks to
         * redraw.
         */
        public void setCurrentSelectedItem(int num) {
            this.selectedSize = num;
            Logger.info("TAG_CellularDataLimitationSelectionActivity",
                    " mCurrSelectedItem:  " + this.selectedSize);
        }

        @Override
        public int getCount() {
            return sizes.length;
        }

        @Override
        public Integer getItem(int position) {
            return sizes[position];
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when no recycled view is given; its holder is kept in the
            // view tag so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.cellular_data_list_view_item, null);
                holder = new ViewHolder();
                holder.textView = convertView.findViewById(R.id.cellular_data_item_textview);
                holder.checkView = convertView.findViewById(R.id.cellular_data_item_check_imageview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // For example, the option 15 is shown as "15MB".
            holder.textView.setText(sizes[position] + "MB");
            holder.checkView.setVisibility(View.VISIBLE);

            // Recycled rows keep whatever visibility they had before, so both branches must set it
            // explicitly.
            if (sizes[position] == selectedSize) {
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.checkView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        public final class ViewHolder {
            public TextView textView;
            public ImageView checkView;
        }
    }

    /**
     * Entrance for CellularDataLimitationSelectionActivity.
     */
    public static void start(Activity act, int reqCode, int defaultLimitedSize) {
        // The request code is passed through unchanged; CellularDataRemindActivity uses 0 and
        // checks for 0 in its onActivityResult.
        Intent intent = new Intent(act, CellularDataLimitationSelectionActivity.class);
        intent.putExtra("default_limited_size", defaultLimitedSize);
        act.startActivityForResult(intent, reqCode);
    }

}
