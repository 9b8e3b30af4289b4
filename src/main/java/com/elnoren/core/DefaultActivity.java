package com.elnoren.core;

import roboguice.activity.RoboActivity;

/**
 * Base of the app's screens; RoboGuice fills their @Inject fields.
 */
public class DefaultActivity extends RoboActivity {
}
