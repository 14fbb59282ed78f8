/*
 * Covers the handler side of Cocos2dxHelperExt: dialogs, the in-game web view, opening urls and
 * saving images. Each is checked through the views, started intents or files it produces and
 * through native calls captured by NativeCapture. Requests are queued to the main looper and
 * engine callbacks to the GL thread, so idle drains both in that order after each action.
 */
package com.belrelix.cocos2dx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.belrelix.NativeCapture;
import com.belrelix.cpp.AppActivity;
import com.belrelix.main.MWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxHandlerExtTest {

    private AppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        NativeCapture.drainGlThread(activity);
    }

    @Test
    public void dialogButtonsReachDialogClick() throws Exception {
        String out = NativeCapture.of(() -> {
            // Two-button dialog: the negative button reports 1, while the one-button dialog's
            // positive button reports 0.
            Cocos2dxHelperExt.showDialog("Quit?", "Leave the band?", "Yes", "No");
            idle();
            AlertDialog two = ShadowAlertDialog.getLatestAlertDialog();
            two.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
            Cocos2dxHelperExt.showDialog("Saved", "Your song is saved", "OK");
            idle();
            AlertDialog one = ShadowAlertDialog.getLatestAlertDialog();
            // A dialog given a single button hides its negative button.
            assertEquals(View.GONE, one.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
            one.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        });
        assertEquals("Cocos2dxHandlerExt.dialogClick(1)\nCocos2dxHandlerExt.dialogClick(0)\n", out);
    }

    @Test
    public void webviewShowsLoadsCallsBackAndGoes() throws Exception {
        // The web view is added as the last child, with the arguments as left and top margins,
        // width and height.
        Cocos2dxHelperExt.displayWebview(10, 20, 300, 200);
        idle();
        FrameLayout frame = activity.getFrameLayout();
        MWebView web = (MWebView) frame.getChildAt(frame.getChildCount() - 1);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) web.getLayoutParams();
        assertArrayEquals(new int[] {10, 20, 300, 200}, new int[] {lp.leftMargin, lp.topMargin, lp.width, lp.height});
        // the back key goes back in the web view only when it has somewhere to go
        activity.onBackPressed();
        assertEquals(0, shadowOf(web).getGoBackInvocations());

        Cocos2dxHelperExt.updateUrl("https://example.org/news");
        idle();
        assertEquals("https://example.org/news", shadowOf(web).getLastLoadedUrl());
        // A bare file name loads from the app's assets; 77 is the id later passed back with
        // callbacks.
        Cocos2dxHelperExt.loadHtmlFromFile("page.html", 77);
        idle();
        assertEquals("file:///android_asset/page.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).setCanGoBack(true); // Robolectric's web view keeps no history of its own
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // The arguments map is written as JSON and passed to call() through a javascript: url.
        Cocos2dxHelperExt.callJsOnWebview("score", Collections.singletonMap("n", "3"), 77);
        idle();
        assertEquals("javascript:call(\"score\", {\"n\":\"3\"})", shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        String out = NativeCapture.of(() -> {
            assertTrue(client.shouldOverrideUrlLoading(web, "lipa://close?x=1"));
            assertFalse(client.shouldOverrideUrlLoading(web, "https://example.org/"));
        });
        assertEquals("Cocos2dxHandlerExt.callbackJS(lipa://close?x=1, 77)\n", out);

        Cocos2dxHelperExt.removeWebview();
        idle();
        assertEquals(-1, frame.indexOfChild(web));
        // Once the web view is gone, the back key does not finish the activity either.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void openUrlByKindAndCanOpenUrl() throws Exception {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName other = new ComponentName("com.other.app", "com.other.app.Main");
        pm.addActivityIfNotPresent(other);
        // another app opens lipaapp: links and images, and has a launcher entry
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW, "image/*");
        view.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(other, view);
        view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("lipaapp");
        pm.addIntentFilterForActivity(other, view);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(other, launcher);
        ShadowActivity sa = shadowOf(activity);

        // A mailto url becomes ACTION_SEND, with the to and cc addresses split into separate
        // arrays.
        assertTrue(Cocos2dxHelperExt.openUrl("mailto:band@example.org?cc=mgr@example.org&subject=Hi"));
        idle();
        Intent mail = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"band@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[] {"mgr@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_CC));

        Cocos2dxHelperExt.openUrl("https://example.org/band");
        idle();
        // An http url is opened as a view intent carrying the url as data.
        assertEquals(Uri.parse("https://example.org/band"), sa.getNextStartedActivity().getData());

        // For a scheme another app handles, that app's launcher entry is started rather than the
        // url being viewed.
        Cocos2dxHelperExt.openUrl("lipaapp://level/2");
        idle();
        Intent app = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, app.getAction());
        assertEquals(other, app.getComponent());

        assertTrue(Cocos2dxHelperExt.openUrl("gallery"));
        idle();
        assertEquals(other, sa.getNextStartedActivity().getComponent());

        // canOpenUrl is true only for urls some registered activity resolves.
        assertTrue(Cocos2dxHelperExt.canOpenUrl("lipaapp://level/2"));
        assertFalse(Cocos2dxHelperExt.canOpenUrl("nowhere://x"));
    }

    @Test
    public void saveImageToLibraryNumbersScreenshots() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File shot = new File(activity.getFilesDir(), "shot.png");
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(shot.toPath(), png);
        // Two saves of an existing file succeed; a missing source reports callUnSuccess.
        String out = NativeCapture.of(() -> {
            Cocos2dxHelperExt.saveImageToLibrary(shot.getPath());
            Cocos2dxHelperExt.saveImageToLibrary(shot.getPath());
            Cocos2dxHelperExt.saveImageToLibrary(new File(activity.getFilesDir(), "none.png").getPath());
            idle();
        });
        assertEquals("Cocos2dxHandlerExt.callSuccess()\nCocos2dxHandlerExt.callSuccess()\n"
                + "Cocos2dxHandlerExt.callUnSuccess()\n", out);
        // Saves go into a folder under DCIM as screenshot-N.png, each a byte-for-byte copy of the
        // source.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "BelreLix");
        assertArrayEquals(png, Files.readAllBytes(new File(dir, "screenshot-1.png").toPath()));
        assertArrayEquals(png, Files.readAllBytes(new File(dir, "screenshot-2.png").toPath()));
        // screenshot-1 deleted: the next one must not overwrite screenshot-2
        assertTrue(new File(dir, "screenshot-1.png").delete());
        // With 1 deleted and 2 present, the next save is numbered 3, not the lowest free name.
        Cocos2dxHelperExt.saveImageToLibrary(shot.getPath());
        idle();
        assertTrue(new File(dir, "screenshot-3.png").exists());

        // storage not writable: failure, and nothing is written
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Unmounted storage reports callUnSuccess.
        assertEquals("Cocos2dxHandlerExt.callUnSuccess()\n", NativeCapture.of(() -> {
            Cocos2dxHelperExt.saveImageToLibrary(shot.getPath());
            idle();
        }));
        // No folder is created under Pictures either.
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BelreLix").exists());
    }
}
