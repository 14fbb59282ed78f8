/*
 * Dialog that shows a QR code image. When it is created, it starts a background download of a
 * Chinese or English image, chosen by Utils.isZh. The handler then puts either the downloaded
 * bitmap or a matching bundled asset into a single ImageView. The worker thread writes bitmapEwm
 * first and then posts a message. The handler runs on the thread that built the dialog and reads
 * bitmapEwm only after that message arrives. Download errors, non-200 replies and images that fail
 * to decode all fall back to the asset, and dismissing the dialog also sends a stop request for
 * CalberioAdapterService.
 */
package com.calberio.lajoinadapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import com.calberio.httplib.CalberioHttpCenter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Shows a QR code image fetched from the network by language, falling back to a bundled asset.
 * Dismissing it also stops CalberioAdapterService.
 */
public class QRCodeDialog extends AlertDialog {

    private static final int LOAD_QRCODE_FAILED = 1;
    private static final int LOAD_QRCODE_SUCCESS = 2;
    public static final String URL_ERWEIMA_ZH = "http://market.example/Uploads/action/2dimensionalbarcode.png";
    public static final String URL_ERWEIMA_EN = "http://market.example/Uploads/action/2dimensionalbarcode_EN.png";
    private Context context;
    private Bitmap bitmapEwm = null;
    /**
     * new Handler() binds to the Looper of the thread that constructs the dialog. The dialog must
     * therefore be built on a thread that has a Looper, normally the main thread, which is also
     * where the ImageView gets updated.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_QRCODE_FAILED:
                    bitmapEwm = getQRCodeBitmap();
                    if (bitmapEwm != null) {
                        qrcodeImageView.setImageBitmap(bitmapEwm);// 这里设置二维码背景
                    }
                    break;
                // Success only means HTTP 200. decodeStream may still have returned null, so in
                // that case the asset is tried as well.
                case LOAD_QRCODE_SUCCESS:
                    if (bitmapEwm == null) {
                        bitmapEwm = getQRCodeBitmap();
                    }
                    if (bitmapEwm != null) {
                        qrcodeImageView.setImageBitmap(bitmapEwm);
                    }
                    break;

                default:
                    break;
            }
        }
    };
    private ImageView qrcodeImageView;

    public QRCodeDialog(Context context) {
        super(context);
        this.context = context;
    }

    public QRCodeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void dismiss() {
        // The stop request goes out before the dialog closes, on every dismissal, including a
        // touch outside the dialog, which cancels and therefore dismisses it.
        Intent intent = new Intent(context, CalberioAdapterService.class);
        context.stopService(intent);
        super.dismiss();
    }

    // 初始化视图
    private void initView() {
        qrcodeImageView = new ImageView(context);
        // Alpha 00 makes the view background fully transparent, so only the bitmap shows.
        qrcodeImageView.setBackgroundColor(Color.parseColor("#00ffffff"));//这里设置二维码ImageView背景
        // The download starts before the view is attached. The handler sets the image only later,
        // and by then qrcodeImageView already exists because it was assigned just above.
        getBitmapFromNet();

        getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        getWindow().setContentView(qrcodeImageView);
        setCanceledOnTouchOutside(true);// 点击对话框外部时取消对话框
    }

    // 从assets目录读取二维码图片
    private Bitmap getQRCodeBitmap() {
        Bitmap b = null;
        try {

            InputStream image = null;
            // The asset name uses the same language check as the download URL, so the fallback
            // image matches the language of the network image.
            if (Utils.isZh(context)) {
                image = context.getAssets().open("erweima.png");
            } else {
                image = context.getAssets().open("erweima_en.png");
            }

            // 打开文件
            InputStream is = getContext().getAssets().open("qrcode.png");
            // 从assets目录下读取图片
            b = BitmapFactory.decodeStream(image);
            image.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();

        }
        return b;
    }

    public void getBitmapFromNet() {
        new Thread() {
            public void run() {
                try {
                    Log.e("aaaa", "getBitmapFromNet");

                    String url = URL_ERWEIMA_ZH;
                    if (Utils.isZh(context)) {
                        url = URL_ERWEIMA_ZH;
                    } else {
                        url = URL_ERWEIMA_EN;
                    }

                    // 从指定网站上获取二维码图片
                    HttpURLConnection conn = CalberioHttpCenter.getInstance(context).getProxyHttpConnection(url);
                    conn.setRequestMethod("GET");
                    // Only a 10 s read timeout is set here. The connect timeout is whatever the
                    // connection from CalberioHttpCenter already has.
                    conn.setReadTimeout(10000);
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {// 获取访问网络后的反馈信息
                        Log.e("aaaa", "getBitmapFromNet success");
                        InputStream inputStream = conn.getInputStream();// 获得服务器图片的资源
                        bitmapEwm = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        // bitmapEwm is assigned before the message is sent, so the handler sees
                        // either the downloaded bitmap or null.
                        handler.sendEmptyMessage(LOAD_QRCODE_SUCCESS);
                    } else {
                        Log.e("aaaa", "getBitmapFromNet failed");
                        handler.sendEmptyMessage(LOAD_QRCODE_FAILED);
                    }
                    conn.disconnect();
                } catch (IOException e) {
                    handler.sendEmptyMessage(LOAD_QRCODE_FAILED);
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
