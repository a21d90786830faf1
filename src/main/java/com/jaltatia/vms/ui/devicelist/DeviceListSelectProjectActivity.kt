/*
 * Shows a project/region tree and lets the user pick a region, then either returns the pick to the
 * caller or opens the main screen's message tab for its project. The companion object builds the
 * launch intent. onCreate runs initData, which reads the intent extras, creates the view model and
 * observes its tree and node LiveData; only after that does loadProjects start the request and
 * show the loading hint. Tree updates replace the adapter's data, and expanding a node fetches
 * that node again. A selection writes the region and project IDs into PreviewProducer before the
 * activity finishes.
 */
package com.jaltatia.vms.ui.devicelist

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.google.android.material.appbar.AppBarLayout
import app.device.common.ViewIds
import com.jaltatia.foundation.Logger
import com.jaltatia.vms.R
import com.jaltatia.vms.bean.PushMsgBean
import com.jaltatia.vms.bean.TPTree
import com.jaltatia.vms.bean.TPTreeNode
import com.jaltatia.vms.bean.VMSRegion
import com.jaltatia.vms.producer.PreviewProducer
import com.jaltatia.vms.ui.devicelist.viewmodel.DeviceListTreeViewModel
import com.jaltatia.vms.ui.main.MainActivity

class DeviceListSelectProjectActivity : BaseSelectTreeActivity<TPTreeNode<*>>() {

    /**
     * Assigned only in initData; every use goes through ?., so calls made before initData do
     * nothing.
     */
    private var viewModel: DeviceListTreeViewModel? = null
    /**
     * Set in createAdapter so the LiveData observers and loadProjects can reach the adapter that
     * the base class builds.
     */
    private var adapter: RegionTreeAdapter<TPTreeNode<*>>? = null
    /**
     * Taken from the launch intent: isForResult chooses between setResult and opening
     * MainActivity, showAnimation gates every transition, and loadProject becomes the reLoad flag
     * of the first load.
     */
    private var isForResult : Boolean = false
    private var showAnimation : Boolean = false
    private var loadProject : Boolean = false

