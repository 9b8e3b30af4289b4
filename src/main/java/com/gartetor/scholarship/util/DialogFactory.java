/*
 * Builds dialogs that hand the user's choice back through the variadic CallBack. The login prompt
 * is returned unshown and calls back with no arguments when confirmed. The info-completion dialog
 * is shown at once, collects phone and mail, and only calls back (phone first, then mail, both as
 * Strings) and dismisses after checkInputMsg accepts the input.
 */
package com.gartetor.scholarship.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.R;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;

public class DialogFactory {

	public static Dialog createLoginDialog(Context context,final CallBack callBack){
		// The negative button has no listener, so "no" just dismisses without calling back; the
		// caller must call show() itself.
		Dialog dlg = new AlertDialog.Builder(context)
	       .setTitle(R.string.please_login)
	       .setMessage(R.string.please_login_msg)

	       .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

	           public void onClick(DialogInterface dialog, int whichButton) {

	               /* User clicked OK so do some stuff */
	        	   callBack.execute();
	           }

	       })

	       .setNegativeButton(R.string.no, null)

	       .create();
		return dlg;
	}
	
	public static Dialog createCompleteUserInfoDialog(final Context mContext,String userName,final CallBack callBack){
		final Dialog dlg = new Dialog(mContext,R.style.FullHeightDialog);
		LayoutInflater inflater = dlg.getLayoutInflater();
		View view = inflater.inflate(R.layout.info_complete, null);
		// Width is capped at 480 px on wider screens and fills the parent otherwise: a 1080 px
		// screen gives 480, a 480 px screen gives FILL_PARENT.
		view.setLayoutParams(new ViewGroup.LayoutParams((DisplayUtil.getScreenWidthInPx(mContext) > 480 ? 480 : ViewGroup.LayoutParams.FILL_PARENT),ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView tvName = (TextView)view.findViewById(R.id.info_displayname);
		tvName.setText(userName);
		final EditText etPhone = (EditText)view.findViewById(R.id.info_phone);
		final EditText etMail = (EditText)view.findViewById(R.id.info_mail);
		Button btnComplete = (Button)view.findViewById(R.id.btn_complete);
		etPhone.setFocusable(true);
		dlg.setContentView(view);
		// Touching outside cancels the dialog without any callback.
		dlg.setCanceledOnTouchOutside(true);
		btnComplete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phone = etPhone.getText().toString();
				String mail = etMail.getText().toString();
				// On failed validation the dialog stays open so the user can correct the fields.
				if (checkInputMsg(phone, mail, mContext)) {
					// Argument order matters: LoginHelper reads params[0] as phone and params[1]
					// as mail.
					callBack.execute(phone,mail);
					dlg.dismiss();
				}
			}
		});
		dlg.show();
		return dlg;
	}
	
	/**
	 * Only the mail field is checked: empty shows a "cannot be empty" toast and fails, any text
	 * containing "@" passes, anything else shows an "invalid" toast and fails. Phone is not
	 * validated, so "a@b" with an empty phone passes.
	 */
	private static boolean checkInputMsg(String phoneStr,String mailStr,Context mContext){
		boolean ifCheck = false;
		if (StringUtil.isEmpty(mailStr)) {

			ToastManager.showTextToast(mContext, "邮箱不能为空");
			
		} else if (mailStr.contains("@")) {
			ifCheck = true;
		}else {
			ToastManager.showTextToast(mContext, "邮箱不合法");
		}
		
		return ifCheck;
		
	}
	
	
	/**
	 * Receivers cast each element to the type they expect.
	 */
	public static interface CallBack{
		public void execute(Object...params);
	}
}
