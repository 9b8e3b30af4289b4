/*
 * Shows a trial-application form, checks what the user typed, and submits it through ApplyTryTask.
 * initViews gathers the EditText children of the form layout into views and sizes infos to match.
 * onClick copies the texts into infos and validates them in order, and only then starts the task
 * with infos as its parameters. A fling to the right closes the screen with a slide-out animation.
 */
package com.galrero.ui;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.elnoren.core.DefaultActivity;
import com.gartetor.scholarship.util.RegexUtils;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.GestureRelativeLayout;
import com.galrero.R;
import com.galrero.task.ApplyTryTask;

public class ApplyActivity extends DefaultActivity implements View.OnClickListener{

	private EditText [] views;
	private LinearLayout llContainer;
	private GestureRelativeLayout grlContainer;
	private String [] infos;
	private Button btnSub;
	private ProgressBar pbWait;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_for_try_layout);
		initViews();
	}
	
	
	private void initViews(){
		btnSub = (Button) findViewById(R.id.btnSub);
		pbWait = (ProgressBar)findViewById(R.id.pbWait);
		grlContainer = (GestureRelativeLayout)findViewById(R.id.grLayout);
		GestureDetector gestureDetector = new GestureDetector(this, new MyGestureListener(this){
			@Override
			public void onFling2RightDetected() {
				AnimationHelper.finishWithAnimation(ApplyActivity.this);
			}
		});
		grlContainer.setGestureDetector(gestureDetector);

		llContainer = (LinearLayout)findViewById(R.id.llEdit);
		int childCount = llContainer.getChildCount();
		// Both arrays have one slot fewer than the layout's children. The loop covers children 1
		// through childCount - 2, storing child i in slot i - 1, and only EditText children are
		// kept.
		views = new EditText[childCount - 1]; //将除去按钮后的许多控件一股脑都放到视图中。
		infos = new String[childCount - 1];
		for(int i = 1; i < childCount - 1; i++){
			if(llContainer.getChildAt(i) instanceof EditText)
					views[i - 1] = (EditText) llContainer.getChildAt(i); 
		}
		btnSub.setOnClickListener(this);
	}
	
	/*支持动画，如：左右滑动*/
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
	}
	
	@Override
	public void onClick(View v) {
		// Stops with a toast at the first empty field. The checks below read infos slots 1, 2, 4
		// and 5 directly, so the form needs that many filled fields in that order.
		for(int i = 0; i < views.length - 1; i++){
			if(!StringUtil.isEmpty(views[i].getText().toString())){
				infos[i] = views[i].getText().toString();
				continue;
			}
			else{
				ToastManager.showTextToast(getApplicationContext(), "请先完善信息");
				return;
			}
		}
		
		// Only the first failure is reported, checked in this order: matching entries in slots 1
		// and 2, the phone in slot 4, the email in slot 5, then network availability.
		if(!infos[1].equals(infos[2])){
			ToastManager.showTextToast(getApplicationContext(), "两次输入密码不一致");
		}
		else if(!RegexUtils.checkPhone(infos[4])){ //正则表达式验证手机号码
			ToastManager.showTextToast(getApplicationContext(), "手机号输入不合法");
		}
		else if(!RegexUtils.checkEmail(infos[5])){ //正则表达式验证电子邮箱
			ToastManager.showTextToast(getApplicationContext(), "电子邮箱输入不合法");
		}
		else if(!NetUtil.checkNetwork(getApplicationContext())){
			ToastManager.showNoNetWorkMessage(getApplicationContext());
		}
		else{
			ApplyTryTask task = new ApplyTryTask();
			task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
				
				@Override
				public void onPreExecute() {
					// The progress bar is shown before the request and hidden again in
					// onPostExecute, whatever the outcome.
					pbWait.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onPostExecute(Object obj) {
					pbWait.setVisibility(View.GONE);
					// A non-null result is shown in its string form; null is treated as a failed
					// server connection.
					if(obj != null){
						ToastManager.showTextToast(getApplicationContext(), obj.toString());
					}
					else{
						ToastManager.showTextToast(getApplicationContext(), "连接服务器失败");
					}
				}
			});
			task.execute(infos);
		}
		return;
	}

}
