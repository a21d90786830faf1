/*
 * One filter entry: a fixed type key and label, and a mutable unread count and checked state.
 */
package com.jaltatia.vms.ui.nbs.message

class FilterItem(
    val typeSign: String,
    val typeName: String,
    var unreadCount: Int,
    var checked: Boolean
)
