/*
 * Streams each zip entry to the path made by appending the entry name to location, so "/data/x/"
 * plus "a/b.txt" gives "/data/x/a/b.txt" only when location ends with a separator. Any exception
 * stops the unpacking, is logged, and gives false, leaving the files already written in place.
 */
package com.zalvovan.sknightsjp;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip archive into a directory, creating the folders its entries name.
 */
class Decompress
{
	private String zipFile;
	private String location;

	public Decompress(String zipFile, String location)
	{
		this.zipFile = zipFile;
		this.location = location;
	}

	public boolean unzip()
	{
		try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile)))
		{
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null)
			{
				File target = new File(location + entry.getName());
				if (entry.isDirectory())
				{
					target.mkdirs();
					continue;
				}
				// Parent folders are made here too, since an archive need not list a directory
				// entry before the files in it.
				target.getParentFile().mkdirs();
				try (FileOutputStream out = new FileOutputStream(target))
				{
					int read;
					while ((read = zin.read(buffer)) != -1)
					{
						out.write(buffer, 0, read);
					}
				}
			}
			return true;
		}
		catch (Exception e)
		{
			Log.e("Decompress", "unzip", e);
			return false;
		}
	}
}
