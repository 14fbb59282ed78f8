/*
 * Implements Cocos2dxHelperExt.Cocos2dxHelperListenerExt for a Cocos2dxActivity that it holds in
 * _activity rather than extends. create() must run first. It stores the activity, registers this
 * object with Cocos2dxHelperExt, builds the handlers and the camera and audio managers that later
 * calls rely on, and registers the volume receiver that onDestroy() unregisters. Most bridge
 * methods only pack their arguments into a Message and queue it on mHandler. Others call the
 * managers directly or post view work through runOnUiThread. The version, memory, flags and
 * language overlays share one debug layout and are switched on by another package's shared
 * preferences.
 */
package com.belrelix.cocos2dx;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.belrelix.audiorecord.AudioRecordHandler;
import com.belrelix.audiorecord.AudioRecordManager;
import com.belrelix.camera.CameraHandler;
import com.belrelix.camera.CameraManager;
import com.belrelix.main.MApplication;
import com.belrelix.util.VolumeChecker;
import com.belrelix.video.VideoActivity;
import com.belrelix.video.VideoSplashActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import com.belrelix.lipaband.R;

public class Cocos2dxActivityExt implements Cocos2dxHelperExt.Cocos2dxHelperListenerExt {
    public static final String EXTRA_FROM_NOTIFICATION = "extra_notification";

    /**
     * Receives the messages queued by most bridge methods below, and onBackPressed calls
     * goBackInWebview on it directly. It is created in create(), so any call made before that
     * dereferences null.
     */
    private Cocos2dxHandlerExt mHandler;
    /**
     * Built in create() and handed to CameraManager.initialize; onActivityResult also forwards
     * every activity result to it.
     */
    private CameraHandler mHandlerCamera;
    /**
     * Built in create() and handed to AudioRecordManager.initialize.
     */
    private AudioRecordHandler mHandlerAudio;

    private Cocos2dxGLSurfaceView surfaceView;

    /**
     * Registered for volume-change broadcasts in create() and unregistered in onDestroy();
     * isMuteHWButton also calls it on the UI thread.
     */
    private VolumeChecker volumeChecker;
    /**
     * Null until initMemoryDisplay turns on the memory overlay. Each such call cancels the
     * previous Timer before storing a new one, and onDestroy() cancels the current one.
     */
    private Timer memoryTimer;

    private FrameLayout framelayout;
    private Cocos2dxEditText edittext;

    /**
     * Set only by initLanguageDisplay before it posts its UI runnable, which reads this field and
     * lang at the moment it runs.
     */
    private boolean showLang = false;
    /**
     * Starts as null and keeps its last value whenever initLanguageDisplay returns early, so a
     * first call without the debug preferences returns null.
     */
    private String lang;

    /**
     * When true and the HTML is loaded, replaceInFile returns true without reading or writing the
     * file.
     */
    private boolean htmlFileIsUpdated = false;

    /**
     * While false, replaceInFile reschedules itself on mHandler every 100 ms instead of touching
     * the file.
     */
    public boolean isHtmlLoaded = false;

    static protected int heightRect = 0;

    public static boolean isNextActivityNative = false;
    /**
     * Static, so every instance shares it. It is set true just before a video or video splash is
     * requested, and cleared in onActivityResult when either video request code comes back.
     */
    private static boolean isNextActivityVideo = false;

    /**
     * The wheel currently shown by showProgressWheel; each new call removes the old view before
     * replacing this reference.
     */
    protected View pb;

    /**
     * The splash view added by the latest showSplash. hideSplash clears it before removing the
     * view, so a second hide finds null and returns.
     */
    private View splash;

    /**
     * Null until create(); nearly every method dereferences it.
     */
    private Activity _activity = null;

    public Activity getActivity() {
        return _activity;
    }

    /**
     * Hides the system bars only on devices that report no permanent menu key, and it also skips
     * devices whose manufacturer string matches the one checked. On those devices the window flags
     * are left untouched.
     */
    public void showFullScreen() {

        if (ViewConfiguration.get(this._activity).hasPermanentMenuKey() ||
            android.os.Build.MANUFACTURER.equals("Amazon")) {
            // if there is a "hard key"
        } else {
            // has onscreen
            int uiOptions = _activity.getWindow().getDecorView().getSystemUiVisibility();

            // API 14 and 15 only get hide-navigation added to the current flags.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                // From API 16 the value is assigned, not OR-ed. The flags read above and the one
                // added for API 14 are therefore replaced by this fixed set of layout, hide and
                // low-profile flags.
                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                         | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }

            _activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }



