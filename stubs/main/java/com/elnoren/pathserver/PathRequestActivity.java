package com.elnoren.pathserver;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the reader engine's path-request screen, which asked the path server for the book
 * in the "bookProtocal" extra and answered with "usestyle", "response" (PathResponse) and
 * "bookProtocal". There is no path server here: it ends at once, cancelled.
 */
public class PathRequestActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED, getIntent());
		finish();
	}
}
