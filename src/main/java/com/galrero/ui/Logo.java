package com.galrero.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;

import com.elnoren.core.DefaultActivity;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ui.ResourceChannelActivity;
import com.gartetor.scholarship.util.LoginHelper;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.task.RunInBackgroundTask;
import com.gartetor.util.StringUtil;

public class Logo extends DefaultActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		RunInBackgroundTask task = new RunInBackgroundTask();
		task.setRunCallBack(new RunInBackgroundTask.RunCallBack() {

			@Override
			public void run() {
				// Only holds the splash screen; the LoginHelper call in onPreExecute is made
				// before this sleep starts.
				SystemClock.sleep(1200);
			}
		});
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {

			@Override
			public void onPreExecute() {
				LoginHelper loginHelper = new LoginHelper(getApplicationContext(), false);
				loginHelper.login();
			}

			@Override
			public void onPostExecute(Object obj) {
				
				ScholarshipActionCallbackImpl scholarshipActionCallback = new ScholarshipActionCallbackImpl(getApplicationContext());
				ScholarshipManager.getInstance().setScholarshipActionCallback(scholarshipActionCallback);
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ResourceChannelActivity.class);
				// 从 GalreroBook:// 链接启动时，把链接内容传给首页
				String action = getIntent().getAction();
				if(action != null && action.equals(Intent.ACTION_VIEW)){
					Uri uri = getIntent().getData();
					if(uri != null){
						String scheme = uri.getScheme();
						if(!StringUtil.isEmpty(scheme) && scheme.equals("GalreroBook")){
							String isbn = uri.toString();
							if(!StringUtil.isEmpty(isbn)){
								int index = isbn.indexOf("GalreroBook://");
								if(index > -1 && isbn.length() > index + 14){
									isbn = isbn.substring(index + 14);
									intent.putExtra("CaptureIsbn", isbn);
								}
							}
						}
					}
				}
				startActivity(intent);
				finish();
			}
		});
		task.execute();
	}
}
