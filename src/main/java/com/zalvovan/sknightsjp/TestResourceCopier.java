/*
 * Copies everything under the sknightsTestResource folder on external storage into
 * MainActivity.workingdir, keeping relative paths and creating subfolders as it recurses.
 */
package com.zalvovan.sknightsjp;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class TestResourceCopier {

	/**
	 * Ends with a slash, so removing it from a source path leaves a path relative to the folder.
	 */
	private String testResourcePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/sknightsTestResource/";
	
	/**
	 * Returns false only when the source folder is missing.
	 */
	public boolean copyTestResourceAll(){
		
		File dir = new File(testResourcePath);
		boolean ret = dir.exists();
		if(!ret)
			return false;
		
		copyTestResource(dir);
		
		return true;
	}
	
	private boolean copyTestResource(File dir)
	{
		File[] files = dir.listFiles();
		
		for(int i=0;i<files.length;i++){
			File file = files[i];
			// Example: <external>/sknightsTestResource/a/b.png has the prefix removed to give
			// a/b.png, so the target is workingdir + "/a/b.png".
			String targetloc = MainActivity.workingdir+"/"+files[i].getPath().replace(testResourcePath, "");
			Log.d("copyTestResource", "copyTestResource : " + targetloc);
			if (file.isFile()) {
				copyFile(file, targetloc);
			} else if (dir.isDirectory()) {
				File targetDir = new File(targetloc);
				// if folder doesn't exist, we'll create a new folder
				if (!targetDir.exists()) {
					// Target folders are created before recursing so the files copied into them
					// have a parent to write into.
					targetDir.mkdirs();
				}
				copyTestResource(file);
			}
		}
		return true;
	}
	
	private boolean copyFile(File sourcefile, String targetloc) {

		if (sourcefile == null || !sourcefile.exists())
			return false;
		InputStream inputStream = null;
		OutputStream outputStream = null;

		try {
			inputStream = new FileInputStream(sourcefile);
			outputStream = new FileOutputStream(targetloc);
			// create a buffer to hold file content
			byte[] buffer = new byte[1024];
			int count;
			// Copies in 1024-byte chunks until read returns -1 at end of file; the last chunk
			// writes only count bytes.
			while ((count = inputStream.read(buffer, 0, 1024)) != -1)
				outputStream.write(buffer, 0, count);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// close both streams, on failure too
			try {
				if (outputStream != null) outputStream.close();
				if (inputStream != null) inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
}
