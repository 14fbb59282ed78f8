/*
 * A WebView that carries a caller-supplied long and redraws constantly, because every onDraw calls
 * invalidate to request the next draw.
 */
package com.belrelix.main;

import android.content.Context;
import android.graphics.Canvas;
import android.webkit.WebView;

public class MWebView extends WebView {
    long ptr = 0;

    public MWebView(Context context) {
        super(context);
    }

    public MWebView setPointer(long ptr) {
        this.ptr = ptr;

        return this;
    }

    public long getPointer() {

        return this.ptr;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        this.invalidate();
    }
}
