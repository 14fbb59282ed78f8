/*
 * Stand-in for the game engine's text field (org.cocos2dx.lib, not part of this project): an
 * EditText.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.EditText;

public class Cocos2dxEditText extends EditText {
    public Cocos2dxEditText(Context context) {
        super(context);
    }
}
