/*
 * Builds two dialogs for the account flow and passes the user's choice back through CallBack. The
 * login prompt is returned unshown and calls back with no arguments when the positive button is
 * pressed. The info form is shown before it is returned. It calls back with the phone and email
 * strings, in that order, only after the email check passes.
 */
package com.galrero.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gartetor.util.DisplayUtil;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;
import com.galrero.R;

public class DialogFactory {

	public interface CallBack {
		public void execute(Object... args);
	}

	public static Dialog createLoginDialog(Context context, final CallBack callBack) {
		return new AlertDialog.Builder(context).setTitle(R.string.please_login)
				.setMessage(R.string.please_login_msg).setPositiveButton(R.string.yes, 
						new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callBack.execute();
					}
				})
				.setNegativeButton(R.string.no, null).create();
	}
	
	/**
	 * The caller receives a dialog that is already visible, so it must not call show() again.
	 * Touching outside the dialog cancels it without calling back.
	 */
	public static Dialog createCompleteUserInfoDialog(final Context mContext,String account,final CallBack callBack) {
		final Dialog dlg = new Dialog(mContext, R.style.FullHeightDialog);
		View view = dlg.getLayoutInflater().inflate(R.layout.info_complete, null);
		// Wider screens cap the content at 480 px. Otherwise it fills the width.
		int width = 0;
		if (DisplayUtil.getScreenWidthInPx(mContext) > 480) {
			width = 480;
		}else {
			width = ViewGroup.LayoutParams.MATCH_PARENT;
		}		
		view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView tvName = (TextView)view.findViewById(R.id.info_displayname);
		tvName.setText(account);
		final EditText etPhone = (EditText)view.findViewById(R.id.info_phone);
		final EditText etMail = (EditText)view.findViewById(R.id.info_mail);
		Button btnComplete = (Button)view.findViewById(R.id.btn_complete); 
		etPhone.setFocusable(true);
		dlg.setContentView(view, view.getLayoutParams());
		dlg.setCanceledOnTouchOutside(true);
		btnComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = etPhone.getText().toString();
				String email = etMail.getText().toString();
				// On failure the dialog stays open while the toast shows, so the user can correct
				// the email. The dialog is dismissed only after a successful callback.
				if(checkInputMsg(phone,email,mContext)){
					callBack.execute(phone,email);
					dlg.dismiss();
				}
			}
		});
		dlg.show();
		return dlg;
	}
	
	/**
	 * Passes only when the email is non-empty and contains '@'. For example, "a@b" returns true,
	 * while "ab" shows a toast and returns false. The phone argument does not affect the result.
	 */
	private static boolean checkInputMsg(String phone,String email,Context mContext){
		boolean flag = false;
		if(StringUtil.isEmpty(email)){
			ToastManager.showTextToast(mContext, "邮箱不能为空");
		}else if(!email.contains("@")){
			ToastManager.showTextToast(mContext, "邮箱不合法");
		}else {
			flag = true;
		}
		return flag;
	}
}
