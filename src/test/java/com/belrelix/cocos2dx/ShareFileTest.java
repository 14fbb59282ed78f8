/*
 * Checks that shareFile wraps an ACTION_SEND intent in a chooser with the given title and mime
 * type, and a content uri built by the file provider from the authority and a path under the files
 * root.
 */
package com.belrelix.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.belrelix.cpp.AppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareFileTest {

    // FileProvider caches each authority's roots statically, but every test has its own files dir.
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        // The cache is a private static map reached by reflection; clearing it makes the provider
        // read its roots again for this test's directories.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void shareFileStartsChooserWithFileProviderUri() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        Cocos2dxHelperExt.shareFile("com.belrelix.lipaband.fileprovider", "image/png", "shots/band.png", "Share with");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The path shots/band.png maps under the files root, shown as files in the uri; the file
        // itself is never created.
        assertEquals("content://com.belrelix.lipaband.fileprovider/files/shots/band.png", stream.toString());
    }
}
