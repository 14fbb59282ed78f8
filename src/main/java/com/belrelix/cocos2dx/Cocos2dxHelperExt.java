/*
 * Exposes static entry points that forward device, dialog, web view, media, notification, file and
 * keyboard requests to one listener registered through init, plus a few helpers that read Android
 * state directly. Each forwarding method dereferences the shared static listener, so init must run
 * before any of them. The direct helpers use the application context from MApplication to query
 * the package manager, read preferences belonging to another installed package, clear this app's
 * preferences file and convert pixel sizes. Camera and library views skip the listener and go
 * through the CameraManager singleton instead.
 */
package com.belrelix.cocos2dx;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.belrelix.camera.CameraManager;
import com.belrelix.main.MApplication;

import java.util.List;
import java.util.Map;

public class Cocos2dxHelperExt {

/**
 * The one listener behind every forwarding method below; it is null until init runs, and each
 * later init call replaces it for all callers.
 */
private static Cocos2dxHelperListenerExt sCocos2dxHelperListenerExt;

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	public static interface Cocos2dxHelperListenerExt {
		/**
		 * The host implements this contract, and the static wrappers below pass their arguments to
		 * it unchanged, returning whatever it returns.
		 */
		public void showDialog(final String pTitle, final String pMessage,
				final String buttonMsg, final String buttonMsg2);

        public double getInches();
        public void showDialog(final String pTitle, final String pMessage, final String pPositiveButton);
        public void saveImageToLibrary(final String filename);
        public void playVideo(final String filename);
		public void displayWebview(int x, int y, int w, int h);
		public void updateUrl(final String filename);
		public void loadHtmlFromFile(final String filename, final long jsCallBackFuncId);
		public void removeWebview();
		public void callJsOnWebview(String methodName,Map<String, String> args ,final long jsCallBackFuncId);
        public boolean openUrl(final String url);
        public boolean openGallery();
        public boolean copyAssets(final String src, final String dest);
        public boolean replaceInFile(final String file, final Map<String, String> map);
        public void setKeyboardType(int t);
		public void initVersionNumberDisplay();
		public void initMemoryDisplay();
		public void initFlagsDisplay();
		public void showSplash(boolean animated, float delay, float duration, float fadeout);
		public void hideSplash(boolean animated, float duration);
		public void showProgressWheel(boolean small);
		public void hideProgressWheel();
		public String initLanguageDisplay();
		public boolean isLanguageOn();
		void showCameraView(final String provider,final int height);
		void showLibraryView();
		public boolean hasCamera();
        //local notification
        public void presentLocalNotification(final String alertBodyTitle, final String alertActionButtonTitle, final String userInfoFirst, final String userInfoSecond, final boolean inParticularTime, final int inDays, final int hour, final int minutes, final String dateStr);
        public void cancelLocalNotification(final String key, final String value);
        public boolean startRecording(float fmaxLength);
        public void stopRecording();
        public float getVolume();
        public void setVolume(float volume);
        
        public int playRecord(int id);
        public void stopRecord(int id);
        public boolean deleteRecord(int id);
        
        public String getVersionName();
        public void closeKeyboard();
        public void replaceFile(final String srcFile, final String destFile);
        public void shareFile(final String authority, final String type,final String sharedFileName, final String shareTitle);
        public boolean isNetworkConnected();
        public void isMuteHWButton();
        public int getAndroidVersion();
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public static void init(final Context pContext, final Cocos2dxHelperListenerExt pCocos2dxHelperListenerExt ) {
        // The context argument is not stored; only the listener is kept.
        sCocos2dxHelperListenerExt = pCocos2dxHelperListenerExt;
	}

	public static double getInches() {
		return sCocos2dxHelperListenerExt.getInches();
	}

	public static void showDialog(final String pTitle, final String pMessage, final String pButton1, final String pButton2) {
		sCocos2dxHelperListenerExt.showDialog(pTitle, pMessage, pButton1, pButton2);
	}
	public static void showDialog(final String pTitle, final String pMessage, final String pPositiveButton) {
        sCocos2dxHelperListenerExt.showDialog(pTitle, pMessage, pPositiveButton);
	}
	public static void saveImageToLibrary(final String filename) {
	    sCocos2dxHelperListenerExt.saveImageToLibrary(filename);
	}

	public static void playVideo(String filename) {
		sCocos2dxHelperListenerExt.playVideo(filename);
	}

	public static void displayWebview(int x, int y, int w, int h) {
		sCocos2dxHelperListenerExt.displayWebview(x, y, w, h);
	}
	public static void updateUrl(String url) {sCocos2dxHelperListenerExt.updateUrl(url);}
	public static void loadHtmlFromFile(String file,long jsCallBackFuncId){sCocos2dxHelperListenerExt.loadHtmlFromFile(file,jsCallBackFuncId);}

	public static void removeWebview() {
		sCocos2dxHelperListenerExt.removeWebview();
	}

	public static void callJsOnWebview(String methodName,Map<String, String> t,final long jsCallBackFuncId){sCocos2dxHelperListenerExt.callJsOnWebview(methodName, t, jsCallBackFuncId);}

    public static boolean openUrl(final String url) {
    	if (url.startsWith("gallery")) { return sCocos2dxHelperListenerExt.openGallery(); }
        return sCocos2dxHelperListenerExt.openUrl(url);
    }

    public static boolean canOpenUrl(final String pUrl)
    {
        // Builds a VIEW intent for the parsed URI and asks the package manager which activities
        // accept it under MATCH_DEFAULT_ONLY. The result is true when at least one activity
        // matches, and nothing is launched.
        PackageManager pm = MApplication.getContext().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pUrl));
        
