/*
 * Maps URLs to files in a cache directory and writes byte arrays into them. The constructor picks
 * and creates the directory, get turns a URL into a File that may not exist yet, put fills that
 * file, and clear deletes the cached files.
 */
package it.telberio.base.cache;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCache {
    private File cacheDir;

    /**
     * External cache storage is used when it is mounted, otherwise the app's internal cache
     * directory; mkdirs creates any missing levels.
     */
    public FileCache(Context context){
        //Indicazione memorizzazione in cache
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            cacheDir = new File(context.getExternalCacheDir(), "OvoCache");
        else
            cacheDir = context.getCacheDir();

        if(!cacheDir.exists())
            cacheDir.mkdirs();
    }

    public File get(String url){
        // Two URLs with the same hashCode map to the same file.
        String filename = String.valueOf(url.hashCode());
        File f = new File(cacheDir, filename);
        return f;
    }

    /**
     * Overwrites any existing file. Write errors are printed and not thrown, so callers cannot
     * tell a failed write from a good one.
     */
    public void put(File file, byte[] data) {
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(data);
            bos.flush();
        } catch (IOException ioe){
            ioe.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ioe) {
                    // empty
                }
            }
        }
    }

    public void clear(){
        // listFiles returns null if the directory is missing or unreadable, and that case is
        // treated as nothing to delete.
        File[] files=cacheDir.listFiles();
        if(files==null)
            return;
        for(File f:files)
            f.delete();
    }
}
