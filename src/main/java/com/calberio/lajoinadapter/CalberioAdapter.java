/*
 * Starts CalberioAdapterService with an install mode, and optionally a brand, sent as Intent
 * extras, and stops it again on release. Each init overload builds a new explicit Intent and calls
 * startService. release raises the service's static cancelUpdate flag before asking the system to
 * stop the service.
 */
package com.calberio.lajoinadapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * Static entry points that start or stop CalberioAdapterService. The install mode travels as the
 * "installType" extra.
 */
public class CalberioAdapter {

    /**
     * The callbacks only write to the debug log and keep no reference to the IBinder they receive.
     */
    public static ServiceConnection connection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d("CalberioAdapter", "Activity ->Connected the Service");
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.d("CalberioAdapter", "Activity ->Disconnected the Service");
        }
    };

    public static void init(Context context, int installMode, String brand) {
        Intent intent = new Intent(context, CalberioAdapterService.class);
        intent.putExtra("installType", installMode);// 安装模式
        intent.putExtra("brand", brand);
        context.startService(intent);
    }

    /**
     * Same as the three-argument form, but sends no "brand" extra at all.
     */
    public static void init(Context context, int installMode) {
        Intent intent = new Intent(context, CalberioAdapterService.class);
        intent.putExtra("installType", installMode);// 安装模式
        context.startService(intent);
    }

    public static void init(Context context) {
        Intent intent = new Intent(context, CalberioAdapterService.class);
        // Install mode used when the caller gives none.
        intent.putExtra("installType", 3);// 安装模式
        context.startService(intent);
    }

    public static void release(Context context) {

        Intent intent = new Intent(context, CalberioAdapterService.class);

        // A static flag on the service class, raised before the stop request is sent.
        CalberioAdapterService.cancelUpdate = true;
        if (intent != null) {
            Log.i("ddp", "release---->stopService");
            context.stopService(intent);
        }
    }
}
