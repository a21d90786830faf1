/*
 * Search box built on TPCommonEditTextCombine that supplies its own layout, narrows the right
 * padding, and lets callers set separate backgrounds for the outer view and the inner edit text.
 */
package com.jaltatia.vms.ui.devicelist;

import android.content.Context;
import android.util.AttributeSet;

import com.jaltatia.foundation.input.TPCommonEditText;
import com.jaltatia.foundation.input.TPCommonEditTextCombine;
import com.jaltatia.vms.R;

public class SearchEdit extends TPCommonEditTextCombine {
    public SearchEdit(Context context) {
        super(context, null);
    }

    public SearchEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor, the one used when the view is inflated from XML, applies the
        // padding.
        applyPadding();
    }

    @Override
    protected int getInflateID() {
        return R.layout.view_search_edit_text;
    }

    /**
     * 在代码中动态设置右侧内边距
     */
    private void applyPadding() {
        // The dimension is cast to int, dropping any fraction; left, top and bottom padding keep
        // their current values.
        int padding = (int) getResources().getDimension(R.dimen.common_dp_4);
        setPadding(getPaddingLeft(), getPaddingTop(), padding, getPaddingBottom());
    }

    public void setBackgrounds(int bg, int editBg){
        setBackgroundResource(bg);
        getClearEditText().setBackgroundResource(editBg);
    }

    public TPCommonEditText getEditText() {
        return findViewById(R.id.common_edit_text_commonedit);
    }
}
