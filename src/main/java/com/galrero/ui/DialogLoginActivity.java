package com.galrero.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.elnoren.core.DefaultFragmentActivity;

/**
 * The screen on the action ScholarshipConfig.dialogLoginAction ("com.dialog.login"), started by
 * NetUtilWrapper when the account was signed in on another device: it shows MyDialogFragment over
 * the screen below it (a translucent theme) and closes when the notice is dismissed.
 */
public class DialogLoginActivity extends DefaultFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final FragmentManager fm = getSupportFragmentManager();
		fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				if (fm.getBackStackEntryCount() == 0) {
					finish();
				}
			}
		});
		if (savedInstanceState == null) {
			// On the back stack, so that dismissing the dialog pops it and the screen closes.
			FragmentTransaction ft = fm.beginTransaction();
			ft.addToBackStack(null);
			new MyDialogFragment().show(ft, "dialogLogin");
		}
	}
}
