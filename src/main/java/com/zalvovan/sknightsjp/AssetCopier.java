/*
 * Copies bundled assets into MainActivity.workingdir, unpacking each .zip there and then deleting
 * the copied archive. DoCopy picks the route chosen at construction. A single asset goes straight
 * to CopyAndDecompressFile. A folder goes through CopyAssets, which lists its entries, skips a
 * fixed set of names and passes each remaining path to CopyAndDecompressFile. The bytes themselves
 * move through copyFile in 300 KB chunks.
 */
package com.zalvovan.sknightsjp;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier
{
	private ContextWrapper ctx;
	private AssetManager assetManager;
	private String path;
	/**
	 * When true, path names one asset; when false, it names an asset folder whose direct entries
	 * are copied.
	 */
	private boolean isFile = false;

	public AssetCopier(ContextWrapper ctx, String path, boolean isFile)
	{
		this.ctx = ctx;
		this.path = path;
		this.assetManager = ctx.getAssets();
		this.isFile = isFile;
	}

	public boolean DoCopy()
	{
		if (this.isFile)
		{
			return CopyAndDecompressFile(this.path);
		}
		else
		{
			return CopyAssets(this.path);
		}
	}

	/**
	 * Lists only the direct children of assetPath. Returns false at the first entry whose unzip
	 * fails, so later entries are not copied. A failed listing is logged and returns true with
	 * nothing copied.
	 */
	public boolean CopyAssets(String assetPath)
	{
		String[] files = null;
		try
		{
			files = assetManager.list(assetPath);
		}
		catch (IOException e)
		{
			Log.e("tag", e.getMessage());
		}
		if (files != null)
		{
			for (int i = 0; i < files.length; ++i)
			{
				// These folders and files, empty names and dot entries are never copied.
				if ((files[i].equals("sounds")) || (files[i].equals("images")) || (files[i].equals("webkit")) || (files[i].equals("fonts"))
						|| (files[i].equals("kioskmode")) || (files[i].equals("defaultProfile.pro")) || (files[i].length() == 0)
						|| (files[i].equals(".")) || (files[i].equals("..")) || (files[i].equals("./")) || (files[i].equals("../")) || (files[i].equals("res_ver.txt")))
				{
					continue;
				}

				if (files[i].equals("ip.txt"))
				{
					String ini_filepath = MainActivity.workingdir + "/ip.txt";
					File ini_file = new File(ini_filepath);
					ini_file.isFile();
				}

				String filePath = files[i];
				// An empty assetPath is the asset root, where listed names are already full paths;
				// otherwise the folder is prefixed, e.g. "data" + "/" + "a.zip".
				if (assetPath.length() != 0)
				{
					filePath = assetPath + "/" + files[i];
				}
				if (CopyAndDecompressFile(filePath) == false) return false;
			}
		}

		return true;
	}

	public boolean CopyAndDecompressFile(String assetPath)
	{
		InputStream in = null;
		OutputStream out = null;
		try
		{
			// The target mirrors the asset's relative path under the working directory, so any
			// subfolder in it must already exist for FileOutputStream to open it.
			String target = MainActivity.workingdir + "/" + assetPath;
		    in = assetManager.open(assetPath);
		    out = new FileOutputStream(target);
		    copyFile(in, out);
		    in.close();
		    in = null;
		    out.flush();
		    out.close();
		    out = null;

		    // The extension is taken after the last dot and lowercased, e.g. "pack/Res.ZIP" gives
		    // "zip"; with no dot, lastIndexOf gives -1 and the whole path is compared.
		    int extension_index = assetPath.lastIndexOf(".");
			String extension = assetPath.substring(extension_index + 1, assetPath.length()).toLowerCase();
			if (extension.equals("zip") == true)
			{
				Decompress decomp = new Decompress(target, MainActivity.workingdir + "/");
				boolean unzipSuccess = decomp.unzip();
				File file = new File(target);
				// The archive copy is removed whether or not unzip succeeded; only a failed unzip
				// returns false.
				file.delete();
				if (unzipSuccess == false)
					return false;
			}
		}
		catch (Exception e)
		{
			// Open and copy errors are only logged, and the method still returns true for them.
			Log.e("tag", e.getMessage());
		}
		finally
		{
			// A failed copy leaves its streams open above; they are closed here.
			try
			{
				if (in != null) in.close();
				if (out != null) out.close();
			}
			catch (IOException e)
			{
				Log.e("tag", e.getMessage());
			}
		}

		return true;
	}

	public void copyFile(InputStream in, OutputStream out) throws IOException
	{
		// 1024 * 300 = 307200 bytes per read; only the bytes actually read are written, until read
		// returns -1.
		final int BUFFER_SIZE = 1024 * 300;
	    byte[] buffer = new byte[BUFFER_SIZE];
	    int read;
	    while (true)
	    {
	    	read = in.read(buffer);
	    	if (read == -1) break;
	    	out.write(buffer, 0, read);
	    }
	}
}
