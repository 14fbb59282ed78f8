/*
 * Copies a tree of bundled assets into the app's internal files directory on a background thread,
 * treating each plain file it meets as a zip archive to extract. doInBackground reads the "src"
 * and "dest" paths from the first Bundle, or uses a default pair, and hands them to copyAssets.
 * copyAssets recurses through asset subdirectories, creating each one under getFilesDir, and
 * passes leaf files to the inner Decompress class. Decompress reads through the shared
 * AssetManager field, which copyAssets assigns before any unzip runs. The listener receives true
 * from onPostExecute and false from onCancelled.
 */
package com.belrelix.util;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.belrelix.main.MApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LongAsyncTask extends AsyncTask<Bundle, Void, Void> {
	/**
	 * Stays null with the no-argument constructor, in which case both completion callbacks are
	 * skipped.
	 */
	LongAsyncTaskListener listener_ = null;
	public LongAsyncTask(){
	}
	public LongAsyncTask(LongAsyncTaskListener listener) {
		listener_ = listener;
	}
	private AssetManager am;
	@Override
	protected Void doInBackground(Bundle... params) {
		// A Bundle without a "src" or "dest" key yields null for that path, since Bundle.getString
		// returns null for missing keys.
		if (params.length == 0 || params[0] == null)
			return copyAssets("llHTML/more-games", "html/more-games");
		else
			return copyAssets(params[0].getString("src"), params[0].getString("dest"));
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (listener_!=null) listener_.onCompleted(true);
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (listener_!=null) listener_.onCompleted(false);
	}
	public Void copyAssets(String src, String dest) {
		String[] assets = null;    
		am = MApplication.getContext().getAssets();
		try {
			assets = am.list(src);
			for (String a : assets) {
				String[] litems = am.list(src+"/"+ a);
				// An asset path with no children is a file. For example,
				// "llHTML/more-games/pack.zip" lists as empty.
				if (litems.length == 0) {
					// a plain file is treated as a zip archive and extracted
					Decompress d = new Decompress(src+"/"+ a, MApplication.getContext().getFilesDir().getPath() + "/" + dest+"/");
					d.unzip();
					continue;
				} else {
					// Mirrors the asset directory under the files directory. For example, src
					// "llHTML/more-games" with a = "img" gives <files>/html/more-games/img.
					String fullPath = MApplication.getContext().getFilesDir().getPath() + "/" + dest+"/"+ a;
					File dir = new File(fullPath);
					if (!dir.exists()) {
						dir.mkdirs();
					}

					copyAssets(src + "/" + a, dest + "/" + a);
				}
			}
		} catch (IOException e) {
			// An IOException stops the rest of this level but is caught, so onPostExecute still
			// reports true.
			e.printStackTrace();
		}
		return null;
	}
	public class  Decompress{
		private String zip;
		private String loc;

		public Decompress(String zipFile, String location) {
			zip = zipFile;
			loc = location;

		}
		public void unzip() 
		{
			ZipInputStream zin = null;
			FileOutputStream fout = null;
			try  {
				InputStream is = am.open(zip);
				zin = new ZipInputStream(is);
				// Keeps the text from the last slash up to the first dot. For "a/b/pack.zip" that
				// is substring(3, 8) = "/pack", and entries are extracted into loc + "/pack/".
				String zipName = zip.substring(zip.lastIndexOf("/"), zip.indexOf("."));

				ZipEntry ze = null;
				while ((ze = zin.getNextEntry()) != null) {
					Log.v("Decompress", "Unzipping " + ze.getName());



					// Creates the entry's parent directories so the output stream can be opened; for a
					// directory entry ("img/") that is the directory itself, with nothing to write.
					dirExist(loc + zipName + "/" + ze.getName());
					if (ze.isDirectory()) {
						continue;
					}
					fout = new FileOutputStream(loc + zipName + "/" +  ze.getName());

					byte[] buffer = new byte[512*20];
					int c;
					while((c = zin.read(buffer)) > 0){
						fout.write(buffer, 0, c);
					}

					zin.closeEntry();
					fout.flush();
					fout.close();
				}

				zin.close();
			} 
			catch(Exception e) 
			{
				// Any failure stops the remaining entries of this archive and is only logged.
				Log.e("Decompress", "unzip", e);
			}
			finally
			{
				try {
					if (fout != null) fout.close();
					if (zin != null) zin.close();
				} catch (IOException e) {
				}
			}
		}
		/**
		 * Drops the last path segment. For example, ".../pack/img/a.png" becomes ".../pack/img",
		 * and a directory entry ".../pack/img/" also gives ".../pack/img".
		 */
		private void dirExist(String path) {
			String s = path.substring(0, path.lastIndexOf("/"));
			File f = new File(s);
			if(!f.isDirectory()) {
				f.mkdirs();
			}
		}
	}
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}
