/*
 * Signs a user in and sends them on to ResourceChannelActivity. The login button reads the two
 * text fields and passes them to LoginHelper, whose listener callbacks switch the busy state and
 * finish with an isLogin result. A second path builds an encoded login URL on a worker thread and
 * reports back through handler. On success, handler stores the account details, installs a
 * ScholarshipActionCallbackImpl and opens ResourceChannelActivity. When the server asks for more
 * details, a dialog collects phone and email, and CompleteInfoThread submits them through the same
 * handler messages; userName and passWord are shared between the UI thread and these workers.
 */
package com.galrero.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.elnoren.core.DefaultActivity;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.dao.SaveLoginInfo;
import com.gartetor.scholarship.document.LoginResult;
import com.gartetor.scholarship.ui.ResourceChannelActivity;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.scholarship.util.LoginHelper;
import com.gartetor.scholarship.util.RandomUtil;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.L;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.GestureRelativeLayout;
import com.galrero.R;
import com.galrero.util.DialogFactory;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class Login extends DefaultActivity implements View.OnClickListener, LoginHelper.LoginHelperListener {

	private Button btnLogin;
	private Button btnApply;
	private EditText etAccount;
	private EditText etPassword;

	/**
	 * Set on the UI thread before any worker starts; the workers and the success branch of handler
	 * read them to build the request and to save the credentials.
	 */
	private String userName;
	private String passWord;

	private ProgressBar pbWait;

	private GestureRelativeLayout grLayout;

	/**
	 * Picked once when the activity is created, and used as the phone number whenever the
	 * complete-info dialog returns an empty one.
	 */
	private String PHONE = RandomUtil.getRandomPhone();

	@Inject
	@Named("uniqueId")
	public String uniqueId;

	/**
	 * Message codes for handler; login result codes 0, 1 and 2 are turned into LOGIN_ERROR,
	 * LOGIN_SUCCESS and COMPLETE_INFO.
	 */
	private final int LOGIN_SUCCESS = 0;
	private final int LOGIN_ERROR = 1;
	private final int LOGINING = 2;
	private final int COMPLETE_INFO = 3;

	/**
	 * Built without a looper argument, so it is bound to the thread that creates the activity (the
	 * main thread); worker threads post here so that every view change runs on the UI thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOGINING:
				setProgressBarVisible(true);
				break;
			case LOGIN_ERROR:
				setProgressBarVisible(false);
				// An error text containing the expire_account string opens the dial dialog instead
				// of showing a toast.
				if (msg.obj != null && ((String) msg.obj).contains(getString(R.string.expire_account))) {
					showExpireTimeDialog();
				} else {
					ToastManager.showTextToast(getApplicationContext(), String.valueOf(msg.obj));
				}

				break;
			case LOGIN_SUCCESS:
				LoginResult loginResult = (LoginResult) msg.obj;
				setProgressBarVisible(false);
				// Saves the credentials from the fields, the email and phone the server returned,
				// and a fixed school id that ScholarshipActionCallbackImpl.getSchoolId later reads
				// back.
				SaveLoginInfo.saveUserInfo(getApplicationContext(), userName, passWord);
				SaveLoginInfo.saveEmail(getApplicationContext(), loginResult.getEmail());
				SaveLoginInfo.savePhoneNum(getApplicationContext(), loginResult.getPhoneNumber());
				SaveLoginInfo.saveSchoolId(getApplicationContext(), 6379);
				// The callback is installed before ResourceChannelActivity starts, because the
				// scholarship module asks it for the username and school id.
				ScholarshipActionCallbackImpl scholarshipActionCallback = new ScholarshipActionCallbackImpl(getApplicationContext());
				ScholarshipManager.getInstance().setScholarshipActionCallback(scholarshipActionCallback);

				startActivity(new Intent(getApplicationContext(), ResourceChannelActivity.class));
				finish();
				break;
			case COMPLETE_INFO:
				setProgressBarVisible(false);
				showInfoCompleteDialog(Login.this, (LoginResult) msg.obj);
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initViews();
	}

	private void initViews() {
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnApply = (Button) findViewById(R.id.btnApply);
		etAccount = (EditText) findViewById(R.id.etAccount);
		etPassword = (EditText) findViewById(R.id.etPassword);

		pbWait = (ProgressBar) findViewById(R.id.pbWait);

		grLayout = (GestureRelativeLayout) findViewById(R.id.loginRootLayout);
		// A fling to the right closes the screen with the exit animation.
		GestureDetector gestureDetector = new GestureDetector(this, new MyGestureListener(this) {
			@Override
			public void onFling2RightDetected() {
				AnimationHelper.finishWithAnimation(Login.this);
			}
		});
		grLayout.setGestureDetector(gestureDetector);

		btnLogin.setOnClickListener(this);
		btnApply.setOnClickListener(this);

		// 把用户的用户名和密码显示到文本框中
		String userName = SaveLoginInfo.getUsername(getApplicationContext());
		String passWord = SaveLoginInfo.getPassword(getApplicationContext());
		if (!StringUtil.isEmpty(userName)) {
			etAccount.setText(userName);
		}
		if (!StringUtil.isEmpty(passWord)) {
			etPassword.setText(passWord);
		}
	}

	/**
	 * Fills userName and passWord from saved login info rather than from the fields. With both
	 * present it logs in on the worker path; otherwise it raises the keyboard on the account
	 * field.
	 */
	private void startLogin() {
		// 1,隐藏键盘
		hideSoftInputMethod(etAccount);

		// 2,判断用户名和密码是否为空
		userName = SaveLoginInfo.getUsername(getApplicationContext());
		passWord = SaveLoginInfo.getPassword(getApplicationContext());
		if (!StringUtil.isEmpty(userName)) {
			etAccount.setText(userName);
		}

		if (StringUtil.isEmpty(userName) || StringUtil.isEmpty(passWord)) {
			showSoftInputMethod(etAccount);
		} else {
			if (!StringUtil.isEmpty(passWord)) {
				etPassword.setText(passWord);
			}
			login(true);
		}
	}

	private void hideSoftInputMethod(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Calls showSoftInput 300 ms later from the Timer's own background thread; a new Timer is made
	 * on every call.
	 */
	private void showSoftInputMethod(final View v) {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(v, 0);
			}
		}, 300);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(btnLogin)) {
			preLogin();
		} else if (v.equals(btnApply)) {
			startActivity(new Intent(this, ApplyActivity.class));
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		}
	}

	/**
	 * The account is checked before the password, so an empty account hides the password message.
	 * Only when both are non-empty does LoginHelper take over, and its progress and outcome come
	 * back through logining, logined and unLogin.
	 */
	private void preLogin() {
		// 1,隐藏键盘
		hideSoftInputMethod(etAccount);

		// 2,判断用户名和密码是否为空
		userName = etAccount.getText().toString();
		passWord = etPassword.getText().toString();
		if (StringUtil.isEmpty(userName)) {
			ToastManager.showTextToast(getApplicationContext(), "帐号不能为空");
		} else if (StringUtil.isEmpty(passWord)) {
			ToastManager.showTextToast(getApplicationContext(), "密码不能为空");
		} else {

			LoginHelper loginHelper = new LoginHelper(this);

			loginHelper.setHelperListener(this);
			loginHelper.login(userName, passWord);

		}
	}

	private void login(boolean isAuto) {

		new Thread() {

			@Override
			public void run() {
				// This runs on the new thread, so the busy state goes through handler instead of
				// touching the views directly.
				handler.sendEmptyMessage(LOGINING);

				String logUrl = ScholarshipWebInterfaces.LOGIN_URL + getEncodeParams();
				L.e("login-url __ > " + ScholarshipWebInterfaces.LOGIN_URL);
				LoginResult result = JsonParser.getLoginResult(logUrl, true);
				if (result.getResult() == 0) {
					handler.obtainMessage(LOGIN_ERROR, result.getErrorMsg()).sendToTarget();
				} else if (result.getResult() == 1) {
					Message msg = handler.obtainMessage(LOGIN_SUCCESS, result);
					// Success is shown one second later while the progress bar stays up; error and
					// complete-info messages go out at once.
					handler.sendMessageDelayed(msg, 1000);
				} else if (result.getResult() == 2) {
					handler.obtainMessage(COMPLETE_INFO, result).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * Each credential is URL-encoded, put with uniqueId into LOGIN_PARAM, and then the whole
	 * string is encoded again. A space in the password therefore becomes + and then %2B. If UTF-8
	 * were refused, the empty string would be returned.
	 */
	private String getEncodeParams() {

		String encodedParams = "";

		try {
			String username = URLEncoder.encode(userName, "UTF-8");
			String password = URLEncoder.encode(passWord, "UTF-8");
			encodedParams = URLEncoder.encode(String.format(ScholarshipWebInterfaces.LOGIN_PARAM, username, password, uniqueId), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return encodedParams;
	}

	/**
	 * The positive button opens the dialler with the our_telNo number; if starting it throws, a
	 * permission-denied toast is shown instead.
	 */
	private void showExpireTimeDialog() {
		new AlertDialog.Builder(this).setMessage(R.string.expire_account_tip)
				.setPositiveButton(getString(R.string.dial_tel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.our_telNo).trim()));
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
							ToastManager.showTextToast(Login.this, R.string.message_phone_permission_denied);
						}
					}
				}).setNegativeButton(getString(R.string.no), null).create().show();
	}

	/**
	 * Disables both buttons and both fields while busy, so a second login cannot start until a
	 * result message clears the busy state.
	 */
	private void setProgressBarVisible(boolean visible) {
		pbWait.setVisibility(visible ? View.VISIBLE : View.GONE);
		btnLogin.setEnabled(!visible);
		btnApply.setEnabled(!visible);
		etPassword.setEnabled(!visible);
		etAccount.setEnabled(!visible);
	}

	/** 显示完善用户信息的dialog **/
	private void showInfoCompleteDialog(Context context, final LoginResult result) {
		// The dialog returns phone first and email second in params. An empty phone is replaced by
		// PHONE before CompleteInfoThread submits them with the registration code from the first
		// login result.
		Dialog dlg = DialogFactory.createCompleteUserInfoDialog(context, userName, new DialogFactory.CallBack() {

			@Override
			public void execute(Object... params) {
				String phoneNum = (String) params[0];
				if (StringUtil.isEmpty(phoneNum)) {
					phoneNum = PHONE;
				}
				String email = (String) params[1];
				// 调用接口提交用户填写的信息
				new Thread(new CompleteInfoThread(phoneNum, email, result.getRegCode())).start();
			}
		});
		dlg.show();
	}

	/**
	 * Submits the extra details through LOGIN_PERFECT and reports with the same handler codes as a
	 * normal login.
	 */
	public class CompleteInfoThread implements Runnable {

		private String mPhoneNum;
		private String mEmail;
		private String mRegCode;

		public CompleteInfoThread(String phoneNum, String email, String regCode) {
			mPhoneNum = phoneNum;
			mEmail = email;
			mRegCode = regCode;
		}

		@Override
		public void run() {
			handler.sendEmptyMessage(LOGINING);

			LoginResult completeResult = JsonParser.getLoginResult(String.format(ScholarshipWebInterfaces.LOGIN_PERFECT, mPhoneNum, mEmail, mRegCode), false);

			if (completeResult.getResult() == 0) {
				handler.obtainMessage(LOGIN_ERROR, completeResult.getErrorMsg()).sendToTarget();
			} else if (completeResult.getResult() == 1) {
				// mPhoneNum must parse as a long here because it is stored as a number; the
				// success message that follows is sent without the one-second delay.
				SaveLoginInfo.saveUserInfo(getApplicationContext(), userName, passWord, Long.parseLong(mPhoneNum), mEmail);
				handler.obtainMessage(LOGIN_SUCCESS, completeResult).sendToTarget();
			}
		}
	}

	@Override
	public void logining() {
		setProgressBarVisible(true);
	}

	/**
	 * End of the LoginHelper path: hands the caller an Intent with isLogin set to true, then
	 * closes.
	 */
	@Override
	public void logined() {
		setProgressBarVisible(false);
		Intent data = new Intent();
		data.putExtra("isLogin", true);
		setResult(0, data);
		finish();
	}

	@Override
	public void unLogin() {
		setProgressBarVisible(false);
	}

	/**
	 * Every close, including the one after a successful login, plays the mirror of the animation
	 * used when opening ApplyActivity.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
}
