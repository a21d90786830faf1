/*
 * Operations a password screen asks of its presenter: two submit paths and a release step.
 */
package com.jaltatia.vms.ui.add.password;

public interface PasswordPresenter {
	void submitPassword(String password, int port);

	void onPasswordChecked(String password, int port);

	void release();
}
