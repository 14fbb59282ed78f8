/*
 * Stand-in for the game engine's GL view (org.cocos2dx.lib, not part of this project): a
 * GLSurfaceView with no renderer started, holding the engine's text field.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.inputmethod.InputMethodManager;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static Cocos2dxGLSurfaceView sView;
    private Cocos2dxEditText mEditText;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        sView = this;
    }

    void setCocos2dxEditText(Cocos2dxEditText editText) {
        mEditText = editText;
    }

    public Cocos2dxEditText getCocos2dxEditText() {
        return mEditText;
    }

    /** Hides the soft keyboard of the text field. */
    public static void closeIMEKeyboard() {
        Cocos2dxEditText editText = sView.mEditText;
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
