/*
 * Checks that a draw call on Cocos2dxRendererExt yields one nativeRender call, captured through
 * NativeCapture; the activity is set up first and the GL argument can be null.
 */
package com.belrelix.cocos2dx;

import static org.junit.Assert.assertEquals;

import com.belrelix.NativeCapture;
import com.belrelix.cpp.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxRendererExtTest {

    @Test
    public void drawFrameRendersNatively() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals("Cocos2dxRendererExt.nativeRender()\n",
                NativeCapture.of(() -> new Cocos2dxRendererExt().onDrawFrame(null)));
    }
}
