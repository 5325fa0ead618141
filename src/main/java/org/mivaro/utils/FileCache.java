package org.mivaro.utils;

import android.content.Context;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Disk cache of downloaded images in the app's cache directory. Each key maps to a file named by
 * the key's hash. A key's lock is a directory made from "dir_" + key, which release removes.
 */
public class FileCache {
    public static final String logTag = FileCache.class.getSimpleName();

    public final File directory;

    public FileCache(Context context) {
        directory = new File(context.getCacheDir(), "images");
        directory.mkdirs();
    }

    public File getFile(String key) {
        return new File(directory, String.valueOf(key.hashCode()));
    }

    /**
     * Removes the lock directory of the key, so a waiting loader can take it.
     */
    public void release(String key) {
        getFile("dir_" + key).delete();
    }

    /**
     * Accepts the lock directories, the only directories in the cache.
     */
    public class LockingDirFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            return new File(dir, name).isDirectory();
        }
    }
}
