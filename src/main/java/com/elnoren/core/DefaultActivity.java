package com.elnoren.core;

import android.view.View;

import roboguice.activity.RoboActivity;

/**
 * Base of the app's screens; RoboGuice fills their @Inject fields.
 */
public class DefaultActivity extends RoboActivity {

	protected View view(int id) {
		return findViewById(id);
	}
}
