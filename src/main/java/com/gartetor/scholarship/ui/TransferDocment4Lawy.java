/*
 * Shows a confirm dialog for transferring a document, prefilled with the saved email. On confirm
 * it validates the entered address. If the address differs from the saved one,
 * PersonalInfoSubmitTask submits it along with name and phone, and the new values are saved on
 * success. An unchanged valid address skips the submit. Both paths end in the OnTransferDocument
 * callback; an invalid address or a failed submit shows a toast instead.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.gartetor.scholarship.R;
import com.gartetor.scholarship.dao.SaveLoginInfo;
import com.gartetor.scholarship.logic.PersonalInfoSubmitTask;
import com.gartetor.scholarship.util.RandomUtil;
import com.gartetor.scholarship.widget.CustomDialog;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;

public class TransferDocment4Lawy {
	
	private Context mContext;
	CustomDialog.Builder mBuilder;
	CustomDialog cusDialog;
	EditText etEmail = null;
	private OnTransferDocument mOnTransferDocument = null;
	
	public TransferDocment4Lawy(Context context) {
		mContext = context;
	}

	public void showDialog(){
		// The builder and dialog are created once and reused. Each showDialog reloads the email
		// field from saved data, so edits from a cancelled attempt are discarded.
		if (cusDialog == null) {
			mBuilder = createDialog();
		}
		View contentView = mBuilder.getContentView();
		etEmail = (EditText)contentView.findViewById(R.id.etEmail);
		etEmail.setText(SaveLoginInfo.getEmail(mContext));
		cusDialog.show();
	}
	
	private CustomDialog.Builder createDialog(){
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
		customBuilder.setTitle("提示")
		.setMessage(R.string.sure_to_transfer)
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				modifyEmail();
			}
		});
		// create sets cusDialog, which showDialog checks to avoid building a second dialog.
		cusDialog = customBuilder.create(R.layout.transfer_dialog);
		return customBuilder;
	}
	
	private void modifyEmail(){
		final String name = SaveLoginInfo.getUsername(mContext);
		// The saved phone is submitted and saved again; only a user with none gets a random one, as
		// the profile completion does. Long.valueOf throws unless it is digits within long range. A
		// null or empty phone is saved as 0.
		long savedPhone = SaveLoginInfo.getPhoneNumber(mContext);
		final String phone = savedPhone > 0 ? String.valueOf(savedPhone) : RandomUtil.getRandomPhone();
		final String email = etEmail.getText().toString().trim();
		String saveEmail = SaveLoginInfo.getEmail(mContext);
		// A non-empty address that passes checkEmail is required. Otherwise nothing is submitted
		// and the error toast is shown.
		if (!StringUtil.isEmpty(email)&&StringUtil.checkEmail(email)) {
			if (!saveEmail.equals(email)) {
				PersonalInfoSubmitTask submitTask = new PersonalInfoSubmitTask();
				submitTask.setAsyncTaskListener(new AsyncTaskListenerImpl(){
					@Override
					public void onPostExecute(Object obj) {
						// Only a result equal to Boolean true counts as success. Name, email and
						// phone are saved before onTransfer, so the callback sees the updated
						// values.
						if (obj!=null&&obj.equals(true)) {
							SaveLoginInfo.saveName(mContext, name);
							SaveLoginInfo.saveEmail(mContext, email);
							long lPhone = 0;
							if (phone != null && ! "".equals(phone))
								lPhone = Long.valueOf(phone);
							SaveLoginInfo.savePhoneNum(mContext, lPhone);
							
							if (mOnTransferDocument != null) {
								mOnTransferDocument.onTransfer();
							}
						}else {
							ToastManager.showTextToast(mContext,"修改失败");
						}
					}
					
				});
				// The arguments are name, phone, a fixed "test" value, and email, in that order.
				submitTask.execute(name,phone,"test",email);
			}else{
				if (mOnTransferDocument != null) {
					mOnTransferDocument.onTransfer();
				}
			}
			
		}else{
			ToastManager.showTextToast(mContext,"您邮箱输入有误");
		}
	}

	public OnTransferDocument getmOnTransferDocument() {
		return mOnTransferDocument;
	}

	/**
	 * With no listener set, a confirmed transfer still updates saved data but triggers nothing
	 * else.
	 */
	public void setmOnTransferDocument(OnTransferDocument mOnTransferDocument) {
		this.mOnTransferDocument = mOnTransferDocument;
	}

	public interface OnTransferDocument{
		public void onTransfer();
	}
}
