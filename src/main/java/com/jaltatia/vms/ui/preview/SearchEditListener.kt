/*
 * A state listener that the results fragment registers on its search field. On any state change,
 * it switches the field's left icon to the active search image and opens PreviewSearchActivity
 * through the fragment's activity. The result passed in is not read.
 */
package com.jaltatia.vms.ui.preview

import com.jaltatia.foundation.input.TPCommonEditTextCombine
import com.jaltatia.foundation.input.TPEditTextValidator
import com.jaltatia.vms.R
import com.jaltatia.vms.ui.devicelist.SearchEdit

class SearchEditListener : TPCommonEditTextCombine.StateListener {
    private val fragment: PreviewSearchResultFragment
    private val edit: SearchEdit

    constructor(edit: SearchEdit, searchFragment: PreviewSearchResultFragment) {
        this.edit = edit
        this.fragment = searchFragment
    }

    override fun onStateChanged(result: TPEditTextValidator.SanityCheckResult?) {
        edit.leftHintIv.setImageResource(R.drawable.search_min_act)
        // If the fragment is not attached to an activity, nothing is launched.
        this.fragment.activity?.let {
            PreviewSearchActivity.launch(it)
        }

    }

}
