/*
 * Shows short centred text toasts through one shared Toast, or hands them to ToastManagerHD when
 * isHDMode is set. The shared toast is made on first use, then only its text is replaced, so a new
 * message takes over the toast already on screen instead of queuing another one.
 */
package com.gartetor.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.R;

public class ToastCenterManager {
	
	protected static final String TAG = ToastCenterManager.class.getSimpleName();
	
	private static Toast toast = null;
	
	/**
	 * A global switch read on every call; when true, none of the toast code below runs.
	 */
	public static boolean isHDMode = false;
	
	public static void showTextToast(Context context, int rsc) {
		// Resolves the string first and passes the application context on, so no Activity is held.
		showTextToast(context.getApplicationContext(), context.getString(rsc));
	}
	
	public static void showNoNetWorkMessage(Context context) {
		showTextToast(context, context.getString(R.string.message_no_network));
	}
	
	public static void showTextToast(Context context, String msg) {
		if(isHDMode){
			ToastManagerHD.showTextToast(context, msg);
		}else{
			showToast(context, msg);
		}
	}
	
    private static void showToast(Context context, String msg) {
        // The toast is built from the application context of the first context that arrives and
        // kept for the life of the process, so it holds no Activity.
        if (toast == null) {
            setToast(context.getApplicationContext(), msg);
        } else {
            TextView tv = (TextView) toast.getView();
            tv.setText(msg);
        }
        toast.show();
    }

    private static void setToast(Context context, String msg) {
        // The view is a 60 dp square TextView with 30-unit text on a white-on-background style, so
        // long messages get little room.
        toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);

        TextView tv = new TextView(context);
        tv.setText(msg);
        tv.setBackgroundResource(R.drawable.bg_toast);
        tv.setTextSize(30f);
        
        tv.setWidth(DisplayUtil.dp2px(context, 60f));
        tv.setHeight(DisplayUtil.dp2px(context, 60f));
        
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        toast.setView(tv);
        toast.setDuration(Toast.LENGTH_SHORT);
    }
}
