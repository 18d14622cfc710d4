/*
 * Extends lollipin's AppLockActivity and only adds messages: a toast for the forgot link and a
 * toast for each wrong PIN.
 */
package com.eltaria.blocker.pro.activity;

import com.eltaria.blocker.pro.R;
import com.eltaria.blocker.pro.preferences.AppUtils;
import com.github.orangegangsters.lollipin.lib.managers.AppLockActivity;

/**
 * lollipin's PIN screen; extra "type" 0 sets the PIN, 2 changes it and 4 unlocks. lollipin
 * stores the PIN and sets RESULT_OK on success; a wrong PIN keeps the screen open.
 */
public class PasswordActivity extends AppLockActivity {

	@Override
	public void showForgotDialog() {
		AppUtils.showToast(this, getString(R.string.password_forgot_msg));
	}

	@Override
	public void onPinFailure(int attempts) {
		AppUtils.showToast(this, getString(R.string.password_wrong));
	}

	@Override
	public void onPinSuccess(int attempts) {
	}
}
