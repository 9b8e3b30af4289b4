/*
 * Logs in through LoginTask, either with the given credentials or, when either is empty, with a
 * fixed public account, and keeps progress in the static LOGIN_STATE shared across the app
 * (NetUtilWrapper reads it). Task callbacks route through logining, logined and unLogin, which
 * update that state and notify the optional listener. A login result of 1 is success, 0 is failure
 * with a message, and 2 means the account needs phone and mail. In that last case the info dialog
 * from DialogFactory leads to completeInfo, whose request reads its codes the other way round: 0
 * success, 1 failure.
 */
package com.gartetor.scholarship.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.dao.SaveLoginInfo;
import com.gartetor.scholarship.document.LoginResult;
import com.galrero.R;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;
import com.galrero.task.LoginTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/***
 * 登陆帮助类
 */
public class LoginHelper {
	
	/**
	 * Process-wide, shared by every LoginHelper instance, so the most recent transition from any
	 * instance wins; starts as UNLOGIN.
	 */
	public static int LOGIN_STATE = LoginHelper.UNLOGIN;
	/**
	 * NetUtilWrapper validates the account before requests while LOGINED and blocks them while
	 * LOGIN_OFF.
	 */
	public static final int LOGINED = 0 ;
	public static final int UNLOGIN = 1 ;
	public static final int LOGINING = 2 ;
	public static final int LOGIN_PUBLIC = 3 ;
	public static final int LOGIN_OFF = 4 ;
	private final String PUBLIC_ACCOUNT = "public6379";
	private String userName;
	private String passWord;
	private Context mContext;
	private LoginHelperListener helperListener;
	/**
	 * When false, a result of 2 only drops to UNLOGIN and no completion dialog is shown.
	 */
	private boolean isNeedCompleteInfo = true;
	
