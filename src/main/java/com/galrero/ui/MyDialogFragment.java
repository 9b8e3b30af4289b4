/*
 * Shows a dialog saying the account has signed in on another device, offering either to go to
 * login or to just close it.
 */
package com.galrero.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.gartetor.scholarship.ScholarshipConfig;
import com.galrero.R;

public class MyDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle("登录提示")
				.setMessage("该账号已在其他设备上登陆")
				.setPositiveButton("去登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switchToLogin();
					}
				})
				.setNegativeButton("知道了", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
	}

	/**
	 * Opens whichever activity answers the configured login action and plays the slide-in
	 * animation on the hosting activity.
	 */
	private void switchToLogin() {
		startActivity(new Intent(ScholarshipConfig.loginAction));
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}
}
