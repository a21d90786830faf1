/*
 * A long button made of a shared inflated layout. The label view is kept for setText, and enabled
 * state is passed down to the inner layout so the whole button changes with it.
 */
package com.jaltatia.foundation.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.vms.R;

/**
 * 长按钮
 */

public class TPLongButton extends LinearLayout {
    private TextView textView;

    public TPLongButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TPLongButton(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing true as attachToRoot adds the inflated views as children of this LinearLayout,
        // which lets the findViewById calls on this view find them.
        inflater.inflate(R.layout.view_common_long_button,this,true);

        textView = ((TextView)findViewById(R.id.common_long_button_tv));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Without this, only the outer view would change its enabled state and the inner layout
        // would keep its old state.
        findViewById(R.id.common_long_button_layout).setEnabled(enabled);
    }

    public void setText(String text){
        textView.setText(text);
    }

    public void setText(int resId){
        textView.setText(resId);
    }
}
