/*
 * Immutable result of a find-password step: whether sending succeeded or failed, plus an optional
 * check failure message.
 */
package com.jaltatia.vms.ui.mine.password

data class RegisterAccountUiModel(
    val sendSuccess: Boolean = false,
    val sendFail: Boolean = false,
    val checkFailMsg: String? = null
) {
    override fun toString(): String {
        return "MineToolRegisterAccountUIModel(sendSuccess=$sendSuccess, sendFail=$sendFail, checkFailMsg=$checkFailMsg)"
    }
}
