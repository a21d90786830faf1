/*
 * Shows a fixed disclaimer layout whose title bar hides its right item and closes the screen from
 * its left button. It is started for a result, but it never calls setResult, so the caller
 * receives the default cancelled result.
 */
package com.jaltatia.vms.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.device.common.ViewIds
import com.jaltatia.vms.R
import com.jaltatia.vms.common.BaseActivity
import com.jaltatia.vms.common.TitleBar

class MineToolDisclaimerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_tool_disclaimer)
        findViewById<TitleBar>(ViewIds.disclaimerTitleBar).setRightVisibility(View.INVISIBLE).setOnLeftClickListener {
            finish()
        }
    }

    companion object launcher {
        fun start(activity: Activity) {
            val intent = Intent(activity, MineToolDisclaimerActivity::class.java)
            activity.startActivityForResult(intent, 1105)
        }
    }
}
