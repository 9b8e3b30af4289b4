package com.elnoren.pathserver;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Asks the path server (through AsynPathRequest) for a book's file and hands the answer to
 * proccesPathResponse, or the failure to onException, on the thread that made the helper. It can
 * be executed again, for instance with a renewed protocol.
 */
public abstract class AsynPathRequestHelper extends Handler {
	private Context context;
	private AsynPathRequest pathClient;
	private boolean alert = true;

	public AsynPathRequestHelper() {
		super(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
	}

	public AsynPathRequestHelper setContext(Context context) {
		this.context = context;
		return this;
	}

	public AsynPathRequestHelper setPathClient(AsynPathRequest pathClient) {
		this.pathClient = pathClient;
		return this;
	}

	/** Whether a failure is also told to the user. */
	public AsynPathRequestHelper setAlert(boolean alert) {
		this.alert = alert;
		return this;
	}

	public void execute(final String bookProtocol) {
		new Thread() {
			@Override
			public void run() {
				final PathResponse response = pathClient.request(bookProtocol);
				post(new Runnable() {
					@Override
					public void run() {
						if (response != null && response.getErrorCode() == 0) {
							proccesPathResponse(bookProtocol, response);
						} else {
							if (alert && context != null) {
								Toast.makeText(context, "获取图书地址失败", Toast.LENGTH_SHORT).show();
							}
							onException(response == null ? AsynPathRequest.NO_SERVER : response.getErrorCode(), response);
						}
					}
				});
			}
		}.start();
	}

	protected abstract void proccesPathResponse(String bookProtocol, PathResponse response);

	protected void onException(int errorCode, PathResponse response) {
	}
}
