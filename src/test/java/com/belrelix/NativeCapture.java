package com.belrelix;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxActivity;

/** Test helper: what the engine's native side (stubs/jni) prints while a piece of code runs, and its GL thread. */
public final class NativeCapture {
    static {
        System.loadLibrary("nativecapture");
    }

    private static native void begin(String path);

    private static native void end();

    public interface Job {
        void run() throws Exception;
    }

    /** Runs job and returns the lines native code printed meanwhile. */
    public static String of(Job job) throws Exception {
        File f = File.createTempFile("native", ".txt");
        begin(f.getPath());
        try {
            job.run();
        } finally {
            end();
        }
        String out = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        f.delete();
        return out;
    }

    /** Waits until the tasks handed to the engine's GL thread so far have run. */
    public static void drainGlThread(Cocos2dxActivity activity) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        activity.runOnGLThread(done::countDown);
        if (!done.await(5, TimeUnit.SECONDS)) {
            throw new AssertionError("the GL thread did not get to the end of its tasks");
        }
    }
}
