/*
 * Starts a JDK HttpServer on a free local port that echoes back the request method and body. It
 * uses this server to check requestByHttpPost with and without a Context: the form must be sent
 * URL-encoded by POST and the response body returned.
 */
package com.calberio.lajoinadapter;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

    @Test
    public void postsFormAndReturnsBodyWithAndWithoutContext() throws Exception {
        System.clearProperty("http.proxyHost"); // straight to the local server
        // Port 0 lets the system pick a free port, which is read back through getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = (exchange.getRequestMethod() + " " + form).getBytes(StandardCharsets.UTF_8);
            // The /missing path answers 404, so the second call covers a failing status.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // The space in the value must arrive as a plus, as form URL encoding requires.
            Map<String, String> form = Collections.singletonMap("name", "lipa band");

            assertEquals("POST name=lipa+band", HttpHelper.requestByHttpPost(base + "/pay", form));
            // A non-2xx status still gives the body back.
            assertEquals("POST name=lipa+band",
                    HttpHelper.requestByHttpPost(RuntimeEnvironment.getApplication(), base + "/missing", form));
        } finally {
            // stop(0) closes the server at once, and doing it in finally frees the port even when
            // an assert fails.
            server.stop(0);
        }
    }
}
