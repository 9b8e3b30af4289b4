package com.gartetor.scholarship.ui;

import com.elnoren.core.DefaultFragmentActivity;

/**
 * A journal's detail, opened with the journal ("searchResultInfo").
 */
public class JournalDetailActivity extends DefaultFragmentActivity {
}
