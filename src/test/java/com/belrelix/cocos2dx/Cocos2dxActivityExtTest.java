/*
 * Exercises Cocos2dxHelperExt's device queries, asset and file helpers, keyboard control, splash
 * screen and local notifications against a freshly set-up AppActivity. Most helpers post their
 * work to the main looper, so each test advances Robolectric's looper clock with idle before
 * checking views, files or the notification manager. The file test also shows that placeholder
 * replacement in a page is held back until the web view reports that the page finished loading.
 */
package com.belrelix.cocos2dx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.belrelix.cpp.AppActivity;
import com.belrelix.lipaband.R;
import com.belrelix.main.MWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxActivityExtTest {

    private AppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Advances the main looper's clock by the given time and runs the tasks due by then; idle(0)
     * runs only what is due now.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static byte[] read(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    @Test
    public void deviceFacts() {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Diagonal in pixels over the larger dpi value: 480x800 at 240 dpi gives about 933 / 240,
        // roughly 3.89 inches.
        double inches = Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels)
                / Math.max(dm.xdpi, dm.ydpi);
        assertEquals(inches, Cocos2dxHelperExt.getInches(), 1e-9);
        // dp = px / (densityDpi / 160): 320 px at 240 dpi is about 213.3 dp.
        assertEquals(320 / (dm.densityDpi / 160f), Cocos2dxHelperExt.dpFromPx(320), 1e-4);
        // dpByScale multiplies by the larger ratio to a 1366x768 screen: at 1920x1080 that is
        // max(1.406, 1.406), so 100 becomes about 140.6.
        assertEquals(100 * Math.max(dm.widthPixels / 1366.0, dm.heightPixels / 768.0), Cocos2dxHelperExt.dpByScale(100), 1e-4);
        assertEquals(Build.MANUFACTURER, Cocos2dxHelperExt.getManufacturer());
        assertEquals(Build.VERSION.SDK_INT, Cocos2dxHelperExt.getAndroidVersion());

        assertTrue(Cocos2dxHelperExt.isNetworkConnected());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the helper reports no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(Cocos2dxHelperExt.isNetworkConnected());

        activity.getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putInt("numberOfRuns", 3).commit();
        // removeUserDefault empties the whole Cocos2dxPrefsFile and returns true.
        assertTrue(Cocos2dxHelperExt.removeUserDefault());
        assertTrue(activity.getSharedPreferences("Cocos2dxPrefsFile", 0).getAll().isEmpty());
    }

    @Test
    public void filesAreCopiedAndReplacedOnceThePageHasLoaded() throws Exception {
        File files = activity.getFilesDir();
        new File(files, "copy").mkdirs();
        // Each file of the asset folder games is copied into files/copy, which is created
        // beforehand.
        assertTrue(Cocos2dxHelperExt.copyAssets("games", "copy"));
        assertArrayEquals(read(activity.getAssets(), "games/pack.zip"), read(new File(files, "copy/pack.zip")));
        assertArrayEquals(read(activity.getAssets(), "games/more.zip"), read(new File(files, "copy/more.zip")));

        File page = new File(files, "page.html");
        Files.write(page.toPath(), "Hello NAME".getBytes(StandardCharsets.UTF_8));
        // With no page loaded yet the replacement returns false and is held back; 300 ms later the
        // file is unchanged.
        assertFalse(Cocos2dxHelperExt.replaceInFile("page.html", Collections.singletonMap("NAME", "Lipa")));
        idle(300);
        assertEquals("Hello NAME", new String(read(page), StandardCharsets.UTF_8));

        Cocos2dxHelperExt.displayWebview(0, 0, 100, 100);
        // The page is loaded under id 7 into the web view just displayed.
        Cocos2dxHelperExt.loadHtmlFromFile("page.html", 7);
        idle(0);
        MWebView web = webView();
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
        // Reporting the page as finished runs the pending replacement; the file gains a line
        // separator, so it is rewritten line by line.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        idle(100);
        assertEquals("Hello Lipa" + System.lineSeparator(), new String(read(page), StandardCharsets.UTF_8));

        File out = new File(files, "moved/deep/page.html");
        // replaceFile creates the missing parent folders and leaves the source in place, so both
        // files match.
        Cocos2dxHelperExt.replaceFile("page.html", "moved/deep/page.html");
        assertArrayEquals(read(page), read(out));
    }

    private static byte[] read(android.content.res.AssetManager am, String name) throws Exception {
        try (java.io.InputStream in = am.open(name)) {
            return in.readAllBytes();
        }
    }

    /**
     * Returns the first MWebView child of the engine frame, or null if none has been added.
     */
    private MWebView webView() {
        FrameLayout frame = activity.getFrameLayout();
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof MWebView) {
                return (MWebView) frame.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void keyboardTypeAndClose() {
        EditText text = activity.getGLSurfaceView().getCocos2dxEditText();
        // Type 12 gives a password text input; 0 and 3 both give plain text, and a later call
        // overrides one still pending in the same idle.
        Cocos2dxHelperExt.setKeyboardType(12);
        idle(0);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, text.getInputType());
        Cocos2dxHelperExt.setKeyboardType(0);
        idle(0);
        assertEquals(InputType.TYPE_CLASS_TEXT, text.getInputType());
        Cocos2dxHelperExt.setKeyboardType(12);
        Cocos2dxHelperExt.setKeyboardType(3);
        idle(0);
        assertEquals(InputType.TYPE_CLASS_TEXT, text.getInputType());

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown first so that closing it has a visible effect on the input method
        // manager.
        imm.showSoftInput(text, 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        Cocos2dxHelperExt.closeKeyboard();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void splashShowsOverTheGameWithItsImageTurningAndIsRemoved() {
        // After a second the splash sits in the frame at alpha 0.4 with its image under a rotate
        // animation.
        Cocos2dxHelperExt.showSplash(true, 1f, 0.4f, 0.5f);
        idle(1000);
        View splash = activity.getFrameLayout().findViewById(R.id.splash_relative);
        assertTrue(splash.findViewById(R.id.img).getAnimation() instanceof RotateAnimation);
        assertEquals(0.4f, splash.getAlpha(), 0.01f);

        // Hiding removes the splash view from the frame once its time has passed.
        Cocos2dxHelperExt.hideSplash(true, 0.5f);
        idle(1000);
        assertNull(activity.getFrameLayout().findViewById(R.id.splash_relative));
    }

    @Test
    public void localNotificationIsPostedUnderItsIdAndCancelled() {
        // The third argument is parsed as the notification id, 42; the first is the text, and
        // tapping it reopens AppActivity.
        Cocos2dxHelperExt.presentLocalNotification("Your band waits", "Play", "42", "task", false, 1, 9, 30, "");
        idle(0);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(42);
        assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
        assertEquals("Your band waits", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(AppActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // Cancelling uses the same id string and tag as posting.
        Cocos2dxHelperExt.cancelLocalNotification("42", "task");
        idle(0);
        assertNull(shadowOf(nm).getNotification(42));
    }
}
