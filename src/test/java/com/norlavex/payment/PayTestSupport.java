/*
 * Helpers the pay tests share. await polls a supplier while idling the main looper, so callbacks
 * that worker threads post there get to run. RecordingHandler.next, NotifyServer.call and
 * answerScreen all wait through it. NotifyServer is an HTTPS server on a free loopback port that
 * records each request as "METHOD path?decoded parameters" and answers from a queue of statuses.
 * stop shuts the server and restores the default SSL socket factory captured when the server was
 * built. answerScreen runs the activity a caller started for a result and hands its result back to
 * the caller's handler.
 */
package com.norlavex.payment;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.interfaces.SDKPurchaseHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import eglsnative.PassportHttp;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Supplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/** What the pay tests share: a handler that records calls, a notify server, and the screens' answers. */
final class PayTestSupport {
    private PayTestSupport() {
    }

    /** Runs the main looper until the value is there (purchase results come from worker threads). */
    static <T> T await(Supplier<T> value) {
        // Polls for at most 20 seconds, with 20 ms sleeps between tries. Because null means "not
        // yet", a supplier whose real answer is null can only time out.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T found = value.get();
            if (found != null) {
                return found;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure rather than being ignored.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** The purchase handler the platform would register, recording each call in order. */
    static final class RecordingHandler implements SDKPurchaseHandler {
        /**
         * Callbacks can arrive on worker threads, hence a concurrent queue. next removes the
         * oldest entry, so a test reads the calls in order and each one once.
         */
        final BlockingQueue<String> calls = new LinkedBlockingQueue<>();

        String next() {
            return await(calls::poll);
        }

        @Override
        public void onTry() {
            calls.add("try");
        }

        @Override
        public void onStart() {
            calls.add("start");
        }

        @Override
        public void onCancel() {
            calls.add("cancel");
        }

        @Override
        public void onError() {
            calls.add("error");
        }

        @Override
        public void onFinish(TradeInfo t) {
            // A trade with order O, product gem_100 and amount 4.99 is recorded as "finish
            // O|gem_100|4.99". Empty fields leave the bars adjacent, as in "finish O||".
            calls.add("finish " + t.getEglsOrderInfo() + "|" + t.getProductId() + "|" + t.getAmount());
        }
    }

    /**
     * The passport's /paycenter notify endpoints over TLS: records each call; answers the queued
     * status (0: closes the connection with no answer) or 200 "success".
     */
    static final class NotifyServer {
        /**
         * Server threads add to this list while the test thread reads it, so a copy-on-write list
         * is used.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();
        /**
         * Each request takes one status from the front. When the queue is empty the answer is 200.
         * The handler polls under the deque's lock because ArrayDeque itself is not thread-safe.
         */
        final Deque<Integer> statuses = new ArrayDeque<>();
        private final HttpsServer server;
        /**
         * The default factory as it was at construction, which stop puts back.
         */
        private final SSLSocketFactory clientTls = HttpsURLConnection.getDefaultSSLSocketFactory();

        NotifyServer() throws Exception {
            // Port 0 lets the system choose a free port, which host reads back. A backlog of 0
            // means the system default.
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(PassportHttp.makeTls("127.0.0.1", "127.0.0.1")));
            // The context matches every path under /paycenter/, so each channel's notify endpoint
            // lands in this one handler.
            server.createContext("/paycenter/", exchange -> {
                String body;
                try (InputStream in = exchange.getRequestBody()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                // The parameters come from the body, or from the raw query when the body is empty.
                // A GET with query a=1&b=2 is recorded as "GET /paycenter/x/notify?a=1&b=2". With
                // neither a body nor a query, only "path?" is recorded.
                String query = exchange.getRequestURI().getRawQuery();
                calls.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + "?"
                        + URLDecoder.decode(body.isEmpty() && query != null ? query : body, "UTF-8"));
                Integer status;
                synchronized (statuses) {
                    status = statuses.poll();
                }
                // Status 0 closes the exchange before any headers are sent, so the client sees the
                // connection drop with no answer.
                if (status != null && status == 0) {
                    exchange.close();
                    return;
                }
                byte[] reply = "success".getBytes(StandardCharsets.UTF_8);
                // Any other queued status, such as 503, is sent with the same "success" body. Only
                // an empty queue gives 200.
                exchange.sendResponseHeaders(status == null ? 200 : status, reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            });
            server.start();
        }

        String host() {
            // In host:port form, as Settings.passportHost takes it.
            return "127.0.0.1:" + server.getAddress().getPort();
        }

        String call(int index) {
            // Waits until at least index + 1 requests are recorded. call(2), for example, needs a
            // third request.
            return await(() -> calls.size() > index ? calls.get(index) : null);
        }

        void stop() {
            server.stop(0);
            HttpsURLConnection.setDefaultSSLSocketFactory(clientTls);
        }
    }

    interface ResultReceiver {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /** Plays the screen the caller started for a result and hands its answer back, as Android would. */
    static void answerScreen(Activity caller, ResultReceiver receiver) throws ClassNotFoundException {
        // Waits until the caller has started an activity for a result. That intent must name its
        // component explicitly, or the class cannot be found below.
        ShadowActivity.IntentForResult started = await(() -> shadowOf(caller).getNextStartedActivityForResult());
        assertNotNull(started.intent.getComponent());
        // asSubclass throws ClassCastException when the named class is not an Activity.
        Class<? extends Activity> screen = Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup takes the screen through create, start and resume, and the screen sets its result
        // during that. The result code and intent are then read from its shadow.
        ShadowActivity answered = shadowOf(Robolectric.buildActivity(screen, started.intent).setup().get());
        // The receiver gets the request code of the original start, as Android's onActivityResult
        // would.
        receiver.onActivityResult(started.requestCode, answered.getResultCode(), answered.getResultIntent());
    }
}
