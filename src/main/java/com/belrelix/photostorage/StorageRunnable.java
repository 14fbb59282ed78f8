package com.belrelix.photostorage;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.belrelix.cocos2dx.ICocos2dxHandlerExt;
import com.belrelix.main.MApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Store screenshots externally
 **/
public class StorageRunnable implements Runnable {

    /**
     * Path of the source image to be copied out.
     */
    private String path;
    private ICocos2dxHandlerExt listener;// notified whether the file was saved on the device

    public StorageRunnable(String path, ICocos2dxHandlerExt listener) {
        this.path = path;
        this.listener = listener;
    }

    @Override
    public void run() {
        String state = Environment.getExternalStorageState();
        boolean mExternalStorageNotWriteable = false;
        try {
            if (!Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                // The media is not mounted or is read-only
                mExternalStorageNotWriteable = true;
            }
            File fSrc = new File(path);

            // A missing source file, or external storage that cannot be written, is reported as
            // failure and nothing is written.
            if (!fSrc.exists() || mExternalStorageNotWriteable) {
                listener.onEventUnSuccess();
            } else {
                if (mExternalStorageNotWriteable) {
                    File path = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), "BelreLix");
                    if (!path.mkdirs() && !path.isDirectory()) {
                        Log.e("TAG", "Directory not created");
                        listener.onEventUnSuccess();
                        return;
                    }

                    copy(fSrc, new File(path, fSrc.getName()));

                    // The image is also inserted into the MediaStore, using the source path, title
                    // and description.
                    MediaStore.Images.Media.insertImage(MApplication.getContext().getContentResolver(), fSrc.getAbsolutePath(), fSrc.getName(), fSrc.getName());
                    listener.onEventSuccess();

                } else {
                    File path = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM);
                    path.mkdirs();

                    File dirFile = new File(path, "BelreLix");
                    dirFile.mkdirs();

                    // Numbered by the count of entries already in the folder plus one, counting
                    // every entry, not only screenshots: 3 entries gives screenshot-4.png. A name
                    // already taken (an earlier screenshot was deleted) moves on to the next
                    // number.
                    File newFile = new File(dirFile, String.format("screenshot-%d.png", (count(dirFile) + 1)));
                    for (int n = count(dirFile) + 2; newFile.exists(); n++) {
                        newFile = new File(dirFile, String.format("screenshot-%d.png", n));
                    }
                    // The scan intent only carries the Uri; it is broadcast after the copy so the
                    // scanner sees the finished file.
                    Intent mediaScanIntent = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile));

                    newFile.createNewFile();
                    copy(fSrc, newFile);

                    MApplication.getContext().sendBroadcast(mediaScanIntent);

                    listener.onEventSuccess();
                }
            }
        } catch (Exception e) {
            // Any exception here, including I/O errors from copy, is reported through
            // onEventUnSuccess.
            e.printStackTrace();
            listener.onEventUnSuccess();
        }
    }

    /**
     * Returns 0 for a null file, or when listing fails because the path is not a directory or
     * cannot be read.
     */
    private int count(File f) {
        int i = 0;
        if (f != null) {
            String[] s = f.list();
            if (f.list() != null) {
                i = s.length;
            }
        }
        return i;
    }

    /**
     * Returns the app's files directory on external storage
     */
    private File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/"
                + MApplication.getContext().getApplicationContext().getPackageName()
                + "/Files");

        return mediaStorageDir;
    }

    /**
     * Copies one file to another
     */
    public void copy(File src, File dst) throws IOException {
        // dst is created or truncated; the loop copies 1024-byte chunks until read returns -1 at
        // end of file.
        // Both streams are closed whether the copy finished or failed partway.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }
}
