/*
 * Shows the app's permission groups as a list. Each row has a title, a status value and a subtitle
 * whose tail links to a bundled help page. onCreate pairs two string arrays into `permissions` and
 * then attaches the adapter. The adapter treats a row's position as the ordinal of a
 * PermissionType, which picks both the permissions to check and the help page. Every onResume
 * sends a payload refresh, so each row's status is recomputed after the user comes back from
 * system settings.
 */
package com.jaltatia.vms.ui.mine

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.device.common.ViewIds
import com.jaltatia.vms.R
import com.jaltatia.vms.common.BaseActivity
import com.jaltatia.vms.ui.devicelist.SettingItemView
import com.jaltatia.vms.util.PermissionUtils

class MinePermissionListActivity : BaseActivity() {

    /**
     * Filled in onCreate and read directly by the adapter, so row n always shows the nth title and
     * subtitle from resources.
     */
    private val permissions: MutableList<PermissionBean> = mutableListOf()

    private var permissionAdapter: PermissionAdapter? = null

    data class PermissionBean(
        val title: String,
        val subTitle: String
    )

    /**
     * Only the ordinals are used, matched against list positions. The declaration order must
     * therefore follow the order of the resource arrays: for example, the row at position 1 is
     * checked as LOCATION.
     */
    enum class PermissionType{
        STOARGE,
        LOCATION,
        MOBILEINFO,
        CAMERA,
        MICROPHONE
    }

    /**
     * Matched to a PermissionType by the explicit branches in startHelpPage, not by ordinal, so
     * reordering these entries does not change which page a row opens.
     */
    enum class PermissionHelpPage(val url: String) {
        STORAGE("file:///android_asset/permission/storage.html"),
        LOCATION("file:///android_asset/permission/location.html"),
        MOBILEINFO("file:///android_asset/permission/mobileInfo.html"),
        CAMERA("file:///android_asset/permission/camera.html"),
        MICROPHONE("file:///android_asset/permission/microphone.html")
    }

    /**
     * Pairs the two arrays by index. The titles array sets the row count, so the subtitles array
     * needs at least as many entries. Clearing first stops a repeat call from duplicating rows.
     */
    private fun getOrCreateLoadingDialog() {
        permissions.clear()
        val titles = resources.getStringArray(R.array.permission_list_title)
        val subTitles = resources.getStringArray(R.array.permission_list_subtitle)
        titles.forEachIndexed { index, title ->
            val subTitle = subTitles[index]
            permissions.add(PermissionBean(title, subTitle))
        }
    }

    private fun initViews() {
        with(findViewById<RecyclerView>(ViewIds.permission_list_rv)) {
            layoutManager = LinearLayoutManager(rootView.context, LinearLayoutManager.VERTICAL, false)
            // Kept in a field so onResume can refresh the rows later.
            permissionAdapter = PermissionAdapter(this@MinePermissionListActivity)
            adapter = permissionAdapter
        }

        titleBar.setTitleText(getString(R.string.mine_menu_system_permission))
        titleBar.leftIv.setOnClickListener { onBackPressed() }
    }

    /**
     * `type` is a list position compared with PermissionType ordinals. Positions past the five
     * types fall to the else branch.
     */
    private fun startHelpPage(type: Int) {
        MineWebViewActivity.start(
            this,
            when (type) {
                PermissionType.STOARGE.ordinal -> PermissionHelpPage.STORAGE.url
                PermissionType.LOCATION.ordinal -> PermissionHelpPage.LOCATION.url
                PermissionType.MOBILEINFO.ordinal -> PermissionHelpPage.MOBILEINFO.url
                PermissionType.CAMERA.ordinal -> PermissionHelpPage.CAMERA.url
                PermissionType.MICROPHONE.ordinal -> PermissionHelpPage.MICROPHONE.url
                else -> ""
            },
            true,
            true
        )
    }

