/*
 * Supplies the host MessageFragment's mMessageFragments list to a pager, so page count and page
 * order follow that list as it is at each call.
 */
package com.jaltatia.vms.ui.message

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MessageFragmentPagerAdapter(fragmentManager: FragmentManager, private val fragment: MessageFragment) : FragmentPagerAdapter(fragmentManager) {
    override fun getItem(position: Int): Fragment = fragment.mMessageFragments[position]
    override fun getCount(): Int = fragment.mMessageFragments.size
}
