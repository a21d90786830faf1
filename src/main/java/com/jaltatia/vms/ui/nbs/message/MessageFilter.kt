/*
 * Contract for a type filter list: replace or refresh entries, clear checks, report checked type
 * keys.
 */
package com.jaltatia.vms.ui.nbs.message

interface MessageFilter {

    fun clearSelection()

    fun getCheckedTypes(callback: (ArrayList<String>) -> Unit)

    fun updateItems(typeList: ArrayList<FilterItem>)

    fun setFilterItems(typeList: ArrayList<FilterItem>)
}
