package com.elnoren.pathserver;

import android.content.Intent;

import com.elnoren.core.DefaultActivity;
import com.galrero.R;

/**
 * A screen that does one job while it shows that it is loading: loading() runs process off the
 * UI thread with the screen's intent, then ends the screen with the result process returned
 * (RESULT_OK, -1, or RESULT_CANCELED, 0) and that intent.
 */
public abstract class LoadingActivity extends DefaultActivity {

	protected abstract int process(Intent intent);

	protected void loading() {
		setContentView(R.layout.loading_path);
		final Intent intent = getIntent();
		new Thread(new Runnable() {
			@Override
			public void run() {
				int result = RESULT_CANCELED;
				try {
					result = process(intent);
				} finally {
					final int code = result;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setResult(code, intent);
							finish();
						}
					});
				}
			}
		}, "loading").start();
	}
}
