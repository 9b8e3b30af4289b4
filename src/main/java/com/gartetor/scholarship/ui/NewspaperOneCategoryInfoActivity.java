package com.gartetor.scholarship.ui;

import com.elnoren.core.DefaultActivity;

/**
 * One newspaper, opened with it ("npCategoryInfo").
 */
public class NewspaperOneCategoryInfoActivity extends DefaultActivity {
}
