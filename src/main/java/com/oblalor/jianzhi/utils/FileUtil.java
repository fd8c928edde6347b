/*
 * Resolves and creates cache, external-storage and temporary files and folders, and copies,
 * appends, deletes and measures files. Most path helpers check sdcardAvailable() first and use
 * external storage when it is mounted, otherwise the app's internal cache. Every cache lookup
 * reads the shared static context, so it must be set before any of them run. Failures are mostly
 * swallowed and reported as false, null or 0 rather than thrown.
 */
package com.oblalor.jianzhi.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public final class FileUtil
{
	/**
	 * Selects how getFileSize turns its Uri into a path: a media-store lookup or the Uri's own
	 * path.
	 */
	public static final int FROM_TYPE_MEDIA = 0x00000001;
	public static final int FROM_TYPE_STORE = 0x00000002;
	
    /**
     * Must be assigned before any cache, temp-file or media-path call, since those dereference it
     * directly.
     */
    public static Context context;

    /**
     * Returns the named subfolder of the external cache when storage is mounted, else of the
     * internal cache, creating it if absent.
     */
    public static File getCacheDir(String path)
    {
    	File dir;
    	
    	if (sdcardAvailable())
    	{
        	dir = new File(context.getExternalCacheDir(), path);
    	}
    	else
    	{
        	dir = new File(context.getCacheDir(), path);
    	}
    	
    	// The mkdirs result is ignored; an already existing folder is simply returned.
    	dir.mkdirs();
        
    	return dir;
    }
    
    public static File getCacheFile(String dir, String name)
    {
    	File file;
    	
    	if (sdcardAvailable())
    	{
    		file = new File(context.getExternalCacheDir(), dir + "/" + name);
    	}
    	else
    	{
    		file = new File(context.getCacheDir(), dir + "/" + name);
    	}
    	
    	// Only the parent folders are created; the file itself is left for the caller to create.
    	file.getParentFile().mkdirs();
        
    	return file;
    }
    
    /**
     * Falls back to a cache subfolder, not a storage root, when external storage is not mounted.
     */
    public static File getSDCardDir(String path)
    {
    	File dir;
    	
    	if (sdcardAvailable())
    	{
        	dir = new File(Environment.getExternalStorageDirectory(), path);
        	dir.mkdirs();
    	}
    	else
    	{
    		dir = getCacheDir(path);
    	}
    	
    	return dir;
    }
    
    public static File getSDCardFile(String path)
    {
    	File file;
    	
    	if (sdcardAvailable())
    	{
        	file = new File(Environment.getExternalStorageDirectory(), path);
        	file.getParentFile().mkdirs();
    	}
    	else
    	{
			// An empty folder name yields "/" + path, which File resolves directly under the cache
			// root.
			file = getCacheFile("", path);
		}
    	
    	return file;
    }
    
    /**
     * Returns null if the temp file cannot be created.
     */
    public static File createTempFile(String ext)
    {
    	File tempFile = null;
    	
    	try
        {
    		// A null suffix would make File.createTempFile use ".tmp"; an empty one gives no
    		// extension.
    		if (null == ext)
    		{
    			ext = "";
    		}
    		
            //写入临时文件中
    		File tempFileDir = getCacheDir("tmp");
            tempFile = File.createTempFile("tmp", ext, tempFileDir);
            
        }
        catch (IOException exception)
        {}
    	
    	return tempFile;
    }

    public static boolean sdcardAvailable()
    {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    // 复制文件
    public static boolean copyFile(File source, File dest)
    {
    	// Stays false unless the whole stream copy completes without an exception.
    	boolean result = false;
    	
    	InputStream input = null;
    	OutputStream output = null;
    	
    	try
    	{
	        try
	        {
				input = new FileInputStream(source);
	
	            if (!dest.exists())
	            {
	                dest.createNewFile();
	            }
	            
	            output = new FileOutputStream(dest);
	            
	            StreamUtil.copyStream(input, output);
	            
	            result = true;
			}
	        catch (Exception e)
	        {
				DLog.e("StreamUtil", e.getMessage());
			}
    	}
    	finally
    	{
    		// Both streams are closed even when opening the source or destination failed.
    		StreamUtil.closeStream(input);
    		StreamUtil.closeStream(output);
    	}
    	
        return result;
    }
    
    public static final boolean deleteFile(File file)
    {
    	boolean result = true;
    	
        if (file.isDirectory())
        {
            File[] children = file.listFiles();
            
            if (null != children)
            {
                for (File cur : children)
                {
                	// Compound &= still evaluates the call, so every child is attempted even after
                	// one fails.
                	result &= deleteFile(cur);
                }
            }
        }
        
        result &= file.delete();
        
        return result;
    }
    
    /**
     * time is an age in milliseconds; with time 86400000, files last modified over a day ago are
     * removed, recursing into subfolders.
     */
    public static void deleteOldFile(File path, long time)
    {
    	try
    	{
	    	long curTime = System.currentTimeMillis();
	    	File[] files = path.listFiles();
	    	
	    	for (File file : files)
	    	{
	    		if (file.isDirectory())
	    		{
	    			deleteOldFile(file, time);
	    		}
	    		else
	    		{
	    			if (curTime - file.lastModified() > time)
	    			{
	    				file.delete();
	    			}
	    		}
	    	}
	    	
	    	// Lists again after deletion so any folder left empty, including path itself, is
	    	// removed.
	    	files = path.listFiles();
	    	
	    	if (null != files && files.length == 0)
	    	{
	    		path.delete();
	    	}
    	}
    	catch (Throwable e)
    	{}
    }
    
    /**
     * Appends data's bytes to the end of dest, creating dest if needed; returns false on any I/O
     * error.
     */
    public static boolean mergeFile(File data, File dest)
    {
    	boolean result = false;
    	
		FileInputStream input = null;
    	RandomAccessFile output = null;
    	
    	
    	try
    	{
    		input = new FileInputStream(data);
    		output = new RandomAccessFile(dest, "rw");
    		// Seeking to the current length makes the writes append rather than overwrite.
    		output.seek(output.length());
    		
    		int len;
        	byte[] buffer = new byte[512];
        	
    		while ((len = input.read(buffer)) > -1)
    		{
    			output.write(buffer, 0, len);
    		}
    		
    		result = true;
    	}
    	catch (IOException e)
    	{}
    	finally
    	{
    		StreamUtil.closeStream(input);
    		StreamUtil.closeStream(output);
    	}
    	
    	return result;
    }
    
    /**
     * Returns 0 for an unknown type, an unresolved path or a missing file.
     */
    public static long getFileSize(Uri uri,int type){
    	long length = 0;
    	String realPath = null;
    	switch(type){
	    	case FROM_TYPE_MEDIA:
	    		 realPath = getMediaRealPath(uri);
	    		 break;
	    	case FROM_TYPE_STORE:
	    		 realPath = uri.getPath();
	    		 break;
    	}
    	
    	try {
			if(realPath!=null){
				File f = new File(realPath);
				length = f.length();
			}
		} catch (Exception e) {
		}
    	
    	
    	return length;
    }
    
    /**
     * Returns null when the query fails or the cursor has no rows, since moving to the first row
     * then fails and the read throws.
     */
    public static String getMediaRealPath(Uri mediaPath){
		String path = null;
		Cursor cursor = null;
		try{
 	       String[] proj = { MediaStore.Images.Media.DATA };  
 	       cursor = context.getContentResolver().query(mediaPath, proj, null, null, null);  
 	       int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
 	       cursor.moveToFirst();  
 	       path = cursor.getString(column_index);
		}catch(Exception e){
		}finally{
			if(cursor != null) cursor.close();
		}
		
		return path;
	}
}
