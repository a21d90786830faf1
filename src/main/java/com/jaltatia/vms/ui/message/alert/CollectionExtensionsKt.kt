/*
 * Extension that copies a string ArrayList into a typed array.
 */
package com.jaltatia.vms.ui.message.alert

/**
 * ArrayList<String> 扩展方法：转换为 Array<String>
 */
fun ArrayList<String>.toStringArray(): Array<String> {
    // The result is a new array, so later edits to the list do not reach it.
    return this.toTypedArray()
}
