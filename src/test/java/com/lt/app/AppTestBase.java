package com.lt.app;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import model.AppConfig;

import online.xtim.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Runs the app against an HTTP server of the test's own on the port of the config_url setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String HOME = "http://app.test/home";
    final List<String> reports = new CopyOnWriteArrayList<>();
    HttpServer server;
    volatile String config;
    volatile CountDownLatch gate = new CountDownLatch(0);

    @Before
    public void resetApp() {
        App.config = null;
        core.JsBridge.pendingUrl = null;
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    static String configUrl() {
        return RuntimeEnvironment.getApplication().getString(R.string.config_url);
    }

    static String config(String fields) {
        return "{\"ok\":true,\"url\":\"" + HOME + "\",\"report\":\"" + configUrl() + "/report\"" + (fields.isEmpty() ? "" : "," + fields) + "}";
    }

    void serve(String json) throws Exception {
        config = json;
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", new URL(configUrl()).getPort()), 0);
        server.createContext("/", exchange -> {
            byte[] body = new byte[0];
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod())) {
                reports.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            } else if (path.endsWith(".png")) {
                body = Files.readAllBytes(Path.of("stubs/server/logo.png"));
            } else {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                body = config.getBytes(UTF_8);
            }
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    MainActivity launch(String fields) throws Exception {
        serve(config(fields));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.webView != null);
        return activity;
    }

    static void setConfig(String fields) throws Exception {
        App.config = AppConfig.fromJson(config(fields));
    }

    static WebActivity open(String url) {
        return Robolectric.buildActivity(WebActivity.class, view(url)).setup().get();
    }

    static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    static ShadowWebView web(WebActivity activity) {
        return shadowOf(activity.getWebView());
    }

    static void answer(WebActivity activity, String value) {
        web(activity).getLastEvaluatedJavascriptCallback().onReceiveValue(value);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
