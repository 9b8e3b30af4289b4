/*
 * Runs a background update check through CheckUpdateTask and reacts to the integer it reports. A
 * result of -1 or 0 only shows a toast when setVisibleToast(true) was called, while 1 always
 * builds an update dialog from the static AppInfo fields. Confirming that dialog opens
 * AppInfo.downloadUrl through an ACTION_VIEW intent and records a stat event. An optional
 * CheckUpdateListener is told when the task starts and when a result has been handled, so the
 * listener and toast flag should be set before checkIsUpdate is called.
 */
package com.gartetor.scholarship.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.gartetor.scholarship.document.AppInfo;
import com.galrero.R;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.galrero.task.CheckUpdateTask;

public class AppUpdateUtil {
	private Context mContext  ;
	/**
	 * Defaults to false, so a check with no toast flag set stays silent on failure or when up to
	 * date, but still shows the dialog when an update exists.
	 */
	private boolean isVisibleToast = false;
	public AppUpdateUtil(Context context){
		mContext = context;
	}
	public void checkIsUpdate(){
		
		CheckUpdateTask updateTask =new CheckUpdateTask(mContext);
        updateTask.setAsyncTaskListener(new AsyncTaskListenerImpl(){
            @Override
            public void onPreExecute(){
            	if(listener!=null){
            		listener.onCheckStart();
            	}
            }
            
            @Override
            public void onPostInteger(Integer result){
            	// Result codes handled here are -1 for a failed connection, 0 for already up to
            	// date and 1 for a newer version; any other value shows nothing but still reaches
            	// onCheckFinish.
            	if(result ==-1 && isVisibleToast){
            		ToastManager.showTextToast(mContext, "连接服务器失败");
            	} else if(result ==0 && isVisibleToast){
            		ToastManager.showTextToast(mContext, "已是最新版本");
            	}else if(result == 1){
            		visibleUpdateView();
            	}
            	// Runs after every result branch, including the silent ones, so a caller's
            	// progress indicator started in onCheckStart is ended.
            	if(listener!=null){
            		listener.onCheckFinish();
            	}
            }
        });
        updateTask.execute();
	}
	
	private void visibleUpdateView(){
		// Message layout is tip1 plus the version name, a blank line, tip2, a newline, then the
		// update notes, all read from AppInfo at the moment the dialog is built.
		String updateTip = mContext.getString(R.string.update_tip1)+AppInfo.verName+"\n\n"+mContext.getString(R.string.update_tip2)+"\n"+
			AppInfo.updateInfo;
		AlertDialog.Builder aboutAlert = new AlertDialog.Builder(mContext);
		aboutAlert.setTitle(mContext.getString(R.string.update_title)).setMessage(updateTip)
		.setPositiveButton(mContext.getString(R.string.update_ok), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent updateIntent = new Intent();
				// With the download URL as data, the system picks an app that can open it.
				updateIntent.setAction(Intent.ACTION_VIEW);							
				Uri content_url = Uri.parse(AppInfo.downloadUrl);
				updateIntent.setData(content_url);
				mContext.startActivity(updateIntent);
				// The stat event is recorded only after startActivity returns, so a failure to
				// open the URL skips it.
				StatWrapper.onAppUpdate(mContext);

			}
		}).setNegativeButton(mContext.getString(R.string.update_cancel), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});		
		aboutAlert.create().show();   
	}
	
	/**
	 * Package-private field read inside the task callbacks; when null, no start or finish
	 * notifications are sent.
	 */
	CheckUpdateListener listener;
	public void setListener(CheckUpdateListener listener) {
		this.listener = listener;
	}
	
	public void setVisibleToast(boolean isVisibleToast) {
		this.isVisibleToast = isVisibleToast;
	}
	public interface CheckUpdateListener{
		void onCheckStart();
		void onCheckFinish();
	}
}
