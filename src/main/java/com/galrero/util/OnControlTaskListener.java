/*
 * Callback pair for starting or cancelling a task.
 */
package com.galrero.util;

public interface OnControlTaskListener {
	public void onExecuteTask();
	
	public void onCancelTask();
}
