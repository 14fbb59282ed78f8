/*
 * Checks the views Cocos2dxHelperExt adds over the engine's frame layout: a progress wheel, and
 * debug overlays whose content is read from another installed package's shared preferences.
 * Without that package every overlay init adds nothing and each flag query reads false or empty;
 * with it, the version, flags and language texts appear inside one debug layout. The overlay inits
 * post their view work, so the main looper is idled before views are looked up.
 */
package com.belrelix.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrelix.cpp.AppActivity;
import com.belrelix.lipaband.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxActivityExtOverlayTest {

    /**
     * Package whose lipa-debug preferences hold the debug switches and values read by the helper.
     */
    private static final String DEBUG_APP = "com.belrelix.lipadebug";

    private AppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void progressWheelBigOrSmallInTheEngineFrame() {
        FrameLayout frame = activity.getFrameLayout();
        // Child count before any wheel, so the wheel's index and the final cleanup can be checked
        // against it.
        int children = frame.getChildCount();
        DisplayMetrics m = activity.getResources().getDisplayMetrics();

        // false shows the big wheel, appended as the last child with its x at half the screen
        // width.
        Cocos2dxHelperExt.showProgressWheel(false);
        ProgressBar big = (ProgressBar) frame.getChildAt(children);
        assertEquals(m.widthPixels / 2f, big.getX(), 0.01f);

        // A second show replaces the wheel: the big one is removed, the small one takes its index
        // and sits dpByScale(360) further right.
        Cocos2dxHelperExt.showProgressWheel(true);
        assertEquals(-1, frame.indexOfChild(big));
        ProgressBar small = (ProgressBar) frame.getChildAt(children);
        assertEquals(m.widthPixels / 2f + Cocos2dxHelperExt.dpByScale(360), small.getX(), 0.01f);

        Cocos2dxHelperExt.hideProgressWheel();
        assertEquals(children, frame.getChildCount());
    }

    @Test
    public void noDebugOverlaysOrFlagsWithoutTheCompanionApp() {
        Cocos2dxHelperExt.initVersionNumberDisplay();
        Cocos2dxHelperExt.initFlagsDisplay();
        Cocos2dxHelperExt.initMemoryDisplay();
        shadowOf(Looper.getMainLooper()).idle();
        // Without the companion package no debug layout is ever added, even after idling.
        assertNull(activity.findViewById(R.id.debug_layout));
        assertNull(Cocos2dxHelperExt.initLanguageDisplay());
        assertFalse(Cocos2dxHelperExt.isLanguageOn());
        assertFalse(Cocos2dxHelperExt.getFlagByNumber(1));
        assertFalse(Cocos2dxHelperExt.getTestEnvEnabled());
        // A key of a package that is not installed reads as an empty string.
        assertEquals("", Cocos2dxHelperExt.getValueForKey("server", DEBUG_APP, "lipa-debug"));
    }

    @Test
    public void debugOverlaysAndFlagsFromTheCompanionApp() throws Exception {
        PackageInfo debugApp = new PackageInfo();
        debugApp.packageName = DEBUG_APP;
        debugApp.applicationInfo = new ApplicationInfo();
        debugApp.applicationInfo.packageName = DEBUG_APP;
        // Gives the companion package a data directory beside this app's, where its preferences
        // are written.
        debugApp.applicationInfo.dataDir = new File(activity.getDataDir().getParentFile(), DEBUG_APP).getPath();
        shadowOf(activity.getPackageManager()).installPackage(debugApp);
        // commit writes synchronously, so the values are on disk before the inits read them.
        activity.createPackageContext(DEBUG_APP, 0).getSharedPreferences("lipa-debug", 0).edit()
                .putBoolean("showVer", true).putBoolean("showInfo", true).putBoolean("showLang", true)
                .putString("valLang", "de").putBoolean("flag1", true).putBoolean("flag4", true)
                .putBoolean("flag9", true).putBoolean("testEnv", true).putString("server", "staging")
                .commit();

        // the flags come first, so the version finds the debug layout already there
        Cocos2dxHelperExt.initFlagsDisplay();
        Cocos2dxHelperExt.initVersionNumberDisplay();
        // The language init returns the stored valLang directly, while its text view appears only
        // after idling.
        assertEquals("de", Cocos2dxHelperExt.initLanguageDisplay());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Version: 1.3.6", text(R.id.tv_ver));
        // The flags line covers flags 1 to 8: flag1 and flag4 show as 1, flag9 is beyond it, yet
        // getFlagByNumber(9) still reads true.
        assertEquals("Flags: 1 | 0 | 0 | 1 | 0 | 0 | 0 | 0 |", text(R.id.tv_flags));
        assertEquals("Language: de", text(R.id.tv_lang));

        assertTrue(Cocos2dxHelperExt.isLanguageOn());
        assertTrue(Cocos2dxHelperExt.getFlagByNumber(4));
        assertTrue(Cocos2dxHelperExt.getFlagByNumber(9));
        assertTrue(Cocos2dxHelperExt.getTestEnvEnabled());
        assertEquals("staging", Cocos2dxHelperExt.getValueForKey("server", DEBUG_APP, "lipa-debug"));
    }

    /**
     * Looks the view up inside the debug layout and fails unless it is visible before returning
     * its text.
     */
    private String text(int id) {
        TextView view = activity.findViewById(R.id.debug_layout).findViewById(id);
        assertEquals(View.VISIBLE, view.getVisibility());
        return view.getText().toString();
    }
}
