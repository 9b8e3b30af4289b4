/*
 * Wraps NetUtil.getString with a check on LoginHelper.LOGIN_STATE. While LOGINED, each call first
 * validates the account, and a validation code of 3 moves the state to LOGIN_OFF, clears the saved
 * user info, opens the login dialog activity and returns "". While LOGIN_OFF, every call redirects
 * the same way without any request until a new login changes the state. Any other state fetches
 * the URL directly.
 */
package com.gartetor.scholarship.util;

import android.content.Intent;

import com.gartetor.scholarship.ScholarshipConfig;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.dao.SaveLoginInfo;
import com.gartetor.util.NetUtil;

/**
 * 网络请求前验证登录状态，避免在多线程中出现被强制下线的问题
 *
 */
public class NetUtilWrapper {

	
	public static String validateAccountAndGetString(String url){
		if(LoginHelper.LOGIN_STATE == LoginHelper.LOGINED){
			// Adds one validation request before every fetch made while logged in, on the caller's
			// thread.
			if(JsonParser.validateAccount(String.format(ScholarshipWebInterfaces.VALIDATE_ACCOUNT,SaveLoginInfo.getUsername(ScholarshipConfig.context),SaveLoginInfo.getUniqueId(ScholarshipConfig.context))) == 3){
				
				LoginHelper.LOGIN_STATE = LoginHelper.LOGIN_OFF;
				SaveLoginInfo.saveUserInfo(ScholarshipConfig.context, "");
				switchToDialogActivity();
				return "";
			}
		}else if(LoginHelper.LOGIN_STATE == LoginHelper.LOGIN_OFF){
			switchToDialogActivity();
			return "";
		}
		return NetUtil.getString(url);
	}
	
	private static void switchToDialogActivity() {
		Intent intent = new Intent(ScholarshipConfig.dialogLoginAction);
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ScholarshipConfig.context.startActivity(intent);
	}
}
