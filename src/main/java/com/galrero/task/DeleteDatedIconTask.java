/*
 * Deletes, in the background, each entry in the icon folder whose last-modified time is more than
 * five days old.
 */
package com.galrero.task;

import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.task.MyAsyncTask;

import java.io.File;

public class DeleteDatedIconTask extends MyAsyncTask<Void, Void, Void> {
	
	/**
	 * 5 * 24 * 60 * 60 * 1000 = 432,000,000 ms, within int range before widening to long.
	 */
	private final long DATED_MILL = 5 * 24 * 60 * 60 * 1000;
	
	@Override
	protected Void doInBackground(Void... params) {
		String folderPath = PathUtil.getIconFolderPath();
		File folder = new File(folderPath);
		// A missing folder or a null listing deletes nothing.
		if (folder.exists()) {
			File[] files = folder.listFiles();
			if (files != null) {
				for(File f : files) {
					if (System.currentTimeMillis() - f.lastModified() > DATED_MILL) {
						f.delete();
					}
				}
			}
		}
		return null;
	}
}
