package com.elnoren.core;

import roboguice.activity.RoboFragmentActivity;

/**
 * Base of the app's screens that host support fragments; RoboGuice fills their @Inject fields.
 */
public class DefaultFragmentActivity extends RoboFragmentActivity {
}
