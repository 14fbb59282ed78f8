/*
 * Runs LongAsyncTask on the calling thread to unzip the tree named by a Bundle's src and dest into
 * the app's files directory. It then checks the unpacked files and the result given to the
 * listener, for both a normal run and a task cancelled before it starts.
 */
package com.belrelix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.belrelix.main.MApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LongAsyncTaskTest {

    private static String text(String path) throws Exception {
        // Paths are relative to getFilesDir(), and trim drops any trailing newline in the file.
        File f = new File(MApplication.getContext().getFilesDir(), path);
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim();
    }

    @Test
    public void unzipsEachPlainFileOfTheTreeAndTellsTheListener() throws Exception {
        List<Boolean> told = new ArrayList<>();
        Bundle tree = new Bundle();
        tree.putString("src", "games");
        tree.putString("dest", "out");

        // Using Runnable::run as the executor runs the background work inline; idling the main
        // looper then delivers the result to the listener.
        new LongAsyncTask(told::add).executeOnExecutor(Runnable::run, tree);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("<html>pack</html>", text("out/pack/index.html"));
        assertEquals("a", text("out/pack/img/a.txt"));
        assertEquals("more", text("out/more/more.txt"));

        LongAsyncTask cancelled = new LongAsyncTask(told::add);
        // cancel returns true for a task not yet started, and running it afterwards reports false
        // to the listener instead of unzipping.
        assertTrue(cancelled.cancel(false));
        cancelled.executeOnExecutor(Runnable::run, tree);
        shadowOf(Looper.getMainLooper()).idle();
        // One true from the full unzip, then one false from the cancelled task, in that order.
        assertEquals(List.of(true, false), told);
    }
}
