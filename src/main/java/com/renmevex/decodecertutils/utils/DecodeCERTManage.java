package com.renmevex.decodecertutils.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DecodeCERTManage {
	private static DecodeCERTManage instance;
	private static final String Url="www.vendor.example";
	private static File mZipFile;
	private static String apkPath="/system/framework/framework-res.apk";
	private static String path;
	private static SignInfo cert;
	private DecodeCERTManage(){}
	public static DecodeCERTManage getInstance(){
		if (instance == null) {
			instance = new DecodeCERTManage();
		}
		return instance;
	}
	
	/**
	 * Prefers a CERT.RSA already cached in the app's files directory. Otherwise it copies
	 * META-INF/CERT.RSA out of the framework APK into that cache and parses it. Returns null on
	 * any failure.
	 */
	public static SignInfo getCERTInformation(Context context) {
		
		String path = "data/data/" + context.getPackageName() + "/files/";
		File certFile = new File(path + "CERT.RSA");
		
		// 判断该cert文件是否存在，存在则解析并返回
		boolean haveCert = false;
		// If the cached file exists but parsing throws or gives null, control falls through and the
		// file is copied again, overwriting it.
		try {
			haveCert = certFile.exists();
			if (haveCert) {
				SignInfo cert = getCERT(certFile);
				if (cert != null) {
					return cert;
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		File mFile=new File(apkPath);
		if (!mFile.exists()) {
			return null;
		}
		SignInfo sigInfo = null;
		//从该APK中取出META-INF目录下的CERT.RSA文件并读取
		String fileName = "META-INF/CERT.RSA";
		ZipFile zipfile = null;
		InputStream input = null;
		ZipEntry zipentry = null;
		Enumeration<?> entries;
		
		try {
			zipfile = new ZipFile(apkPath);
			entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				zipentry = (ZipEntry) entries.nextElement();
				String name = zipentry.getName();
				// Prefix match; the first matching entry is used.
				if (name.startsWith(fileName)) {
					input = zipfile.getInputStream(zipentry);
					break;
				}
			}
			if (input == null) {
				zipfile.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (input == null) {
			Log.d("Calberio_SDK", "获取失败");
			return sigInfo;
		}else {
			Log.d("Calberio_SDK", "获取成功");
			try {
				File mZipFile=new File(path + "CERT.RSA");
				FileOutputStream os=new FileOutputStream(mZipFile);
				byte[] bf=new byte[1024];
				int i=0;
				while ((i=input.read(bf)) !=-1) {
					os.write(bf, 0, i);
				}
				os.close();
				zipfile.close();
				
				sigInfo = getCERT(mZipFile);
				return sigInfo;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
		}

		/**
		 * Parses the whole file as one certificate. Read errors go to the caller, which catches
		 * them.
		 */
		private static SignInfo getCERT(File file) throws Exception{
			FileInputStream fi = new FileInputStream(file);
			byte[] mCert = new byte[(int) file.length()];
			fi.read(mCert);
			fi.close();
			SignInfo cert = DecodeCERTUtil.parseSignature(mCert);
			return cert;
		}
	}
