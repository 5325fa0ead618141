/*
 * Removes the image file cache's locking directories in the background. It lists the cache
 * directory through the cache's LockingDirFilter, deletes each match and logs whether each
 * deletion succeeded.
 */
package org.mivaro.task;

import android.os.AsyncTask;

import java.io.File;

import org.mivaro.utils.FileCache;
import org.mivaro.utils.ImageLoader;
import org.mivaro.utils.Logger;

public class DeleteLockingDirectoriesTask extends AsyncTask {
    @Override
    protected Object doInBackground(Object[] objects) {
	FileCache cache = ImageLoader.getInstance().fileCache;
	String[] lockingDirs = cache.directory.list(
		cache.new LockingDirFilter());
	// File.list returns null when the directory cannot be listed, and in that case nothing is
	// deleted.
	if (lockingDirs != null) {
	    for (String dirName : lockingDirs) {
		File dir = new File(cache.directory, dirName);
		// File.delete removes a directory only if it is empty, so a non-empty one stays in place
		// and logs false.
		boolean deleted = dir.delete();
		Logger.getInstance().debug(FileCache.logTag,
			String.format("Deleted %s? %s", dirName, deleted));
	    }
	}
	return null;
    }
}
