package com.renmevex.config.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigUtils {
	
	/**
	 * Returns null when the config entry is missing or empty, or its text is not valid JSON.
	 * Otherwise returns a filled ConfigInfo, with defaults for absent keys.
	 */
	public static ConfigInfo getConfigInfo(Context context){
		ConfigInfo info = new ConfigInfo();
		String configText = getConfigToApk(context, "config");
		try {
			if (!TextUtils.isEmpty(configText)) {
				JSONObject configJsonObject = new JSONObject(configText);
				if (configJsonObject.has("brand")) {
					info.setBrand(configJsonObject.getString("brand"));
				} else {
					info.setBrand("");
				}
				if (configJsonObject.has("wsUrl")) {
					info.setWsUrl(configJsonObject.getString("wsUrl"));
				} else {
					info.setWsUrl("");
				}
				if (configJsonObject.has("installType")) {
					// A key present with the wrong type throws JSONException, which turns the
					// whole result into null, not just this field.
					info.setInstallType(configJsonObject.getInt("installType"));
				} else {
					info.setInstallType(0);
				}
				if (configJsonObject.has("isInvisibleDialog")) {
					info.setInvisibleDialog(configJsonObject.getBoolean("isInvisibleDialog"));
				} else {
					info.setInvisibleDialog(false);
				}
				if (configJsonObject.has("isShowQrcodeDialog")) {
					info.setShowQrcodeDialog(configJsonObject.getBoolean("isShowQrcodeDialog"));
				} else {
					info.setShowQrcodeDialog(false);
				}
				if (configJsonObject.has("gameInfo")) {
					info.setGameInfo(configJsonObject.getString("gameInfo"));
				}else{
					info.setShowQrcodeDialog(false);
				}
				return info;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	 /**
	  * Scans the app's own APK as a zip. Uses the first entry whose name starts with
	  * META-INF/<configName>, so a longer name with that prefix also matches. Returns null if
	  * nothing matches or the APK can't be opened.
	  */
	 private static String getConfigToApk(Context context, String configName) {  
		 String result = null;
    	ApplicationInfo appinfo = context.getApplicationInfo();  
        String sourceDir = appinfo.sourceDir;   
        String fileName = "META-INF/"+configName;
        ZipFile zipfile = null;  
        InputStream input = null;  
        ZipEntry zipentry = null;  
        Enumeration<?> entries;
		try {
			zipfile = new ZipFile(sourceDir);
			entries = zipfile.entries();  
			 while(entries.hasMoreElements()) {  
					zipentry = (ZipEntry)entries.nextElement();  
					String name = zipentry.getName();  
					if(name.startsWith(fileName)) {  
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
       
        if (input==null) {
        	return null;
		}
        
       
		result = readInputStream(input);
		try {
			// Closing the zip also closes the entry stream.
			zipfile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			String desKey = Secret.createKey();// 创建秘钥
			// 用秘钥解密msg
			String msgStrDecode = Secret.DESDecrypt(result, desKey);
			return msgStrDecode;
		} catch (Exception e) {
			
			e.printStackTrace();
		}
        // 解密失败时返回未解密的原文
        return result;  
  }  
	/**
	 * Returns 0 if the package lookup fails.
	 */
	private static int getAppVersionCode(Context context) {  
        int versionCode = 0;  
        PackageManager pm = context.getPackageManager();  
        try {  
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);  
            versionCode = packageInfo.versionCode;  
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        }  
        return versionCode;  
    }
	/**
	 * Lines are joined without separators, so line breaks are lost. A read error returns whatever
	 * was read so far.
	 */
	private static String readInputStream(InputStream is) {  
		  StringBuffer json = new StringBuffer();  
		  try {  
		   InputStreamReader reader = new InputStreamReader(is,"utf-8");  
		   BufferedReader bufReader = new BufferedReader(reader);  
		   String temp = null;  
		   while((temp=bufReader.readLine())!=null) {  
		    json.append(temp);  
		   }  
		  } catch (IOException e) {  
		   e.printStackTrace();  
		  }  
		  return json.toString();  
		 } 
}