    /**
     * The activity is cast to Cocos2dxActivity at once, so any other class throws
     * ClassCastException. The surface view and its edit text are captured first because
     * setKeyboardType later uses edittext. Cocos2dxHelperExt.init receives this object as its
     * listener before the handlers exist.
     */
    public void create(Activity activity) {
        _activity = activity;
        Log.d("mD", "onCreate");
        surfaceView = ((Cocos2dxActivity) activity).getGLSurfaceView();
        edittext = surfaceView.getCocos2dxEditText();
        Cocos2dxHelperExt.init(MApplication.getContext(),this);
        mHandler = new Cocos2dxHandlerExt(this);
        mHandlerCamera = new CameraHandler(this);
        mHandlerAudio = new AudioRecordHandler(this);

        // numberOfRuns is only read here, with 0 as the default when the key is missing. A value
        // of 0 means the video splash is not scheduled, even when the manifest allows it.
        SharedPreferences pref = _activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        int numberOfRuns = pref.getInt("numberOfRuns", 0);

        boolean disableSplash = disableSplash();

        if (!disableSplash) {
            if (numberOfRuns != 0) {

                // new Handler() binds to the looper of the thread running create(). The video
                // splash request is posted 500 ms later rather than during creation.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        //video splash screen
                        playVideoSplash();
                    }
                }, 500);
            }
        }

        // These initializations must come before any camera or audio bridge call, because those
        // calls use getInstance() on the managers.
        CameraManager.initialize(this, mHandlerCamera);
        AudioRecordManager.initialize(_activity, mHandlerAudio);

        volumeChecker = new VolumeChecker(this);

        // The receiver registered here is the one onDestroy() unregisters, so create() and
        // onDestroy() must come in pairs.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        _activity.registerReceiver(volumeChecker, filter);

    }

    /**
     * Reads the boolean meta-data entry DISABLE_SPLASH of this application. A missing key gives
     * getBoolean's default of false. An application with no meta-data at all leaves metaData null,
     * so the NullPointerException is caught and the splash stays enabled.
     */
    private boolean disableSplash() {
        ApplicationInfo ai;
        boolean disableSplash = false;
        try {
            ai = _activity.getPackageManager().getApplicationInfo(MApplication.getContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            disableSplash = bundle.getBoolean("DISABLE_SPLASH");
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NullPointerException e) {
        }
        return disableSplash;
    }

    /**
     * Both video request codes clear isNextActivityVideo. Every result, video or not, is then
     * forwarded to the camera handler and to mHandler with the same request code, result code and
     * intent.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == VideoSplashActivity.REQUEST_VIDEO_SPLASH_FINISHED || requestCode == VideoActivity.REQUEST_VIDEO_FINISHED) {
            isNextActivityVideo = false;
        }
        Message msg = new Message();
        msg.what = CameraHandler.ONACTIVITY_RESULT;
        msg.arg1 = requestCode;
        msg.arg2 = resultCode;
        msg.obj = data;
        mHandlerCamera.sendMessage(msg);

        // A fresh Message is needed because the first one is already queued on mHandlerCamera, and
        // a Message cannot be sent twice.
        msg = new Message();
        msg.what = Cocos2dxHandlerExt.HANDLER_ONACTIVITY_RESULT;
        msg.arg1 = requestCode;
        msg.arg2 = resultCode;
        msg.obj = data;
        mHandler.sendMessage(msg);
    }

    /**
     * FlurryAgent failures are swallowed so the receiver still gets unregistered.
     * unregisterReceiver throws IllegalArgumentException if create() never registered
     * volumeChecker.
     */
    public void onDestroy() {
        try {
            FlurryAgent.onEndSession(MApplication.getContext());
        } catch (Exception e){}
        _activity.unregisterReceiver(volumeChecker);
        // Cancelling stops the memory-overlay task, which otherwise keeps running on the Timer
        // thread and posting to the activity.
        if (memoryTimer != null) {
            memoryTimer.cancel();
        }
    }

    /**
     * Handled by calling mHandler directly rather than through a queued message.
     */
    public void onBackPressed()
    {
        mHandler.goBackInWebview();
    }

    // Region - public Cocos2dx integration, bridge methods
    // ---------------------------------------------------------------------------------

    @Override
    public void playVideo(String video) {
        // The static flag is set before the request is queued, so onActivityResult can clear it
        // when the video activity returns.
        isNextActivityVideo = true;

        Message msg = new Message();
        msg.what = Cocos2dxHandlerExt.HANDLER_PLAY_VIDEO;
        msg.obj = new Cocos2dxHandlerExt.OpenString(video);
        mHandler.sendMessage(msg);
    }

    public void playVideoSplash() {
        // Same flag handling as playVideo; this request carries no payload.
        isNextActivityVideo = true;

        Message msg = new Message();
        msg.what = Cocos2dxHandlerExt.HANDLER_PLAY_VIDEO_SPLASH;
        mHandler.sendMessage(msg);
    }

    /**
     * The result is the return value of sendEmptyMessage for queuing the request, not whether a
     * gallery opened.
     */
    @Override
    public boolean openGallery() {
        return mHandler.sendEmptyMessage(Cocos2dxHandlerExt.HANDLER_OPEN_GALLERY);
    }

    @Override
    public void saveImageToLibrary(String fileName) {
        Message msg = new Message();
        msg.what = Cocos2dxHandlerExt.HANDLER_SAVE_IMAGE_TO_LIBRARY;
        msg.obj = new Cocos2dxHandlerExt.OpenString(fileName);
        mHandler.sendMessage(msg);
    }

    /**
     * Calls CameraManager on the calling thread instead of queuing a message.
     */
    @Override
    public void showLibraryView() {
        CameraManager.getInstance().showLibraryView();
    }

    /**
     * x, y, w and h are passed unchanged inside an OpenRectangle; no scaling happens here.
     */
    @Override
    public void displayWebview(int x, int y, int w, int h) {
        Message msg = new Message();
        msg.what = Cocos2dxHandlerExt.HANDLER_SHOW_WEBVIEW;
        msg.obj = new Cocos2dxHandlerExt.OpenRectangle(x, y, w, h);
        mHandler.sendMessage(msg);
    }

    @Override
    public void updateUrl(String url) {
        Message msg = new Message();
        msg.what = Cocos2dxHandlerExt.HANDLER_UPDATE_URL;
        msg.obj = new Cocos2dxHandlerExt.OpenString(url);
        mHandler.sendMessage(msg);
    }

    @Override
    public void removeWebview() {
        Message msg = new Message();
        msg.what = Cocos2dxHandlerExt.HANDLER_REMOVE_WEBVIEW;
        mHandler.sendMessage(msg);
    }

    /**
     * The file name and ptr travel together in one OpenWebview payload; ptr is passed through
     * unchanged.
     */
    @Override
    public void loadHtmlFromFile(String file, long ptr) {
        Message msg = new Message();
        msg.what = Cocos2dxHandlerExt.HANDLER_LOAD_HTML_FROMFILE;
        msg.obj = new Cocos2dxHandlerExt.OpenWebview(new Cocos2dxHandlerExt.OpenString(file), ptr);
        mHandler.sendMessage(msg);
    }

    /**
     * The function name, the parameter map and ptr are wrapped together in one OpenJSBundle
     * payload.
     */
    @Override
    public void callJsOnWebview(String function_name, Map<String, String> map, long ptr) {
        Message msg = new Message();
        msg.what = Cocos2dxHandlerExt.HANDLER_CALL_JS_ON_WEBVIEW;
        msg.obj = new Cocos2dxHandlerExt.OpenJSBundle(function_name, map, ptr);
        mHandler.sendMessage(msg);
    }

    /**
     * Copies an asset tree into files/dest, recursing per entry. An entry counts as a folder when
     * am.list returns any children for it, and its target folder is created with mkdirs before
     * recursing. Anything else is opened and copied as a file, overwriting an existing one.
     * Example: source www, dest html and asset www/css/a.css create files/html/css, recurse with
     * www/css and html/css, then write files/html/css/a.css.
     */
    @Override
    public boolean copyAssets(String source, String dest) {
        boolean result = false;

        AssetManager am = MApplication.getContext().getAssets();
        try {
            String[] files = am.list(source);
            for (String file : files)
            {
                String[] cont = am.list(source + "/" + file);
                if (cont.length != 0) {

                    //folder
                    File dirin = new File(MApplication.getContext().getFilesDir().getPath() + "/" + dest + "/" + file);
                    if (!dirin.exists()) {
                        dirin.mkdirs();
                    }

                    // An IOException inside the recursive call is caught and logged there, so this
                    // level goes on with the next entry.
                    copyAssets(source + "/" + file, dest + "/" + file);
                } else {

                    //file

                    InputStream is = am.open(source + "/" + file);

                    // Plain files are written straight into files/dest. For entries at the top
                    // level that folder must already exist, or createNewFile throws IOException.
                    File f = new File(MApplication.getContext().getFilesDir().getPath() + "/" + dest + "/" + file);
                    f.createNewFile();
                    OutputStream os = new FileOutputStream(f);
                    copyFile(is, os);
                    is.close();
                    os.flush();
                    os.close();
                }
            }
            // Reached only when every entry at this level was listed, opened and copied without an
            // IOException.
            result = true;
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return result;
    }



    /**
     * Treats the device as connected when an active network exists and its type is Wi-Fi, mobile
     * or Ethernet. The result rests only on the type of that network.
     */
    @Override
    public boolean isNetworkConnected() {
        boolean isNetworkConnected = false;

        ConnectivityManager connManager = (ConnectivityManager) _activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connManager != null) {
            NetworkInfo info = connManager.getActiveNetworkInfo();
            ArrayList<Integer> allNetworkTypes = new ArrayList<>();
            allNetworkTypes.add(ConnectivityManager.TYPE_WIFI);
            allNetworkTypes.add(ConnectivityManager.TYPE_MOBILE);

            try {
                // TYPE_ETHERNET is read by reflection. When the field cannot be found or read, the
                // list keeps only Wi-Fi and mobile.
                Field ethernetField = ConnectivityManager.class.getDeclaredField("TYPE_ETHERNET");
                int ethernetType = ethernetField.getInt(null);
                allNetworkTypes.add(ethernetType);
            } catch (NoSuchFieldException e) {} catch (IllegalAccessException e) {}

            // getActiveNetworkInfo returns null when there is no active network, which yields
            // false.
            if (info != null && allNetworkTypes.contains(info.getType())) {
                isNetworkConnected = true;
            }
        }

        return isNetworkConnected;
    }

    //check mute HW button
    @Override
    public void isMuteHWButton() {
        // Posted to the UI thread and given the application context. Any result is left to
        // volumeChecker, since this method returns nothing.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                volumeChecker.isMuteHWButton(_activity.getApplicationContext());
            }
        });
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the count read so the last
     * partial chunk is not padded. A 2500-byte stream gives writes of 1024, 1024 and 452. Neither
     * stream is closed here; the caller closes them.
     */
    private void copyFile(final InputStream is, final OutputStream os) throws IOException
    {
        final byte[] buffer = new byte[1024];

        int read;

        while ( (read = is.read(buffer)) != -1 ) {
            os.write(buffer, 0, read);
        }
    }

    /**
     * Debug overlays read settings from the shared preferences of the com.belrelix.lipadebug
     * package. If that package is not installed, the lookup throws NameNotFoundException, sp stays
     * null and nothing is shown.
     */
    @Override
    public void initVersionNumberDisplay() {
        // Both the preference lookup and the view work run on the UI thread.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = null;
                try {
                    sp = MApplication.getContext().createPackageContext("com.belrelix.lipadebug", 0)
                            .getSharedPreferences("lipa-debug", Context.MODE_PRIVATE);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                boolean show = false;
                if (sp != null) {
                    show = sp.getBoolean("showVer", false);
                }

                if (show) {

                    // debug_layout is shared by the version, memory, flags and language overlays.
                    // Whichever runs first inflates it and adds it over the content; later ones
                    // find it by id and only fill in their own TextView.
                    RelativeLayout debugLayout = (RelativeLayout)_activity.findViewById(R.id.debug_layout);
                    if (debugLayout == null) {
                        LayoutInflater inflater = _activity.getLayoutInflater();
                        debugLayout = (RelativeLayout) inflater.inflate(R.layout.debug, null);

                        TextView textView = (TextView) debugLayout.findViewById(R.id.tv_ver);
                        // getVersionName gives an empty string when the lookup fails, and the
                        // label then shows only its prefix.
                        String version = getVersionName();
                        textView.setText("Version: ".concat(version));
                        textView.setVisibility(View.VISIBLE);

                        try {
                            _activity.addContentView(debugLayout,
                                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        TextView textView = (TextView) debugLayout.findViewById(R.id.tv_ver);
                        String version = getVersionName();
                        textView.setText("Version: ".concat(version));
                        textView.setVisibility(View.VISIBLE);
                    }

                }

            }
        });
    }

    /**
     * Any exception during the package lookup leaves the empty-string default in place.
     */
    @Override
    public String getVersionName() {

        String v = "";
        try {
            PackageManager manager = _activity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(_activity.getPackageName(), 0);
            v = info.versionName;
        } catch (Exception e) {
        }

        return v;
    }

    @Override
    public int getAndroidVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Unlike the version and flags overlays, this method reads the preferences on the calling
     * thread. The Timer task then runs on the Timer's own thread and posts each refresh to the UI
     * thread, because views may only be touched there.
     */
    @Override
    public void initMemoryDisplay() {
        SharedPreferences sp = null;
        try {
            sp = MApplication.getContext().createPackageContext("com.belrelix.lipadebug", 0)
                    .getSharedPreferences("lipa-debug", Context.MODE_PRIVATE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        boolean show = false;
        if (sp != null) {
            show = sp.getBoolean("showMem", false);
        }

        if (show) {
            TimerTask taskMem = new TimerTask() {
                @Override
                public void run() {
                    _activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RelativeLayout debugLayout = (RelativeLayout) _activity.findViewById(R.id.debug_layout);
                            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                            ActivityManager activityManager = (ActivityManager) _activity.getSystemService(Context.ACTIVITY_SERVICE);
                            // MemoryInfo is filled again on every tick, so each refresh shows the
                            // current available memory.
                            activityManager.getMemoryInfo(mi);

                            if (debugLayout == null) {

                                LayoutInflater inflater = _activity.getLayoutInflater();
                                debugLayout = (RelativeLayout) inflater.inflate(R.layout.debug, null);

                                TextView textView = (TextView) debugLayout.findViewById(R.id.tv_mem);
                                // availMem is in bytes and 1048576 is 1024 × 1024. Integer
                                // division truncates, so 3,221,225,472 bytes shows 3072 MB and
                                // 1,500,000 bytes shows 1 MB.
                                long freeMemory = mi.availMem / 1048576L;
                                textView.setText("Free Memory: ".concat(freeMemory + " MB"));
                                textView.setVisibility(View.VISIBLE);

                                try {
                                    _activity.addContentView(debugLayout,
                                            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                    RelativeLayout.LayoutParams.WRAP_CONTENT));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                TextView textView = (TextView) debugLayout.findViewById(R.id.tv_mem);
                                long freeMemory = mi.availMem / 1048576L;
                                textView.setText("Free Memory: ".concat(freeMemory + " MB"));
                                textView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            };
            // Refreshes immediately and then every 1000 ms; a new call replaces the running Timer.
            if (memoryTimer != null) {
                memoryTimer.cancel();
            }
            memoryTimer = new Timer();
            memoryTimer.schedule(taskMem, 0, 1000);
        }
    }

    /**
     * Preferences are read inside the UI runnable; when showInfo is off or the lookup failed,
     * nothing is shown.
     */
    @Override
    public void initFlagsDisplay() {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = null;
                try {
                    sp = MApplication.getContext().createPackageContext("com.belrelix.lipadebug", 0)
                            .getSharedPreferences("lipa-debug", Context.MODE_PRIVATE);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                boolean show = false;
                if (sp != null) {
                    show = sp.getBoolean("showInfo", false);
                }

                if (show) {

                    RelativeLayout debugLayout = (RelativeLayout)_activity.findViewById(R.id.debug_layout);
                    if (debugLayout == null) {
                        LayoutInflater inflater = _activity.getLayoutInflater();
                        debugLayout = (RelativeLayout) inflater.inflate(R.layout.debug, null);

                        TextView textView = (TextView) debugLayout.findViewById(R.id.tv_flags);
                        // Eight keys, flag1 to flag8, become 1 or 0 in order. With only flag2 and
                        // flag5 set this yields 0 | 1 | 0 | 0 | 1 | 0 | 0 | 0 |, trailing
                        // separator included. sp is non-null here because show can only be true
                        // after a successful lookup.
                        String flags = String.format("%d | %d | %d | %d | %d | %d | %d | %d |",
                                    getInt(sp, 1), getInt(sp, 2), getInt(sp, 3), getInt(sp, 4),
                                    getInt(sp, 5), getInt(sp, 6), getInt(sp, 7), getInt(sp, 8));
                        textView.setText("Flags: ".concat(flags));
                        textView.setVisibility(View.VISIBLE);

                        try {
                            _activity.addContentView(debugLayout,
                                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        TextView textView = (TextView) debugLayout.findViewById(R.id.tv_flags);
                        String flags = String.format("%d | %d | %d | %d | %d | %d | %d | %d |",
                                getInt(sp, 1), getInt(sp, 2), getInt(sp, 3), getInt(sp, 4),
                                getInt(sp, 5), getInt(sp, 6), getInt(sp, 7), getInt(sp, 8));
                        textView.setText("Flags: ".concat(flags));
                        textView.setVisibility(View.VISIBLE);
                    }

                }
            }

            // A missing flagN key counts as 0, the same as false.
            private int getInt(SharedPreferences sp, int i) {
                return sp.getBoolean("flag" + i, false) ? 1 : 0;
            }
        });

    }

    /**
     * Reads only showLang, without the showInfo gate that initLanguageDisplay applies, so the two
     * can disagree when showInfo is off. Returns false when the lookup fails.
     */
    @Override
    public boolean isLanguageOn() {
        SharedPreferences sp = null;
        try {
            sp = MApplication.getContext().createPackageContext("com.belrelix.lipadebug", 0)
                    .getSharedPreferences("lipa-debug", Context.MODE_PRIVATE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        boolean show = false;
        if (sp != null) {
            show = sp.getBoolean("showLang", false);
        }

        return show;
    }

    /**
     * Returns the language code and, when enabled, also shows it. Without the preferences or with
     * showInfo off, it returns lang unchanged, which is null on a first call. Otherwise it stores
     * showLang and valLang (en when valLang is missing) and returns that code, even when showLang
     * is false and no label is drawn.
     */
    @Override
    public String initLanguageDisplay() {
        SharedPreferences sp = null;
        try {
            sp = MApplication.getContext().createPackageContext("com.belrelix.lipadebug", 0)
                    .getSharedPreferences("lipa-debug", Context.MODE_PRIVATE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (sp == null)
            return lang;

        boolean show = sp.getBoolean("showInfo", false);
        if (!show) {
            return lang;
        }

        // Both fields are written before the runnable is posted, because the runnable reads the
        // fields rather than captured copies.
        showLang = sp.getBoolean("showLang", false);
        lang = sp.getString("valLang", "en");

        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showLang) {
                    RelativeLayout debugLayout = (RelativeLayout) _activity.findViewById(R.id.debug_layout);
                    if (debugLayout == null) {
                        LayoutInflater inflater = _activity.getLayoutInflater();
                        debugLayout = (RelativeLayout) inflater.inflate(R.layout.debug, null);

                        TextView textView = (TextView) debugLayout.findViewById(R.id.tv_lang);
                        textView.setText("Language: ".concat(lang));
                        textView.setVisibility(View.VISIBLE);

                        try {
                            _activity.addContentView(debugLayout,
                                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        TextView textView = (TextView) debugLayout.findViewById(R.id.tv_lang);
                        textView.setText("Language: ".concat(lang));
                        textView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        return lang;
    }

    /**
     * duration is in seconds: 0.5 becomes a 500 ms fade from alpha from to alpha to. Without
     * animation the splash appears at its layout alpha; the image rotation starts either way. Each
     * call inflates a new view and overwrites splash, so hideSplash removes only the most recent
     * one.
     */
    @Override
    public void showSplash(final boolean animated, final float from, final float to, final float duration) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                splash = _activity.getLayoutInflater().inflate(R.layout.splash, null);
                ((Cocos2dxActivity) _activity).getFrameLayout().addView(splash);
                splash.findViewById(R.id.img).startAnimation(AnimationUtils.loadAnimation(_activity, R.anim.rotate));
                if (animated) {
                    splash.setAlpha(from);
                    splash.animate().alpha(to).setDuration((long) (duration * 1000));
                }
            }
        });
    }

    /**
     * Works on a local copy and clears splash first. A second hide then returns at once, and a
     * splash shown during the fade is not the one removed.
     */
    @Override
    public void hideSplash(final boolean animated, final float duration) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final View view = splash;
                if (view == null) {
                    return;
                }
                splash = null;
                final Runnable remove = new Runnable() {
                    @Override
                    public void run() {
                        ((Cocos2dxActivity) _activity).getFrameLayout().removeView(view);
                    }
                };
                if (animated) {
                    // withEndAction removes the view from the frame layout only after the fade
                    // ends; without animation it is removed at once.
                    view.animate().alpha(0f).setDuration((long) (duration * 1000)).withEndAction(remove);
                } else {
                    remove.run();
                }
            }
        });
    }

    /**
     * Camera calls go straight to CameraManager on the calling thread and return its values
     * unchanged.
     */
    @Override
    public void showCameraView(String provider, int height) {
        CameraManager.getInstance().showCameraView(provider, height);
    }

    @Override
    public boolean hasCamera() {
        return CameraManager.getInstance().hasCamera();
    }

    // Region - audio
    // ---------------------------------------------------------------------------------
    @Override
    public boolean startRecording(float maxLength) {
        // Audio calls go straight to AudioRecordManager on the calling thread and return its
        // values unchanged; maxLength is passed as given.
        return AudioRecordManager.getInstance().startRecording(maxLength);
    }

    @Override
    public void stopRecording() {
        AudioRecordManager.getInstance().stopRecording();
    }

    /**
     * Forwards soundId to the manager's startRecord and returns the int it gives back.
     */
    @Override
    public int playRecord(int soundId) {
        return AudioRecordManager.getInstance().startRecord(soundId);
    }

    @Override
    public void stopRecord(int streamId) {
        AudioRecordManager.getInstance().stopRecord(streamId);
    }

    @Override
    public boolean deleteRecord(int soundID) {
        return AudioRecordManager.getInstance().deleteRecord(soundID);
    }

    @Override
    public void setVolume(float volume) {
        AudioRecordManager.getInstance().setVolume(volume);
    }

    @Override
    public float getVolume() {
        return AudioRecordManager.getInstance().getVolume();
    }

    /**
     * Returns whether the request was queued on mHandler, not whether a URL was opened.
     */
    @Override
    public boolean openUrl(String url) {
        Message msg = new Message();
        msg.what = Cocos2dxHandlerExt.HANDLER_OPEN_URL;
        msg.obj = new Cocos2dxHandlerExt.OpenString(url);
        return mHandler.sendMessage(msg);
    }

    /**
     * Computes the diagonal in inches as pixel size over the larger of xdpi and ydpi. Example:
     * 1080 × 1920 pixels at 480 dpi gives sqrt(1,166,400 + 3,686,400) ≈ 2202.9 pixels, about 4.59
     * inches. Dividing by the larger density gives the smaller of the two possible estimates.
     */
    @Override
    public double getInches() {
        DisplayMetrics dm = _activity.getResources().getDisplayMetrics();
        float dpi = (dm.xdpi > dm.ydpi) ? dm.xdpi : dm.ydpi;
        double diagInc = Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels) / dpi;
        return diagInc;
    }

    //show alert dialog (1 button)
    @Override
    public void showDialog(String title, String message, String button1) {
        // The one-button and two-button dialogs share HANDLER_SHOW_DIALOG and differ only in the
        // OpenStringVariable constructor used for the payload.
        Message msg = new Message();
        msg.what = Cocos2dxHandlerExt.HANDLER_SHOW_DIALOG;
        msg.obj = new Cocos2dxHandlerExt.OpenStringVariable(title, message, button1);
        mHandler.sendMessage(msg);
    }

    //show alert dialog (2 button)
    @Override
    public void showDialog(String title, String message, String button1, String button2) {
        Message msg = new Message();
        msg.what = Cocos2dxHandlerExt.HANDLER_SHOW_DIALOG;
        msg.obj = new Cocos2dxHandlerExt.OpenStringVariable(title, message, button1, button2);
        mHandler.sendMessage(msg);
    }

    @Override
    public void presentLocalNotification(String body, String btn, String winId, String taskId,
                                         boolean weekday, int day, int hour, int min,
                                         String bundlePath) {
        // All schedule fields travel in one OpenNotification. weekday, day, hour and min are
        // passed unchanged, with no range checks here.
        Message msg = new Message();
        msg.what = Cocos2dxHandlerExt.HANDLER_PRESENT_NOTIFICATION;
        msg.obj = new Cocos2dxHandlerExt.OpenNotification(body, btn, winId, taskId, weekday, day, hour, min, bundlePath);
        mHandler.sendMessage(msg);
    }

    @Override
    public void cancelLocalNotification(String weekID, String type) {
        // Cancellation reuses OpenNotification with its two-argument constructor, carrying only
        // weekID and type.
        Message msg = new Message();
        msg.what = Cocos2dxHandlerExt.HANDLER_CANCEL_NOTIFICATION;
        msg.obj = new Cocos2dxHandlerExt.OpenNotification(weekID, type);
        mHandler.sendMessage(msg);
    }

    // replace keys in file; retried later until the html is loaded
    @Override
    public boolean replaceInFile(final String file, final Map<String, String> mapParams) {
        // f is resolved under the app files directory before the load check, but it is only opened
        // once isHtmlLoaded is true.
        File f = new File(MApplication.getContext().getFilesDir().getPath() + "/" + file);
        boolean result = false;

        // A call made before loading returns false, and the retries' own results are discarded, so
        // the caller never learns of the later rewrite.
        if (!this.isHtmlLoaded) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    replaceInFile(file, mapParams);
                }
            }, 100);
            return false;
        } else if (this.htmlFileIsUpdated) {
            return true;
        }

        try
        {
            // The file is read whole and rejoined with the platform line separator. A final line
            // therefore gains a separator, and CRLF endings become the platform's.
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
            String line;
            StringBuffer sb = new StringBuffer();
            while((line = br.readLine())!=null) {
                sb.append(line);
                sb.append(System.getProperty("line.separator"));
            }
            String source = sb.toString();

            // Keys are replaced literally, not as patterns, in the map's iteration order, so a
            // value that contains a later key gets replaced again. Example: {{title}} mapped to
            // Home turns every {{title}} into Home.
            for(String key : mapParams.keySet()) {
                source = source.replace(key, mapParams.get(key));
            }

            // FileWriter truncates f before writing, so from here on the old content exists only
            // in source.
            BufferedWriter bw = new BufferedWriter(new FileWriter(f));
            bw.write(source);
            bw.flush();
            bw.close();

            br.close();
            result = true;
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    // close native keyboard
    @Override
    public void closeKeyboard() {
        // A static call, so it does not go through surfaceView.
        Cocos2dxGLSurfaceView.closeIMEKeyboard();
    }

    //Keyboard
    @Override
    public void setKeyboardType(int type) {
        // 12 selects a masked password field; 0 and every other value give plain text. The change
        // is posted to the UI thread because edittext is a view.
        Log.d("LLib", "set keyboard type: "+type);

        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(type == 0) {
                    edittext.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if(type == 12) {
                    edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }else {
                    edittext.setInputType(InputType.TYPE_CLASS_TEXT);
                }

            };
        });
    }

    /**
     * Does nothing below API 11. A large wheel's top-left corner is placed at the screen centre,
     * using display metrics from MApplication's context. A small one sits dpByScale(360) right of
     * centre, and dpByScale(35) or dpByScale(20) from the top depending on whether
     * Cocos2dxHelperExt.getInches() exceeds 7.0.
     */
    @Override
    public void showProgressWheel(final boolean small) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            _activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Log.d("mD", "show ProgressWheel");
                    DisplayMetrics m = MApplication.getContext().getResources().getDisplayMetrics();
                    // runOnUiThread runs the runnable immediately when already on the UI thread,
                    // so the old wheel is removed before pb is replaced. Otherwise the old view
                    // would stay in the layout with nothing referring to it.
                    if (pb != null) {

                        hideProgressWheel();
                    }

                    if (!small) {
                        pb = new ProgressBar(_activity, null, android.R.attr.progressBarStyleInverse);

                        pb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));

                        pb.setX((float) (m.widthPixels/2.0));
                        pb.setY((float) (m.heightPixels/2.0));

                        ((Cocos2dxActivity) _activity).getFrameLayout().addView(pb);
                    } else {
                        pb = new ProgressBar(_activity, null, android.R.attr.progressBarStyleSmall);

                        pb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));

                        if (Cocos2dxHelperExt.getInches() > 7.0) {
                            pb.setY(Cocos2dxHelperExt.dpByScale(35));
                        } else {
                            pb.setY(Cocos2dxHelperExt.dpByScale(20));
                        }

                        pb.setX((float) (m.widthPixels/2.0 + Cocos2dxHelperExt.dpByScale(360)));

                        ((Cocos2dxActivity) _activity).getFrameLayout().addView(pb);
                    }
                }
            });
        }
    }

    /**
     * Removes the view held in pb from the frame layout on the UI thread; below API 11 nothing
     * happens.
     */
    @Override
    public void hideProgressWheel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            _activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Log.d("mD", "hide ProgressWheel");
                    if (pb != null) {
                        ((Cocos2dxActivity) _activity).getFrameLayout().removeView(pb);
                    }

                }
            });
        }
    }

    //replace file
    @Override
    public void replaceFile(String inFolder, String outFolder) {
        // The source is copied, not moved, and the target is overwritten from its start because
        // FileOutputStream truncates it.
        String s = MApplication.getContext().getFilesDir().getPath() + "/" + inFolder;
        String s1 = MApplication.getContext().getFilesDir().getPath() + "/" + outFolder;

        FileInputStream fis = null;
        FileOutputStream fos = null;

        File in = new File(s);
        File out = new File(s1);
        // Both paths are relative to the app files directory. If the source is missing, nothing is
        // written. If the target is missing, its parent folders and an empty file are created first.
        if (in.exists()) {
            if (!out.exists()) {
                File outParent = out.getParentFile();
                if (outParent != null) {
                    outParent.mkdirs();
                }
                try {
                    out.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
        } else {
            return;
        }

        try {
            fis = new FileInputStream(in);
            fos = new FileOutputStream(out);
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1024-byte chunks, writing only the count read each time.
            while ((length = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }

                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // share file
    @Override
    public void shareFile(String authority, String type, String fileName, String shareTitle) {
        // fileName is relative to the app files directory. authority must match a FileProvider
        // declared for the app whose paths cover that file, or getUriForFile throws
        // IllegalArgumentException. The chooser is started from the calling thread, with
        // shareTitle as its title.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType(type);

        File fileToShare = new File(_activity.getFilesDir(), fileName);

        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(_activity, authority, fileToShare));

        _activity.startActivity(Intent.createChooser(shareIntent, shareTitle));
    }
}
