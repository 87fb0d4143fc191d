/*
 * Downloads a file over HTTP into a directory and extracts a zip archive into a directory.
 * Failures each method catches are reported as a Message with what 3 and a localized text sent to
 * CommonDialog.refreshLoadDialogHandler; neither method returns a result. Every extracted entry is
 * resolved through entryFile, which rejects names whose canonical path leads outside the output
 * directory.
 */
package com.calnotix.ocr.utils;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.calnotix.ocr.R;
import com.calnotix.ocr.common.fileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
	public final static String TAG = "ZIP";
	
	
	/**
	 * Saves the download under the last path segment of zipUrl, replacing any file of that name,
	 * and copies it in 4 KB chunks.
	 */
	public static void downloadZipFile_Http(String zipUrl, String path, Context context) {
		fileUtil.tryCreateDir(path);		
		int currentlen =0;
		byte[] bytes = new byte[4096]; 
		try{
			URL url = new URL(zipUrl);		
			 URLConnection  conn = url.openConnection();  
			 InputStream is = conn.getInputStream();
			 conn.getContentLength();			 
			 File file = new File(path,getNameFromUrl(zipUrl));
			 if(file.exists()){
				 file.delete();
			 }
			 FileOutputStream fos = new FileOutputStream(file);			 
			 while((currentlen=is.read(bytes)) !=-1){
				 fos.write(bytes,0,currentlen);
			 }
			 fos.flush();
			 fos.close();
			 is.close();
			
		}catch (IOException e) {
			Log.e("downloadZipFile", e.toString());
			Message msg = Message.obtain();
			msg.what = 3;
			msg.obj = context.getResources().getString(R.string.dialog_tip27);
			// An IOException is reported to the dialog handler rather than thrown, so callers must
			// watch that handler to learn of failure.
			CommonDialog.refreshLoadDialogHandler.sendMessage(msg);
		}
	    	   
	}
	
	private static String getNameFromUrl(String url){ 
		// The name is everything after the last "/": "a/b/c.zip" gives "c.zip", and a URL with no
		// slash is kept whole.
		return url.substring(url.lastIndexOf("/")+1); 
	} 

	/**
	 * Resolves an entry name under the output directory and throws when its canonical path leaves
	 * it. For example, "../x" is rejected. The added separator in prefix stops a sibling such as
	 * "/out2/x" from passing for base "/out".
	 */
	private static File entryFile(String outPathString, String szName) throws IOException {
		String basePath = new File(outPathString + File.separator).getCanonicalPath();
		File target = new File(outPathString + File.separator + szName);
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("Entry is outside of the target dir: " + szName);
		}
		return target;
	}

	//将下载好的zip解压到指定文件夹
	public static void UnZipFolder(String zipFileString, String outPathString, Context context) {
		try (ZipInputStream inZip = new ZipInputStream(
					new FileInputStream(zipFileString))) {
			ZipEntry zipEntry;
			String szName = "";
			while ((zipEntry = inZip.getNextEntry()) != null) {
				szName = zipEntry.getName();
				if (zipEntry.isDirectory()) {
					// get the folder name
					szName = szName.substring(0, szName.length() - 1);
					File folder = entryFile(outPathString, szName);
					folder.mkdirs();
				} else {
					Log.e(TAG, outPathString + File.separator + szName);
					File file = entryFile(outPathString, szName);
					if (!file.exists()) {
						Log.e(TAG, "Create the file:" + outPathString + File.separator + szName);
						// Parent folders are created because a file entry can come before its
						// directory entry, or with none at all.
						file.getParentFile().mkdirs();
						file.createNewFile();
					}
					// get the output stream of the file
					try (FileOutputStream out = new FileOutputStream(file)) {
						int len;
						byte[] buffer = new byte[1024];
						// read (len) bytes into buffer
						while ((len = inZip.read(buffer)) != -1) {
							// write (len) byte from buffer at the position 0
							out.write(buffer, 0, len);
							out.flush();
						}
					}
				}
			}

		} catch (Exception e) {
			// Any failure, including a rejected entry, stops extraction at that point; entries
			// already written are left in place.
			e.printStackTrace();
			Message msg = Message.obtain();
			msg.what = 3;
			msg.obj = context.getResources().getString(R.string.dialog_tip26);
			CommonDialog.refreshLoadDialogHandler.sendMessage(msg);
		}
	}
}
