/*
 * Checks the camera and photo library flows of Cocos2dxHelperExt from request to engine callback.
 * Each show call starts an activity for result, the test answers it through the shadow activity,
 * and the outcome reaches CameraEventHandlerBridge once the main looper and GL thread are drained.
 * A crop activity is registered so that a library pick is passed on for cropping before it counts.
 * Camera availability is read from the package manager's camera feature.
 */
package com.belrelix.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.belrelix.NativeCapture;
import com.belrelix.cocos2dx.Cocos2dxHelperExt;
import com.belrelix.cpp.AppActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class CameraManagerTest {

    private AppActivity activity;

    /**
     * Main looper first, then the GL thread, so each bridge callback is captured before the next
     * step starts.
     */
    private void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        NativeCapture.drainGlThread(activity);
    }

    @Test
    public void cameraAndLibraryPicksReachTheEngine() throws Exception {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        // Registers an activity answering the crop action for images; the library flow sends
        // picked photos to it.
        ComponentName crop = new ComponentName("com.crop", "com.crop.Crop");
        pm.addActivityIfNotPresent(crop);
        pm.addIntentFilterForActivity(crop, new IntentFilter("com.android.camera.action.CROP", "image/*"));
        ShadowActivity sa = shadowOf(activity);

        String out = NativeCapture.of(() -> {
            // The authority names the file provider the output uri is built from, here
            // files/photos/newPhoto.jpg under it.
            Cocos2dxHelperExt.showCameraView("com.belrelix.lipaband.fileprovider", 15);
            Intent capture = sa.getNextStartedActivityForResult().intent;
            Uri photo = Uri.parse("content://com.belrelix.lipaband.fileprovider/files/photos/newPhoto.jpg");
            assertEquals(photo, capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
            // the camera app writes a photo there (square: under Robolectric a photo read
            // through a content uri decodes as 100x100 whatever its size)
            ImageIO.write(new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB), "png",
                    new File(activity.getFilesDir(), "photos/newPhoto.jpg"));
            // On RESULT_OK the 100x100 photo is reported at 15x15; the bracketed number fits
            // width*height*4 bytes, 15*15*4 = 900.
            sa.receiveResult(capture, Activity.RESULT_OK, null);
            idle();
            // the user backs out of the camera; the earlier photo is still in the file
            Cocos2dxHelperExt.showCameraView("com.belrelix.lipaband.fileprovider", 15);
            // A cancelled capture reports callCancel even though the file still holds the earlier
            // photo.
            sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
            idle();

            Cocos2dxHelperExt.showLibraryView();
            Intent pick = sa.getNextStartedActivityForResult().intent;
            sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
            idle();
            // The crop request is an explicit intent to the registered component, carrying the
            // picked uri as its data.
            Intent cropping = sa.getNextStartedActivityForResult().intent;
            assertEquals(crop, cropping.getComponent());
            assertEquals(photo, cropping.getData());
            Bitmap cropped = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            // The crop returns a bitmap in the data extra; it reaches the engine at its own 4x4
            // size, giving 4*4*4 = 64, not rescaled to 15.
            sa.receiveResult(cropping, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
            idle();

            // the user backs out of the library
            Cocos2dxHelperExt.showLibraryView();
            sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
            idle();
        });
        // One callback per answered request, in the order the results were received.
        assertEquals("CameraEventHandlerBridge.callSuccess([900], 15, 15)\n"
                + "CameraEventHandlerBridge.callCancel()\n"
                + "CameraEventHandlerBridge.callSuccess([64], 4, 4)\n"
                + "CameraEventHandlerBridge.callCancel()\n", out);

        // No camera feature is declared by default, so hasCamera is false until the feature is
        // set.
        assertFalse(Cocos2dxHelperExt.hasCamera());
        pm.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        assertTrue(Cocos2dxHelperExt.hasCamera());
    }
}
