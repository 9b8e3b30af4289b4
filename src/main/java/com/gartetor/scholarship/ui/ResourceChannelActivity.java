package com.gartetor.scholarship.ui;

import com.elnoren.core.DefaultActivity;

/**
 * The home screen: the resource channels.
 */
public class ResourceChannelActivity extends DefaultActivity {
}
