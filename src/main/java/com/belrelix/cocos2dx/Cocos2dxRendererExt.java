/*
 * Overrides per-frame drawing so that each frame calls only the native render routine and skips
 * the base onDrawFrame.
 */
package com.belrelix.cocos2dx;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.Cocos2dxRenderer;

    public class Cocos2dxRendererExt extends Cocos2dxRenderer {

        @Override
        public void onDrawFrame(final GL10 gl) {
            Cocos2dxRendererExt.nativeRender();
        }

        private static native void nativeRender();
    }
