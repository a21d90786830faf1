/*
 * Reset progress snapshot; ResetPasswordViewModel always sets exactly one of the three flags to
 * true.
 */
package com.jaltatia.vms.ui.mine.password

data class ResetPwdUiModel(
    val resetRequested: Boolean = false,
    val resetSuccess: Boolean = false,
    val resetFail: Boolean = false,
) {
    override fun toString(): String {
        return "MineToolResetPwdUIModel(resetRequested=$resetRequested, resetSuccess=$resetSuccess, resetFail=$resetFail)"
    }
}