        List<ResolveInfo> list = pm.queryIntentActivities (intent, PackageManager.MATCH_DEFAULT_ONLY);
        
        return list.size() > 0;
    }

	public static String getManufacturer() {
		// Reads Build.MANUFACTURER directly rather than through the listener, so it also works
		// before init.
		return Build.MANUFACTURER;
	}

	/**
	 * Opens another installed package's context by name and reads a string from its private
	 * preferences file (mode 0). The result is an empty string when the package is not found, the
	 * preferences are null or the key is absent.
	 */
	public static String getValueForKey(String key, String packageName, String prefs) {
		SharedPreferences settings = null;
		String val = "";

		try {
			Context c = MApplication.getContext().createPackageContext(packageName, 0);
			settings = c.getSharedPreferences(prefs, 0);
		}
		catch (PackageManager.NameNotFoundException e) {
			return val;
		}

		if (settings == null)
   		 	return val;
   		else {
   			val = settings.getString(key, "");
			return val;
		}
	}

    public static void setKeyboardType(int t)
    {
        Log.d("LLib","set keyboard type: "+t);
        sCocos2dxHelperListenerExt.setKeyboardType(t);
    }

	public static boolean removeUserDefault() {
		// Removes every entry in this app's "Cocos2dxPrefsFile" preferences at once. The
		// synchronous commit returns whether the change reached storage.
		SharedPreferences settings = MApplication.getContext().getSharedPreferences("Cocos2dxPrefsFile", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		return editor.commit();
	}


	public static boolean copyAssets(final String src, final String des) {
	    return sCocos2dxHelperListenerExt.copyAssets(src, des);

	}

	public static boolean replaceInFile(final String src, final Map<String,String> t) {
	    return sCocos2dxHelperListenerExt.replaceInFile(src, t);
	}

	// reads a debug flag from the shared preferences of the debug companion app
	public static boolean getFlagByNumber(int number) {
		final String packageName = "com.belrelix.lipadebug";
		final String prefName = "lipa-debug";
		final String maskString = "flag";
		SharedPreferences settings = null;
		boolean flag = false;

		try {
			Context c = MApplication.getContext().createPackageContext(packageName, 0);
			settings = c.getSharedPreferences(prefName, 0);
		}
		catch (PackageManager.NameNotFoundException e) {
			return flag;
		}

		if (settings == null)
   		 	return flag;

 	  	else {
 	  		// Every branch reads the key "flag" followed by the number, so 3 reads "flag3" and 12
 	  		// reads "flag12". The default branch therefore gives the same result as the listed
 	  		// cases. A missing key or a missing package yields false.
 	  		switch (number) {
				case 1:
					flag = settings.getBoolean(maskString + 1, false); break;
				case 2:
					flag = settings.getBoolean(maskString + 2, false); break;
				case 3:
					flag = settings.getBoolean(maskString + 3, false); break;
				case 4:
					flag = settings.getBoolean(maskString + 4, false); break;
				case 5:
					flag = settings.getBoolean(maskString + 5, false); break;
				case 6:
					flag = settings.getBoolean(maskString + 6, false); break;
				case 7:
					flag = settings.getBoolean(maskString + 7, false); break;
				case 8:
					flag = settings.getBoolean(maskString + 8, false); break;
				default:
					flag = settings.getBoolean(maskString + number, false);
			}

			return flag;

		}
	}

	/**
	 * Reads the boolean "testEnv" from the same companion preferences as getFlagByNumber. When the
	 * package is missing, the stack trace is logged instead of returning early, and the null
	 * settings then make the result false.
	 */
	public static boolean getTestEnvEnabled() {
		final String packageName = "com.belrelix.lipadebug";
		final String prefName = "lipa-debug";
		final String maskString = "testEnv";

		SharedPreferences settings = null;
		boolean flag = false;

		try {
			Context c = MApplication.getContext().createPackageContext(packageName, 0);
			settings = c.getSharedPreferences(prefName, 0);
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (settings == null)
			return flag;
		else
			flag = settings.getBoolean(maskString, false);
			return flag;
	}

	//version number display
	public static void initVersionNumberDisplay() {
		sCocos2dxHelperListenerExt.initVersionNumberDisplay();
	}
	public static void initMemoryDisplay() {
		sCocos2dxHelperListenerExt.initMemoryDisplay();
	}
	public static void initFlagsDisplay() {
		sCocos2dxHelperListenerExt.initFlagsDisplay();
	}

	public static void showSplash(boolean animated, float delay, float duration, float fadeout) {
		sCocos2dxHelperListenerExt.showSplash(animated, delay, duration, fadeout);
	}

	public static void hideSplash(boolean animated, float duration) {
		sCocos2dxHelperListenerExt.hideSplash(animated, duration);
	}

	public static void showProgressWheel(boolean small) {
		sCocos2dxHelperListenerExt.showProgressWheel(small);
	}

	public static void hideProgressWheel() {
		sCocos2dxHelperListenerExt.hideProgressWheel();
	}

	public static String initLanguageDisplay(){
		return sCocos2dxHelperListenerExt.initLanguageDisplay();
	}
	public static boolean isLanguageOn(){
		return sCocos2dxHelperListenerExt.isLanguageOn();
	}

	public static void showCameraView(final String provider,final int height)
	{
		Log.d("cocos", "provider: "+provider+" height: "+height);
		// Goes to the CameraManager singleton rather than the listener, as showLibraryView does
		// too.
		CameraManager.getInstance().showCameraView(provider,height);
	}

	public static void showLibraryView(){
		CameraManager.getInstance().showLibraryView();
	}

	public static boolean hasCamera() {
		return sCocos2dxHelperListenerExt.hasCamera();
	}

	public static float dpFromPx(final int px) {
		Resources r = MApplication.getContext().getResources();
		
		// densityDpi / 160 is the density factor. For example, 480 dpi gives 3.0, so 300 px
		// becomes 100 dp, and 240 dpi gives 1.5, which the float division keeps exact.
		return px / (r.getDisplayMetrics().densityDpi / 160.0F);
	}

    // scales px by the screen size relative to a 1366x768 reference resolution
    public static float dpByScale(final int px) {
        DisplayMetrics dm = MApplication.getContext().getResources().getDisplayMetrics();

        // The larger of the two axis ratios wins. A 1920x1080 screen gives 1.4056 and 1.40625, so
        // 100 px becomes 140.625. The same screen held as 1080x1920 gives 0.79 and 2.5, so 100 px
        // becomes 250, because the width is always compared with 1366 whatever the orientation.
        double scaleX = dm.widthPixels/1366.0;
        double scaleY = dm.heightPixels/768.0;
        double s = Math.max(scaleX, scaleY);
        return (float) (px * s);
    }

	// local notification
    public static void presentLocalNotification(final String alertBodyTitle, final String alertActionButtonTitle, final String userInfoFirst, final String userInfoSecond, final boolean inParticularTime, final int inDays, final int hour, final int minutes, final String dateStr) {
    	// All nine scheduling arguments, including inParticularTime, inDays, hour, minutes and
    	// dateStr, are passed through unchanged; how they combine is left to the listener.
    	sCocos2dxHelperListenerExt.presentLocalNotification(alertBodyTitle, alertActionButtonTitle, userInfoFirst, userInfoSecond, inParticularTime, inDays, hour, minutes, dateStr);
    }
    
    public static void cancelLocalNotification(final String key, final String value) {
    	// The key and value pair is passed through unchanged for the listener to pick which
    	// notification to cancel.
    	sCocos2dxHelperListenerExt.cancelLocalNotification(key, value);
    }
    
	public static String getVersionName() {
		return sCocos2dxHelperListenerExt.getVersionName();
	}
	public static void closeKeyboard() {
		sCocos2dxHelperListenerExt.closeKeyboard();
	}

	public static void replaceFile(String srcFile, final String destFile) {
		sCocos2dxHelperListenerExt.replaceFile(srcFile, destFile);
	}
	
	public static void shareFile(String authority, String type,
			final String sharedFileName, final String shareTitle) {
		sCocos2dxHelperListenerExt.shareFile(authority, type, sharedFileName, shareTitle);
	}
	
	public static boolean isNetworkConnected(){
		return sCocos2dxHelperListenerExt.isNetworkConnected();
	}

    public static void isMuteHWButton(){
        sCocos2dxHelperListenerExt.isMuteHWButton();
    }
    
    public static int getAndroidVersion() {
        return sCocos2dxHelperListenerExt.getAndroidVersion();
    }
}