	public LoginHelper(Context context){
		mContext = context;
	}
	public LoginHelper(Context context,boolean isNeedCompleteInfo){
		mContext = context;
		this.isNeedCompleteInfo = isNeedCompleteInfo;
	}
	public void setHelperListener(LoginHelperListener helperListener) {
		this.helperListener = helperListener;
	}
	/**
	 * With no saved credentials the empty values send the call down the public-account path.
	 */
	public void login(){
		String loginName = SaveLoginInfo.getUsername(mContext);
		String password = SaveLoginInfo.getPassword(mContext);
		login(loginName,password);
	}
	public void login(String name,String password){
		boolean isPublish = false;
		String url = "";
		// Both values must be non-empty; otherwise the public account is used and the userName and
		// passWord fields keep whatever they held before.
		if(!StringUtil.isEmpty(name) && !StringUtil.isEmpty(password))
		{//登录
			userName = name;
			passWord = password;
			// The fields are kept because the success callback saves them and completeInfo saves
			// them again with phone and mail.
			url = ScholarshipWebInterfaces.LOGIN_URL+getEncodeParams(name,password);
		}else
		{//公开
			url = String.format(ScholarshipWebInterfaces.PUBLIC_LOGIN_URL, PUBLIC_ACCOUNT,PUBLIC_ACCOUNT);
			isPublish = true;
		}
		Log.d("wsg", "登录》》》"+name);
		
		// Without a network no task starts, so LOGIN_STATE and the listener are left untouched.
		if(!NetUtil.checkNetwork(mContext))
		{
			ToastManager.showNoNetWorkMessage(mContext);
		}else
		{
			LoginTask task = new LoginTask();
			// Copied into a final local so the anonymous callback can read it.
			final boolean publicLogin = isPublish;
			task.setAsyncTaskListener(new AsyncTaskListenerImpl(){
				
		        @Override
		        public void onPreExecute(){
		        	logining();
		        }
		        
		        @Override
		        public void onPostExecute(Object obj){
		            if(obj != null)
		            {
		                LoginResult result = (LoginResult)obj;
		                if(result.getResult() == 0)
		                {
		                	// Passing the result lets unLogin show its error message or the expiry
		                	// dialog.
		                	unLogin(result);
		                }else if(result.getResult() == 1)
		                {
		                	logined(publicLogin);
		                	if(!publicLogin){
		                		// Public logins are never saved, so a later login() with no saved
		                		// credentials goes public again.
		                		SaveLoginInfo.saveUserInfo(mContext, userName.trim(), passWord.trim());
		                	}
		                }else if(result.getResult() == 2)
		                {
		                	// Passing null moves to UNLOGIN without any toast before the
		                	// completion dialog opens.
		                	unLogin(null);
		                	if (isNeedCompleteInfo) {
		                		
		                		showInfoCompleteDialog(result);
							}
		                }
		            }
		        }
		    });
			task.execute(new String[]{url,"yes"});
		}
		
	}
	
	
	/**
	 * Name and password are encoded, formatted into LOGIN_PARAM with the device unique id, and the
	 * whole string is encoded again, so each value ends up encoded twice: "a b" becomes "a+b" and
	 * then "a%2Bb". If encoding throws, "" is returned and the URL is the bare LOGIN_URL.
	 */
	private String getEncodeParams(String userName, String passWord) {
		String endInfo = "";
		try {
			userName = URLEncoder.encode(userName, "UTF-8");
			passWord = URLEncoder.encode(passWord, "UTF-8");
			endInfo = URLEncoder.encode(String.format(ScholarshipWebInterfaces.LOGIN_PARAM, userName,passWord,SaveLoginInfo.getUniqueId(mContext)),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}			 
		return endInfo;
	}
	
	/**
	 * Shown when a failure message contains the expire_account text; the dial button opens the
	 * dialer with the number from resources, and any exception from startActivity is reported with
	 * the permission-denied toast.
	 */
	private void showExpireTimeDialog(){
		new AlertDialog.Builder(mContext)  
		.setMessage(R.string.expire_account_tip)
		.setPositiveButton(mContext.getString(R.string.dial_tel), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+mContext.getString(R.string.our_telNo).trim()));
					mContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					ToastManager.showTextToast(mContext, R.string.message_phone_permission_denied);
				}
			}
		}).setNegativeButton(mContext.getString(R.string.no), null)
		.create().show();
	}
	/**
	 * The regCode from the result that asked for completion is captured here and sent with the new
	 * phone and mail.
	 */
	private void showInfoCompleteDialog(final LoginResult result){
		Dialog dlg = DialogFactory.createCompleteUserInfoDialog(mContext,userName,new DialogFactory.CallBack() {
			
			@Override
			public void execute(Object... params) {
				String phone = (String)params[0];
				// An empty phone is replaced by a digit string from RandomUtil so the completion
				// request always carries a phone value.
				if (StringUtil.isEmpty(phone)) {
					phone = RandomUtil.getRandomPhone();
				}
				String mail = (String)params[1];
				completeInfo(phone,mail,result.getRegCode());
			}
		});
		dlg.show();
	}
	
	
	/**
	 * Uses the same state transitions as login, but this endpoint reports 0 for success and 1 for
	 * failure, and a null result counts as failure.
	 */
	private void completeInfo(final String phone,final String mail,String regCode){
		if(!NetUtil.checkNetwork(mContext))
		{
			ToastManager.showNoNetWorkMessage(mContext);
		}else
		{
			LoginTask completeTask = new LoginTask();
			
			
			completeTask.setAsyncTaskListener(new AsyncTaskListenerImpl(){
				
		        @Override
		        public void onPreExecute(){
		        	logining();
		        }
		        
		        @Override
		        public void onPostExecute(Object obj){
		            if(obj != null)
		            {
		                LoginResult completeResult = (LoginResult)obj;
		                if(completeResult.getResult() == 1)
		                {
		                	unLogin(completeResult);
		                }else if(completeResult.getResult() == 0)
		                {
		                	// Saves the credentials from the preceding login together with the
		                	// phone parsed as a long, then counts the account as a personal login.
		                	SaveLoginInfo.saveUserInfo(mContext, userName, passWord,Long.parseLong(phone),mail);
		                	logined(false);
		                }
		            }else {
		            	unLogin(null);
					}
		        }
		    });
			// Each value is Uri-encoded before being placed into the completion URL template.
			completeTask.execute(new String[]{String.format(ScholarshipWebInterfaces.LOGIN_COMPLETE_URL, Uri.encode(regCode),Uri.encode(mail),Uri.encode(phone)),"no"});
		}
	}
	
	private void logining(){
		LOGIN_STATE = LOGINING;
		if(helperListener!=null){
			helperListener.logining();
		}
	}
	/**
	 * A null argument only sets the state and notifies the listener; otherwise the error message
	 * picks the expiry dialog when it contains the expire_account text, or a plain toast.
	 */
	private void unLogin(LoginResult expireResult){
		LOGIN_STATE = UNLOGIN;
		if(helperListener!=null){
			helperListener.unLogin();
		}
		if(expireResult!=null){
			if(expireResult.getErrorMsg().contains(mContext.getString(R.string.expire_account))){
				showExpireTimeDialog();
			}else{
				ToastManager.showTextToast(mContext, String.valueOf(expireResult.getErrorMsg()));
			}
		}
		
	}
	/**
	 * Public and personal logins set different states, and both store the same fixed school id.
	 */
	private void logined(boolean isPublic){
		if(isPublic){
			LOGIN_STATE = LOGIN_PUBLIC;
		}else{
			LOGIN_STATE = LOGINED;
		}
		
		if(helperListener!=null){
			helperListener.logined();
		}
		SaveLoginInfo.saveSchoolId(mContext, 6379);
	}
	
	public interface LoginHelperListener{
		public void logined();
		public void unLogin();
		public void logining();
	}
}