    override fun initViews() {
        super.initViews()
        titleText.setText(R.string.select_region)
        titleBar.setLeftBackClickListener(this).setRightTextVisibility(View.GONE)
        titleBar.setCenterText(getString(R.string.select_region))
        // Fades in the title bar's centre text once the app bar has scrolled past the big title;
        // for example, with a 60px titleText an offset of -70 shows it (alpha 1) and -30 hides it.
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                if(verticalOffset < -titleText.measuredHeight) { titleBar.findViewById<TextView>(ViewIds.title_bar_center_tv).alpha = 1f }
                else { titleBar.findViewById<TextView>(ViewIds.title_bar_center_tv).alpha = 0f }
            }
        })
    }

    /**
     * selectedId stays null when the launcher skipped an empty region id, so no row is
     * highlighted; selectedType 2 is the region type used with markExpandingFailed.
     */
    fun initData() {
        selectedId = intent.getStringExtra("extra_region_id")
        selectedType = 2
        isForResult = intent.getBooleanExtra(Launcher.EXTRA_IS_FOR_RESULT, false)
        showAnimation = intent.getBooleanExtra(Launcher.EXTRA_IS_SHOW_ANIMATION, true)
        loadProject = intent.getBooleanExtra(Launcher.EXTRA_IS_LOAD_PROJECT, false)
        viewModel = createViewModelProvider().get(DeviceListTreeViewModel::class.java)
        initAdapter()
        // A new tree swaps in the whole data set; the second argument tells the adapter whether
        // the account is a super account.
        viewModel?.treeLiveData?.observe(this, Observer {
            showTree()
            adapter?.setTree(it, viewModel?.isSuperAccount == true)
            adapter?.notifyDataSetChanged()
        })
        // Single-node refreshes pass the node's own type so the adapter can tell projects from
        // regions.
        viewModel?.projectRegionLiveData?.observe(this, Observer {
            adapter?.updateNode(it, it.type)
        })
        viewModel?.regionLiveData?.observe(this, Observer {
            adapter?.updateNode(it, it.type)
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Result code 50101 is set after the base back handling, and the exit slide mirrors the
        // enter animation from onCreate.
        setResult(50101)
        finish()
        if (showAnimation) {
            overridePendingTransition(0, R.anim.view_left_out)
        }
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view) {
            // Views are matched by identity against fresh lookups of the title bar back icon and
            // the reload icon.
            findViewById<ImageView>(ViewIds.title_bar_left_back_iv) -> {
                onBackPressed()
            }
            findViewById<ImageView>(ViewIds.select_tree_reload_iv) ->{
                loadProjects(true)
            }
        }
    }

    /**
     * 加载项目
     */
    private fun loadProjects(reLoad: Boolean) {
        // Each call observes the LiveData returned by a new load request. On success, param1 == -1
        // closes invalid preview windows and starts the alert message context, whose return code
        // is only logged.
        viewModel?.loadProjectRegionTree(viewModel?.isSuperAccount == true, reLoad)?.observe(this, Observer { appEvent ->
            refreshLayout.isRefreshing = false
            if (appEvent.isSuccess) {
                if (appEvent.param1 == -1) {
                    appContext.previewWindowController.closeInvalidWindows()
                    var iRet = getAlertMessageContext().start()
                    Logger.info(TAG, "DeviceListSelectProjectActivity:: getAlertMessageContext().start() iRet = $iRet")
                }
            } else {
                when (appEvent.param1) {
                    // Error code 264 marks the project in the buffer as failed (type 1); 520 marks
                    // the region (type 2), matching the types used in onNodeStateChanged.
                    264 -> {
                        // The buffer holds the failed node's id as UTF-8 text.
                        adapter?.markExpandingFailed(appEvent.buffer.toString(Charsets.UTF_8), 1)
                    }
                    520 -> {
                        adapter?.markExpandingFailed(appEvent.buffer.toString(Charsets.UTF_8), 2)
                    }
                    // Only 257 or -1 switch to the full-screen failure hint with the reload icon;
                    // other failure codes leave the screen as it is.
                    257, -1 -> {
                        showLoadFailed()
                    }
                }
            }
        })
        // The loading hint shows right after the request goes out and stays until the tree
        // observer or showLoadFailed replaces it.
        showLoadingDialog()
    }

    /**
     * Hides the list and shows the progress bar with a loading text; the title bar's right text is
     * disabled.
     */
    private fun showLoadingDialog() {
        titleBar.rightText.isEnabled = false
        refreshLayout.visibility = View.GONE
        hintView.visibility = View.VISIBLE
        reloadImage.visibility = View.GONE
        loadingProgressBar.visibility = View.VISIBLE
        hintText.visibility = View.VISIBLE
        hintText.setText(R.string.common_loading)
    }

    /**
     * Same layout as the loading state, but with the reload icon in place of the progress bar and
     * a failure text.
     */
    private fun showLoadFailed() {
        titleBar.rightText.isEnabled = false
        refreshLayout.visibility = View.GONE
        hintView.visibility = View.VISIBLE
        reloadImage.visibility = View.VISIBLE
        loadingProgressBar.visibility = View.GONE
        hintText.visibility = View.VISIBLE
        hintText.setText(R.string.load_project_failed)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initData must run before loadProjects, since it creates viewModel.
        initData()
        if (showAnimation) {
            overridePendingTransition(R.anim.view_left_in, R.anim.no_animation)
        }
        loadProjects(loadProject)
    }

    /**
     * 刷新回调
     */
    override fun onRefresh() {
        // A pull-to-refresh always forces a reload.
        loadProjects(true)
    }

    /**
     * Message事件回调
     */
    override fun handleMessage(pushMsg: PushMsgBean?): Boolean {
        // A message counts as handled only while the activity is both started and attached.
        return if (started && attached) {
            true
        } else {
            false
        }
    }

    override fun onNodeSelected(node: TPTreeNode<*>?) {
        super.onNodeSelected(node)
        // Works from the adapter's currentNode rather than the parameter, treating it as a
        // VMSRegion; only region rows select on a name click, while project rows toggle (see
        // bindViewHolder).
        val currentNode = adapter?.currentNode
        if (currentNode != null) {
            viewModel?.setCurrentRegion(currentNode as VMSRegion)
            selectedId = currentNode.id
            selectedType = currentNode.type
            //设置当前区域ID
            PreviewProducer.instance.regionID = currentNode.id
            //设置当前项目ID
            PreviewProducer.instance.projectID = currentNode.projectID
            if(isForResult) {
                val intent = Intent()
                intent.putExtra("extra_project_id", (currentNode as VMSRegion).projectID)
                intent.putExtra("extra_region_node", currentNode as Parcelable)
                // Launcher.RESULT_OK is 1, so callers must check for 1; the data carries the
                // project id and the region node as a Parcelable.
                setResult(Launcher.RESULT_OK, intent)
            }
            else {
                MainActivity.startMessageTab(this, (currentNode as VMSRegion).projectID)
            }
            finish()
            if (showAnimation) {
                overridePendingTransition(0, R.anim.view_left_out)
            }
        }
    }

    /**
     * 加载项目onNodeStateChanged()
     */
    override fun onNodeStateChanged(node: TPTreeNode<*>?, preState: Int, curState: Int) {
        // Only a change to state 1 triggers a fetch. Regions are fetched with type 2 and
        // everything else with type 1. The observer handles only failure, which marks the node's
        // expansion as failed.
        Logger.info(TAG, "project: " + (node?.getName()) + " state changed, pre state:" + preState + ", cur state: " + curState)
        if (curState == 1) {
            if (node is VMSRegion) {
                //区域节点，重新拉取当前区域信息
                viewModel?.loadProjectRegionNode(node.id, 2)
                    ?.observe(this, Observer { appEvent ->
                        if (!appEvent.isSuccess) {
                            adapter?.markExpandingFailed(node.id, 2)
                        }
                    })
            } else {
                //项目节点, 重新拉取项目信息
                viewModel?.loadProjectRegionNode(node?.id, 1)
                    ?.observe(this, Observer { appEvent ->
                        if (!appEvent.isSuccess) {
                            adapter?.markExpandingFailed(node?.id, 1)
                        }
                    })
            }
        }
    }

    override fun getOrCreateLoadingDialog(): TPTree<TPTreeNode<*>>? {
        // Gives the base class the current tree, which is null until the first tree arrives.
        return viewModel?.treeLiveData?.value
    }

    override fun createAdapter(tree: TPTree<TPTreeNode<*>>?): RegionTreeAdapter<TPTreeNode<*>> {
        // The same tree is passed as both the filtered and the full tree.
        val projectAdapter =
            ProjectTreeAdapter(tree, this, tree, this)
        adapter = projectAdapter
        return projectAdapter
    }

    inner class ProjectTreeAdapter(filteredTree: TPTree<TPTreeNode<*>>?, context: Context, tree: TPTree<TPTreeNode<*>>?, listener: RegionTreeAdapter.TreeNodeListener<TPTreeNode<*>>)
        : RegionTreeAdapter<TPTreeNode<*>>(context, tree, listener)
    {

        /**
         * Regions are indented below their owning project at (level + project level + 2) * mode;
         * for example, a level-1 region under a level-0 project gets 3 * mode. Projects get (level
         * + 1) * mode, show the sub icon, and toggle when their name is clicked. A region whose id
         * equals selectedId is drawn in dark blue.
         */
        override fun bindViewHolder(node: TPTreeNode<*>?, holder: RegionTreeAdapter<TPTreeNode<*>>.TreeNodeViewHolder, position: Int, paylods: MutableList<Any>?) {
            super.bindViewHolder(node, holder, position, paylods)
            if (node is VMSRegion) {
                holder.nodeView.setPadding((node.getLevel() + tree.findNodeByID(node.projectID, 1).getLevel() + 2) * mode, 0, 0, 0)
                holder.subIcon.visibility = View.GONE
                holder.nameText.setOnClickListener { onNodeClicked(holder.position) }
                if (node.id == selectedId) {
                    holder.nameText.setTextColor(context.resources.getColor(R.color.text_blue_dark))
                }
            } else {
                holder.subIcon.visibility = View.VISIBLE
                holder.nodeView.setPadding((node!!.getLevel() + 1) * mode, 0, 0, 0)
                holder.subIcon.setImageResource(R.drawable.selector_select_project_btn)
                holder.nameText.setOnClickListener { toggleNode(holder.position) }
            }
        }
    }

    /**
     * Every builder adds the region extra only when it is non-empty, and the for-result variants
     * use request code 503.
     */
    companion object Launcher {
        private val EXTRA_IS_LOAD_PROJECT: String = "is_load_project"
        private val EXTRA_IS_FOR_RESULT = "is_for_result"
        private val EXTRA_IS_SHOW_ANIMATION = "is_show_animation"
        private val RESULT_OK = 1
        private val TAG = DeviceListSelectProjectActivity::class.java.simpleName

        fun launchForResult(fragment: Fragment, regionId: String?) {
            val intent = Intent(fragment.activity, DeviceListSelectProjectActivity::class.java)
            if (!TextUtils.isEmpty(regionId)){
                intent.putExtra("extra_region_id", regionId)
            }
            intent.putExtra(EXTRA_IS_FOR_RESULT, true)
            intent.putExtra(EXTRA_IS_SHOW_ANIMATION, true)
            fragment.startActivityForResult(intent, 503)
        }

        /**
         * Like launchForResult(Fragment, ...), but also tells the first load whether to force a
         * reload.
         */
        fun launchForResultWithLoad(fragment: Fragment, regionId: String?, loadProject: Boolean) {
            val intent = Intent(fragment.activity, DeviceListSelectProjectActivity::class.java)
            if (!TextUtils.isEmpty(regionId)){
                intent.putExtra("extra_region_id", regionId)
            }
            intent.putExtra(EXTRA_IS_FOR_RESULT, true)
            intent.putExtra(EXTRA_IS_SHOW_ANIMATION, true)
            intent.putExtra(EXTRA_IS_LOAD_PROJECT, loadProject)
            fragment.startActivityForResult(intent, 503)
        }

        fun launchForResult(activity: Activity, regionId: String?) {
            val intent = Intent(activity, DeviceListSelectProjectActivity::class.java)
            if (!TextUtils.isEmpty(regionId)){
                intent.putExtra("extra_region_id", regionId)
            }
            intent.putExtra(EXTRA_IS_FOR_RESULT, true)
            intent.putExtra(EXTRA_IS_SHOW_ANIMATION, true)
            activity.startActivityForResult(intent, 503)
        }
        /**
         * Starts without a result and without animation, so a selection opens MainActivity's
         * message tab.
         */
        fun launch(activity: Activity, regionId: String?, loadProject: Boolean) {
            val intent = Intent(activity, DeviceListSelectProjectActivity::class.java)
            if (!TextUtils.isEmpty(regionId)){
                intent.putExtra("extra_region_id", regionId)
            }
            intent.putExtra(EXTRA_IS_FOR_RESULT, false)
            intent.putExtra(EXTRA_IS_SHOW_ANIMATION, false)
            intent.putExtra(EXTRA_IS_LOAD_PROJECT, loadProject)
            activity.startActivity(intent)
        }
    }
}