    /**
     * Reports a row as granted only when PermissionUtils.hasPermissions says so for that group's
     * permissions. Positions without a type return false, so they keep the go-to-settings text.
     */
    private fun checkPermission(type: Int): Boolean {
        return when (type) {
            PermissionType.STOARGE.ordinal -> PermissionUtils.hasPermissions(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )

            PermissionType.LOCATION.ordinal -> PermissionUtils.hasPermissions(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )

            PermissionType.CAMERA.ordinal -> PermissionUtils.hasPermissions(
                this,
                Manifest.permission.CAMERA
            )

            PermissionType.MICROPHONE.ordinal -> PermissionUtils.hasPermissions(
                this,
                Manifest.permission.RECORD_AUDIO
            )

            PermissionType.MOBILEINFO.ordinal -> PermissionUtils.hasPermissions(
                this,
                Manifest.permission.READ_PHONE_STATE
            )

            else -> false
        }
    }

    /**
     * The list must be filled before initViews creates the adapter, so the first layout pass
     * already sees every row.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_mine_permission_list)
        getOrCreateLoadingDialog()
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // The non-empty payload makes every row take the short path of the three-argument
        // onBindViewHolder. With five rows this is notifyItemRangeChanged(0, 5, "item_change"),
        // which only re-runs checkPermission and setValueText for each row.
        permissionAdapter?.apply {
            notifyItemRangeChanged(0, itemCount, "item_change")
        }
    }

    inner class PermissionAdapter(private val context: Context) : RecyclerView.Adapter<PermissionAdapter.PermissionViewHolder>() {

        override fun getItemCount(): Int {
            return permissions.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PermissionViewHolder {
            return PermissionViewHolder(
                LayoutInflater.from(context).inflate(R.layout.listitem_permission_setting_item, parent, false)
            )
        }

        /**
         * Full bind: sets the title, a default value, the row click and the subtitle link. The
         * value text is then replaced by the payload overload below.
         */
        override fun onBindViewHolder(holder: PermissionViewHolder, position: Int) {
            val item = permissions[position]
            with(holder.itemView.findViewById<SettingItemView>(ViewIds.permission_setting_item)) {
                setArrowVisible(true)
                setTitleAndValue(
                    item.title,
                    getString(R.string.permission_go_setting),
                    ContextCompat.getColor(context, R.color.black_60)
                )
                setOnItemListener(object : SettingItemView.SettingItemListener {
                    override fun onItemClick(settingItemView: SettingItemView) {
                        openSystemSettings()
                    }

                    override fun onSwitchClick(settingItemView: SettingItemView) {

                    }

                })
            }

            with(holder.itemView.findViewById<TextView>(ViewIds.permission_setting_subtitle_tv)) {
                val subTitle = item.subTitle
                val subTitleLength = subTitle.length
                val spannableString = SpannableString(subTitle)
                // The subtitle from its fifth character on links to the permission's help page
                spannableString.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // The adapter position doubles as the PermissionType ordinal that selects
                        // the help page.
                        startHelpPage(position)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        // Leaves the link styled only by the colour span that follows, without an
                        // underline.
                        ds.isUnderlineText = false
                    }
                }, 4, subTitleLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Uses the same range as the clickable span. The start offset of 4 requires every
                // subtitle to be at least four characters long.
                spannableString.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(this@PermissionAdapter.context, R.color.theme_highlight_on_bright_bg)),
                    4,
                    subTitleLength,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // Without a link movement method, the TextView would not pass taps to the
                // ClickableSpan.
                movementMethod = LinkMovementMethod.getInstance()
                text = spannableString
            }
        }

        inner class PermissionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        /**
         * An empty payload list means a first or plain rebind, so the full bind runs first. In
         * every case the value text is then recomputed from the current permission state.
         */
        override fun onBindViewHolder(holder: PermissionViewHolder, position: Int, payloads: MutableList<Any>) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position)
            }
            holder.itemView.findViewById<SettingItemView>(ViewIds.permission_setting_item).setValueText(
                if (checkPermission(position))
                    getString(R.string.permission_state_on)
                else getString(R.string.permission_go_setting)
            )
        }
    }

    companion object launcher {
        /**
         * Lets Java callers use MinePermissionListActivity.start without going through the
         * companion.
         */
        @JvmStatic
        fun start(activity: Activity) {
            val intent = Intent(activity, MinePermissionListActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
