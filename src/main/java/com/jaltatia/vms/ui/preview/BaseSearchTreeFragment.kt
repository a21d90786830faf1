/*
 * Base for search fragments: once the view exists, it obtains the device-list tree view model and
 * starts loading the project region tree, exposing the model and an optional tree to subclasses.
 */
package com.jaltatia.vms.ui.preview

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.jaltatia.vms.bean.TPTree
import com.jaltatia.vms.bean.TPTreeNode
import com.jaltatia.vms.bean.VMSAppEvent
import com.jaltatia.vms.common.BaseFragment
import com.jaltatia.vms.ui.devicelist.viewmodel.DeviceListTreeViewModel

open class BaseSearchTreeFragment : BaseFragment() {
    protected var tree: TPTree<TPTreeNode<*>>? = null
    protected lateinit var model: DeviceListTreeViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        model = viewModelProvider.get(DeviceListTreeViewModel::class.java)
        // Observed only for the view's lifetime; the observer discards each event.
        model.loadProjectRegionTree(false, false).observe(viewLifecycleOwner, AppEventObserver)
    }

    private object AppEventObserver : Observer<VMSAppEvent> {
        override fun onChanged(event: VMSAppEvent?) {
            // Events need no handling here.
        }
    }
}
