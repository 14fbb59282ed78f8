/*
 * Stand-in for the game engine's activity (org.cocos2dx.lib, not part of this project): loads the
 * native library the manifest names, shows the engine's frame layout (a text field and a GL
 * view with no renderer started) and runs the tasks handed to runOnGLThread, in order, on one
 * background thread in place of the engine's GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Cocos2dxActivity extends Activity {
    private FrameLayout mFrameLayout;
    private Cocos2dxGLSurfaceView mGLSurfaceView;

    // the one GL thread of the process: tasks in the order given; the thread ends when idle
    private static final ThreadPoolExecutor sGLThread = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), r -> {
                Thread t = new Thread(r, "GLThread");
                t.setDaemon(true);
                return t;
            });

    static {
        sGLThread.allowCoreThreadTimeOut(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getIntent().getComponent(),
                    PackageManager.GET_META_DATA);
            System.loadLibrary(info.metaData.getString("android.app.lib_name"));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }

        ViewGroup.LayoutParams fill = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.setLayoutParams(fill);
        Cocos2dxEditText editText = new Cocos2dxEditText(this);
        editText.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mFrameLayout.addView(editText);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        mGLSurfaceView.setCocos2dxEditText(editText);
        mFrameLayout.addView(mGLSurfaceView);
        setContentView(mFrameLayout);
    }

    public FrameLayout getFrameLayout() {
        return mFrameLayout;
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    public void runOnGLThread(Runnable runnable) {
        sGLThread.execute(runnable);
    }
}
