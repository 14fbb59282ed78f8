/*
 * Checks that QRCodeDialog, once shown, loads its image from URL_ERWEIMA_EN, and falls back to the
 * erweima_en.png asset when the fetch fails. It also checks that dismiss stops
 * CalberioAdapterService. The fetch is routed to a local server by setting the HTTP proxy
 * properties, and tearDown clears them so other tests connect directly.
 */
package com.calberio.lajoinadapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QRCodeDialogTest {

    /**
     * Kept as a field so tearDown can stop it after an assert failure; the test nulls it once it
     * stops the server itself.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void showsTheFetchedImageElseTheAssetAndDismissStopsTheService() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 7x5 PNG gives sizes that identify the fetched image.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] body = png.toByteArray();
        final List<String> asked = new ArrayList<>();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request gets the same PNG whatever its URL, and the requested URI is recorded.
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Through a proxy the client sends the full absolute URL as the request target, which is
        // why asked can be compared with the whole URL.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));

        Bitmap fetched = showAndWait(new QRCodeDialog(RuntimeEnvironment.getApplication()));
        assertEquals(QRCodeDialog.URL_ERWEIMA_EN, asked.get(0));
        assertEquals(7, fetched.getWidth());
        assertEquals(5, fetched.getHeight());

        // With the server stopped the proxy connection fails, so the dialog has to use its asset.
        server.stop(0);
        server = null;
        QRCodeDialog dialog = new QRCodeDialog(RuntimeEnvironment.getApplication());
        Bitmap asset = BitmapFactory.decodeStream(dialog.getContext().getAssets().open("erweima_en.png"));
        // sameAs compares pixels, so the shown bitmap must match the decoded asset.
        assertTrue(asset.sameAs(showAndWait(dialog)));

        dialog.dismiss();
        assertEquals(CalberioAdapterService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    private static Bitmap showAndWait(QRCodeDialog dialog) throws InterruptedException {
        dialog.show();
        // The image load finishes off the test thread and posts message what 1 or 2 to the
        // dialog's handler. Polling up to 1000 times at 10 ms, about 10 seconds, waits for either
        // before the looper is idled to handle it.
        for (int i = 0; i < 1000 && !dialog.handler.hasMessages(1) && !dialog.handler.hasMessages(2); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = dialog.getWindow().findViewById(android.R.id.content);
        // The image is read from the first child of the dialog's content view.
        ImageView image = (ImageView) content.getChildAt(0);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }
}
