/*
 * Turns numbered messages from the game engine into Android UI work and reports results back
 * through the native methods declared at the end. handleMessage dispatches on msg.what to one
 * private method per action; most read a small holder object from msg.obj. The actions are opening
 * URLs or apps, starting video activities, showing dialogs and posting notifications, plus an
 * embedded web view. The web view lives in the shared webView field: showWebView creates it, and
 * updateUrl, loadHtmlFromFile and callJsOnWebview do nothing until it exists. removeWebview
 * destroys it and clears the field again.
 */
package com.belrelix.cocos2dx;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.belrelix.main.MApplication;
import com.belrelix.main.MWebView;
import com.belrelix.photostorage.StorageRunnable;
import com.belrelix.video.VideoActivity;
import com.belrelix.video.VideoSplashActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import com.belrelix.lipaband.R;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Cocos2dxHandlerExt extends Handler implements ICocos2dxHandlerExt{
	
	/**
	 * Values of msg.what understood by handleMessage, from 3 to 18; the caller picks one and puts
	 * the matching holder type in msg.obj or the argument in msg.arg1.
	 */
	public static final int HANDLER_OPEN_URL = 3;
	public static final int HANDLER_OPEN_GALLERY= 4;
	public static final int HANDLER_SAVE_IMAGE_TO_LIBRARY= 5;
	public static final int HANDLER_CAN_OPEN_URL= 6;
	public static final int HANDLER_PLAY_VIDEO= 7;
	public static final int HANDLER_ONACTIVITY_RESULT= 8;
	public static final int HANDLER_SHOW_DIALOG= 9;
	public static final int HANDLER_SHOW_WEBVIEW= 10;
	public static final int HANDLER_UPDATE_URL= 11;
	public static final int HANDLER_REMOVE_WEBVIEW= 12;
	public static final int HANDLER_LOAD_HTML_FROMFILE= 13;
	public static final int HANDLER_CALL_JS_ON_WEBVIEW= 14;
	public static final int HANDLER_PRESENT_NOTIFICATION= 15;
	public static final int HANDLER_CANCEL_NOTIFICATION= 16;
	public static final int HANDLER_PLAY_VIDEO_SPLASH= 17;
	protected static final int HANDLER_CHANGE_RECT= 18;

	// ===========================================================
	// Fields
	// ===========================================================

	protected MWebView webView = null;
	
	/**
	 * Held weakly so a queued message does not keep the activity alive; every action calls get()
	 * without a check, so it relies on the activity still being reachable when the message is
	 * handled.
	 */
	private WeakReference<Cocos2dxActivityExt> mActivity;

	private int delayMillis = 0;
	
	public Cocos2dxHandlerExt(Cocos2dxActivityExt activity) {
		mActivity = new WeakReference<Cocos2dxActivityExt>(activity);
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void handleMessage(final Message msg) {
		// Codes without a case here, HANDLER_CAN_OPEN_URL among them, fall to default and are
		// dropped.
		switch (msg.what) {
		case Cocos2dxHandlerExt.HANDLER_OPEN_URL:
			openUrl(msg);
			break;
			
		case Cocos2dxHandlerExt.HANDLER_OPEN_GALLERY:
			openGallery();
			break;
			
		case Cocos2dxHandlerExt.HANDLER_SAVE_IMAGE_TO_LIBRARY:
			saveImageToLibrary(msg);
			break;
			
		case Cocos2dxHandlerExt.HANDLER_PLAY_VIDEO:
			playVideo(msg);
			break;
			
		case Cocos2dxHandlerExt.HANDLER_ONACTIVITY_RESULT:
			onActivityResult(msg);
			break;
			
		case Cocos2dxHandlerExt.HANDLER_SHOW_DIALOG:
			showDialog(msg);
			break;
			
		case Cocos2dxHandlerExt.HANDLER_SHOW_WEBVIEW:
			showWebView(msg);
			break;
			
		case Cocos2dxHandlerExt.HANDLER_UPDATE_URL:
			updateUrl(msg);
			break;
			
		case Cocos2dxHandlerExt.HANDLER_REMOVE_WEBVIEW:
			removeWebview();
			break;
			
		case Cocos2dxHandlerExt.HANDLER_LOAD_HTML_FROMFILE:
			loadHtmlFromFile(msg);
			break;
			
		case Cocos2dxHandlerExt.HANDLER_CALL_JS_ON_WEBVIEW:
			callJsOnWebview(msg);
			break;
			
		case Cocos2dxHandlerExt.HANDLER_PRESENT_NOTIFICATION:
			presentNotification(msg);
			break;
			
		case Cocos2dxHandlerExt.HANDLER_CANCEL_NOTIFICATION:
			cancelNotification(msg);
			break;
			
		case Cocos2dxHandlerExt.HANDLER_PLAY_VIDEO_SPLASH:
			playVideoSplash(msg);
			break;
			
		case Cocos2dxHandlerExt.HANDLER_CHANGE_RECT:
			changeRect(msg);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * The direction code travels in msg.arg1 and is handed unchanged to the native changeRect
	 * overload.
	 */
	private void changeRect(Message msg) {
		int directionCode = msg.arg1;
		changeRect(directionCode);
	}

	/**
	 * The fade animations are set right after startActivityForResult so they apply to this
	 * transition. The splash request code has no case in onActivityResult below.
	 */
	private void playVideoSplash(Message msg) {
        Intent i = new Intent();
        i.setClass(mActivity.get().getActivity(), VideoSplashActivity.class);
        mActivity.get().getActivity().startActivityForResult(i, VideoSplashActivity.REQUEST_VIDEO_SPLASH_FINISHED);
        mActivity.get().getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}

	/**
	 * Expects at least three strings in msg.obj: index 0 is the title, 1 the message and 2 the
	 * positive label, with an optional fourth string adding a negative button. The positive button
	 * reports 0 to dialogClick and the negative one reports 1. Example: OpenStringVariable("T",
	 * "M", "OK") shows a single button that calls dialogClick(0).
	 */
	private void showDialog(Message msg) {
		OpenStringVariable dialogMessage = (OpenStringVariable)msg.obj;
		AlertDialog.Builder adb = new AlertDialog.Builder(mActivity.get().getActivity());
		adb.setTitle(dialogMessage.strings.get(0))
			.setMessage(dialogMessage.strings.get(1))
			.setPositiveButton(dialogMessage.strings.get(2),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogClick(0);
			}
		});
		if(dialogMessage.strings.size()>3){
			adb.setNegativeButton(dialogMessage.strings.get(3), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialogClick(1);
				}
			});
		}
		AlertDialog ad = adb.create();
		ad.show();
	}
	
	/**
	 * Written on the handler's thread and read inside the UI-thread runnable of showWebView, so
	 * each show call must carry its own rectangle.
	 */
	private OpenRectangle webviewRectangle;

	/**
	 * Builds a new MWebView on the UI thread and keeps it in webView, positioned by the
	 * rectangle's x and y as left and top margins and sized by its width and height. Setting
	 * isNextActivityNative marks the web view as active for the activity.
	 */
	private void showWebView(Message msg) {
		webviewRectangle = (OpenRectangle) msg.obj;
		mActivity.get().getActivity().runOnUiThread(new Runnable() {
			@SuppressLint("SetJavaScriptEnabled")
			@Override
			public void run() {
				Cocos2dxActivityExt.isNextActivityNative = true;
		        webView = new MWebView(mActivity.get().getActivity());  
		        ((Cocos2dxActivity)mActivity.get().getActivity()).getFrameLayout().addView(webView);
		        // The cast works because addView has already given the view default FrameLayout
		        // layout params from its parent.
		        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
		        layoutParams.leftMargin = webviewRectangle.x; //设置左边距  
		        layoutParams.topMargin = webviewRectangle.y;//设置顶边距  
		        layoutParams.width=webviewRectangle.width;
		        layoutParams.height=webviewRectangle.height;
		        webView.setLayoutParams(layoutParams);
				webView.setScrollbarFadingEnabled(false);
		        	
		        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		        		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		        	}
					
					WebSettings settings = webView.getSettings();
					settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
					settings.setAppCacheEnabled(false);
					settings.setJavaScriptEnabled(true);
					settings.setUseWideViewPort(false);
					settings.setLoadWithOverviewMode(true);
					settings.setBuiltInZoomControls(false);
					settings.setLoadsImagesAutomatically(true);
					settings.setMediaPlaybackRequiresUserGesture(false);
		            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		            	// Remote WebView debugging only for debuggable builds
		            	ApplicationInfo info = MApplication.getContext().getApplicationInfo();
		            	if ( 0 != (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) ) {
		            		WebView.setWebContentsDebuggingEnabled(true);
						}
		            }
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						settings.setAllowFileAccessFromFileURLs(true);
						settings.setAllowUniversalAccessFromFileURLs(false);

					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
					}
					webView.setInitialScale(1);
					
					
					// URLs whose scheme is "lipa" are not loaded. The full URL and the native
					// pointer stored by loadHtmlFromFile go to callbackJS, and returning true
					// stops the navigation. Any other scheme returns false and loads normally.
					// Example: a link to lipa:x calls callbackJS("lipa:x", pointer).
					webView.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							
							Uri uri = Uri.parse(url);
							boolean result = false;
							if (uri.getScheme().equals("lipa")) {
								if (webView!=null) {
									Log.d("Cocos2dxHandlerExt", "callbackJS,webView.getPointer:"+webView.getPointer());
								}
								callbackJS(url,webView.getPointer());
								result = true;
							}
							return result;
						}

						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
							// Marks the activity once the page has finished loading, so it can
							// tell whether any HTML has loaded yet.
							mActivity.get().isHtmlLoaded = true;
						}
					});

			}
		});
	}
	
	/**
	 * Loads any URL into the current web view; it does nothing if showWebView has not run or
	 * removeWebview has cleared it.
	 */
	private void updateUrl(Message msg) {
		final OpenString os = (OpenString) msg.obj;
		mActivity.get().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (webView!=null) {
					webView.loadUrl(os.str);
				}
			}
		});
	}

	private void loadHtmlFromFile(Message msg) {
		final OpenWebview ow = (OpenWebview) msg.obj;
		mActivity.get().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxActivityExt.isNextActivityNative = true;
				if (webView!=null) {
					Log.d("Cocos2dxHandlerExt", "loadHtmlFromFile,webView.setPointer:"+ow.ptr);
					webView.setPointer(ow.ptr).loadUrl("file:///android_asset/"+ ow.str.str);
				}
			}
		});
	}

	/**
	 * Detaches and destroys the view, then clears the field so later web-view messages become
	 * no-ops. The isNextActivityNative flag is reset only when a view existed.
	 */
	private void removeWebview() {
		mActivity.get().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (webView!=null) {
					((Cocos2dxActivity)mActivity.get().getActivity()).getFrameLayout().removeView(webView);
					webView.destroy();
					Cocos2dxActivityExt.isNextActivityNative = false;
					webView = null;
				}
			}
		});
	}

	/**
	 * The JSON text is built on the handler's thread, before the post, and the page must define a
	 * global call function. Example: name "tap" with params {a=1} runs javascript:call("tap",
	 * {"a":"1"}).
	 */
	private void callJsOnWebview(Message msg) {
		final OpenJSBundle ojsb = (OpenJSBundle) msg.obj;
		final JSONObject json = new JSONObject(ojsb.params);
		mActivity.get().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (webView!=null) {
					
			        webView.loadUrl("javascript:" + String.format("call(%s, %s)", JSONObject.quote(ojsb.name), json.toString()));
				}
			}
		});
	}

	/**
	 * The request code arrives in msg.arg1. Only the video-finished code is passed on, reaching
	 * native code through onVideoFinished; every other code is ignored.
	 */
	private void onActivityResult(Message msg) {
		int requestCode = msg.arg1;
		Log.d("mD", "onActivityResult");
		switch (requestCode) {
		case VideoActivity.REQUEST_VIDEO_FINISHED:
			onVideoFinished();
			break;
			

		default:
			break;
		}
	}


	/**
	 * Posts a notification at once, showing alertBodyTitle and using the numeric userInfoFirst as
	 * its id, so a later present with the same id replaces it. The timing fields of
	 * OpenNotification are not read here. Tapping it starts this activity's class with
	 * EXTRA_FROM_NOTIFICATION set, over its parent back stack. Request code 0 with
	 * FLAG_UPDATE_CURRENT means each call reuses one PendingIntent and refreshes its extras.
	 */
	private void presentNotification(Message msg) {
		final OpenNotification on = (OpenNotification) msg.obj;
		final int notificationId = getNotificationId(on.userInfoFirst);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mActivity.get().getActivity())
		        .setSmallIcon(R.drawable.icon)
		        .setContentText(on.alertBodyTitle)
		        .setAutoCancel(true);
		        
				
		Intent resultIntent = new Intent(mActivity.get().getActivity(), mActivity.get().getActivity().getClass());
		resultIntent.putExtra(Cocos2dxActivityExt.EXTRA_FROM_NOTIFICATION, true);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(mActivity.get().getActivity());
		// Adds the back stack
		stackBuilder.addParentStack(mActivity.get().getActivity().getClass());
		// Adds the Intent to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		// Gets a PendingIntent containing the entire back stack
		PendingIntent resultPendingIntent =
		        stackBuilder.getPendingIntent(
		            0,
		            PendingIntent.FLAG_UPDATE_CURRENT
		        );

		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager =
		    (NotificationManager) mActivity.get().getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

		// Builds the notification and issues it.
		mNotificationManager.notify(notificationId, mBuilder.build());
	}

	/**
	 * Parses a decimal id, falling back to 0. Example: "42" gives 42, while "abc" or null make
	 * parseInt throw NumberFormatException and give 0, so all such notifications share id 0.
	 */
	private int getNotificationId(String userInfoFirst) {
		int notificationId = 0;
		try {
			notificationId = Integer.parseInt(userInfoFirst);
		} catch (NumberFormatException e) {
		}
		return notificationId;
	}

	/**
	 * Uses the same id mapping as presentNotification, so passing the same userInfoFirst cancels
	 * the matching notification.
	 */
	private void cancelNotification(Message msg) {
		final OpenNotification on = (OpenNotification) msg.obj;
		NotificationManager mNotificationManager =
			    (NotificationManager) mActivity.get().getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(getNotificationId(on.userInfoFirst));
	}

	/**
	 * The storing itself is done by StorageRunnable, which runs on the GL thread and receives the
	 * resource path and this handler.
	 */
	private void saveImageToLibrary(Message msg) {
		final OpenString resPath = (OpenString) msg.obj;
		((Cocos2dxActivity)mActivity.get().getActivity()).runOnGLThread(new StorageRunnable(resPath.str,this));
	}

	/**
	 * Passes the video name and the current effects volume as extras. Its request code is the one
	 * onActivityResult forwards as video finished.
	 */
	private void playVideo(Message msg) {
		OpenString name = (OpenString) msg.obj;
        Intent i = new Intent();
        i.setClass(mActivity.get().getActivity(), VideoActivity.class);
        i.putExtra("name", name.str);
        i.putExtra("volume", Cocos2dxHelper.getEffectsVolume());
        mActivity.get().getActivity().startActivityForResult(i, VideoActivity.REQUEST_VIDEO_FINISHED);
	}

	/**
	 * Chooses by prefix. A mailto: URL is split into recipient, subject, cc and body for an
	 * ACTION_SEND intent. An http or https URL is viewed with REORDER_TO_FRONT, and any exception
	 * from starting it is swallowed. Any other URL is resolved to the first activity that can view
	 * it, and that component is then started as a launcher entry in a new task; with no match
	 * nothing starts. Only the mailto branch sets the result true, and handleMessage discards it.
	 */
	private boolean openUrl(Message msg) {
		OpenString url = (OpenString)msg.obj;
		boolean willOpen = false;
		if (url.str.startsWith("mailto:")) {
			MailTo mt = MailTo.parse(url.str);
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
		    i.putExtra(android.content.Intent.EXTRA_SUBJECT, mt.getSubject());
		    i.putExtra(android.content.Intent.EXTRA_CC, new String[]{mt.getCc()});
		    i.putExtra(android.content.Intent.EXTRA_TEXT, mt.getBody());
			mActivity.get().getActivity().startActivity(i);
			willOpen = true;
		}else if (url.str.startsWith("http://") || url.str.startsWith("https://") ) {
			Intent intent = new Intent(Intent.ACTION_VIEW);  
			intent.setData(Uri.parse(url.str));	  
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			try {
				Cocos2dxActivityExt.isNextActivityNative = true;
				mActivity.get().getActivity().startActivity(intent);
			} catch (Exception e) {
				
			}
		}
		else {
			PackageManager packageManager = mActivity.get().getActivity().getPackageManager();

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.str));
			
			List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY); //关键函数，得到可以相应以上Intent的activity列表，因为可能有多个activity能够响应Intent。
		    if(list.size() > 0) {//list里有可能有多个activity,这里取第一个
				ResolveInfo resolveInfo = list.get(0);
				ActivityInfo activity = resolveInfo.activityInfo;
				ComponentName name=new ComponentName(activity.applicationInfo.packageName, activity.name); 	// 这里组装activity名字

				Intent in = new Intent(Intent.ACTION_MAIN);
				in.addCategory(Intent.CATEGORY_LAUNCHER);
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				in.setComponent(name);
				Cocos2dxActivityExt.isNextActivityNative = true;
				mActivity.get().getActivity().startActivity(in);
			}
		}
		return willOpen;
	}
	
	/**
	 * Opens the app behind the first activity that can view images, starting its launch intent
	 * rather than showing an image. It returns false when no app matches, and any exception from
	 * starting the intent also leaves the result false.
	 */
	private boolean openGallery() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType("image/*");
		PackageManager pm=mActivity.get().getActivity().getPackageManager();
		List<ResolveInfo> appList=pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (appList.isEmpty()) {
			return false;
		}
		ResolveInfo resolveInfo=appList.get(0);
		
		String packageName=resolveInfo.activityInfo.packageName;
		intent= mActivity.get().getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
		boolean willOpen = false;
	      try {
	    	  Cocos2dxActivityExt.isNextActivityNative = true;
	        mActivity.get().getActivity().startActivity(intent);
			willOpen = true;
	      }catch (ActivityNotFoundException ex) {

	      }catch (Exception e) {
	      }
		return willOpen;
	}
	
	/**
	 * Copies the varargs into a list in the same order; showDialog reads them by position.
	 */
	public static class OpenStringVariable {

		ArrayList<String> strings;


		public OpenStringVariable( String... values) {
			strings = new ArrayList<String>();
			for (String value : values) {
				strings.add(value);
			}
		}
	}
	
	public static class OpenString {

		public String str;


		public OpenString(String string) {
			str = string;
		}
	}
	/**
	 * Pairs an asset path with the native pointer that loadHtmlFromFile stores on the web view.
	 */
	public static class OpenWebview {

		OpenString str;
		long ptr;


		public OpenWebview(OpenString string, long pointer) {
			str = string;
			ptr = pointer;
		}
	}
	
	/**
	 * callJsOnWebview reads name as the event passed to the page's call function and params as its
	 * JSON object.
	 */
	public static class OpenJSBundle {
		public String name;
		long ptr;
		public Map<String, String> params;


			OpenJSBundle(String eventName, Map<String, String> params,long pointer) {
				name = eventName;
				this.params = params;
				ptr = pointer;
			}
	}
	

	public static class OpenVideo {
			public String url;
			public OpenRectangle rectangle;
			
			public OpenVideo(String url, OpenRectangle rect) {
				this.url = url;
				this.rectangle = rect;
			}
		}

	/**
	 * The two-argument constructor fills only the user-info fields; cancelNotification reads only
	 * userInfoFirst, while presentNotification also reads alertBodyTitle.
	 */
	public static class OpenNotification {
		public String alertBodyTitle;
		public String alertActionButtonTitle;
		public String userInfoFirst;
		public String userInfoSecond;
		public String dateStr;
		
		public boolean inParticualTime;
		int inDays = 0;
		int hour = 0;
		int minutes = 0;
		
		public OpenNotification(String userInfoFirst, String userInfoSecond) {
			this.userInfoFirst = userInfoFirst;
			this.userInfoSecond = userInfoSecond;
		}
		
		public OpenNotification(String alertBodyTitle, String alertActionButtonTitle, String userInfoFirst, String userInfoSecond, boolean inParticualTime, int inDays,int hour, int minites, String dateStr) {
			this.alertBodyTitle = alertBodyTitle;
			this.alertActionButtonTitle = alertActionButtonTitle;
			this.userInfoFirst = userInfoFirst;
			this.userInfoSecond = userInfoSecond;
			this.inParticualTime = inParticualTime;
			this.inDays = inDays;
			this.hour = hour;
			this.minutes = minites;
			this.dateStr = dateStr;
		}
	}

	/**
	 * Both results are passed straight on to the native callSuccess or callUnSuccess.
	 */
	@Override
	public void onEventSuccess() {
		callSuccess();
	}

	@Override
	public void onEventUnSuccess() {
		callUnSuccess();
	}
	
	@Override
	public void onVideoFinished() {
		videoFinished();
	}
	
	/**
	 * Returns true when the web view had history and stepped back, and false when there is no web
	 * view or nothing to go back to.
	 */
	@Override
	public boolean goBackInWebview() {
		if (webView!=null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}else {
			return false;
		}
	}

    /**
     * Values are applied directly as FrameLayout margins and size, so they are in pixels.
     */
    public static class OpenRectangle {
    	public int x;
        public int y;
        public int width;
        public int height;
        
        public OpenRectangle(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}
    }

    /**
     * Implemented in native code. callbackJS receives the pointer that loadHtmlFromFile gave to
     * the web view, so native code can match the callback to its page.
     */
    native void changeRect(int directionCode);
    native void callUnSuccess();
    native void videoFinished();
    native void dialogClick(int i);
    native void dialogOkClick();
    native void callbackJS(String url, long webviewPointer);
    native void callSuccess();

}
