/*
 * Stand-in for the passport server's web side, which the app's Java code calls itself: the
 * agreement and policy texts at the URIs the profile names, the portal page (/portal), the web
 * pay pages (/paycenter/{mycard,ec,eb}/web), the Crunchyroll sign-in page (/passport/crunchyroll,
 * which redirects at once to /passport/crunchyroll/return with the player's token, uid and ext),
 * and the /paycenter/{google,mycard,onestore}/notify calls of the pay helpers (answered by
 * PassportServer from the orders it issued). It also stands in for WeChat's API (/sns/userinfo) for
 * the WeChat accounts the passport signed in, when the manifest meta-data wx_api_url names it.
 *
 * One port on this machine serves plain HTTP and, for the pay helpers' https:// notify addresses
 * and the Crunchyroll page, TLS with a certificate made for this run by the JDK's keytool; clients
 * in this process trust it besides the usual authorities. Settings (Java system properties):
 *   stub.passport.host  address to listen on (default: the loopback address)
 *   stub.passport.port  port to listen on (default 0: any free port)
 *   stub.passport.crunchyroll  "wait": the Crunchyroll page waits for the player and does not return
 * The profile reports the host:port actually bound.
 */
package eglsnative;

import com.norlavex.support.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public final class PassportHttp {
    private static ServerSocket server;
    private static SSLContext tls;
    private static String address;

    private PassportHttp() {
    }

    /** Starts listening once and returns host:port. */
    static synchronized String start() {
        if (address != null) return address;
        try {
            String host = System.getProperty("stub.passport.host", "");
            InetAddress bind = host.isEmpty() ? InetAddress.getLoopbackAddress() : InetAddress.getByName(host);
            server = new ServerSocket(Integer.getInteger("stub.passport.port", 0), 50, bind);
            String name = host.isEmpty() ? bind.getHostAddress() : host;
            try {
                tls = makeTls(bind.getHostAddress(), name);
            } catch (Exception e) {
                LogUtil.error("PassportHttp -> start(): no TLS:" + e);
            }
            address = (name.contains(":") ? "[" + name + "]" : name) + ":" + server.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen: " + e.getMessage(), e);
        }
        Thread accept = new Thread(PassportHttp::acceptLoop, "passport-http");
        accept.setDaemon(true);
        accept.start();
        LogUtil.debug("PassportHttp -> start():" + address);
        return address;
    }

    private static void acceptLoop() {
        while (true) {
            try {
                final Socket socket = server.accept();
                Thread worker = new Thread(() -> serve(socket), "passport-http-conn");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                LogUtil.error("PassportHttp -> accept:" + e);
                return;
            }
        }
    }

    private static void serve(Socket socket) {
        try (Socket plain = socket) {
            plain.setSoTimeout(10000);
            InputStream raw = plain.getInputStream();
            int first = raw.read();
            if (first < 0) return;
            byte[] consumed = {(byte) first};
            InputStream in;
            OutputStream out;
            Socket tlsSocket = null;
            if (first == 0x16 && tls != null) { // a TLS handshake record
                Socket replayed = new Replayed(plain, new SequenceInputStream(new ByteArrayInputStream(consumed), raw));
                SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(replayed, null, plain.getPort(), true);
                secure.setUseClientMode(false);
                tlsSocket = secure;
                in = new BufferedInputStream(secure.getInputStream());
                out = secure.getOutputStream();
            } else {
                in = new BufferedInputStream(new SequenceInputStream(new ByteArrayInputStream(consumed), raw));
                out = plain.getOutputStream();
            }
            try {
                handle(in, out);
            } finally {
                if (tlsSocket != null) tlsSocket.close();
            }
        } catch (Exception e) {
            LogUtil.error("PassportHttp -> serve:" + e);
        }
    }

    private static void handle(InputStream in, OutputStream out) throws IOException {
        String[] requestLine = readLine(in).split(" ");
        if (requestLine.length < 2) return;
        int length = 0;
        // Only a Content-Length header sizes the body here. A request sent with chunked
        // Transfer-Encoding has its body left unread and its form fields dropped, unlike a full
        // HTTP/1.1 server.
        for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
            int colon = header.indexOf(':');
            if (colon > 0 && header.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                length = Integer.parseInt(header.substring(colon + 1).trim());
            }
        }
        byte[] body = new byte[length];
        for (int read = 0; read < length; ) {
            int n = in.read(body, read, length - read);
            if (n < 0) break;
            read += n;
        }
        String target = requestLine[1];
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> params = parse(q < 0 ? "" : target.substring(q + 1));
        params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
        LogUtil.debug("PassportHttp -> " + requestLine[0] + " " + path);

        if (path.equals(PassportServer.AGREEMENT_URI)) {
            reply(out, 200, "text/plain", PassportServer.agreementText());
        } else if (path.equals(PassportServer.POLICY_URI)) {
            reply(out, 200, "text/plain", PassportServer.policyText());
        } else if (path.equals("/paycenter/google/notify")) {
            reply(out, 200, "text/plain", PassportServer.googleNotify(params));
        } else if (path.equals("/paycenter/mycard/notify")) {
            reply(out, 200, "text/plain", PassportServer.myCardNotify(params));
        } else if (path.equals("/paycenter/onestore/notify")) {
            reply(out, 200, "text/plain", PassportServer.oneStoreNotify(params));
        } else if (path.equals("/sns/userinfo")) {
            reply(out, 200, "application/json", PassportServer.weChatUserInfo(params));
        } else if (path.equals("/passport/crunchyroll")) {
            // The player signs in at once and the page returns to the app, unless it is to wait.
            if (System.getProperty("stub.passport.crunchyroll", "").equals("wait")) {
                reply(out, 200, "text/html", "<html><body><h1>Sign in with Crunchyroll</h1></body></html>");
            } else {
                redirect(out, "/passport/crunchyroll/return?" + PassportServer.crunchyrollReturn());
            }
        } else if (path.equals("/portal")) {
            reply(out, 200, "text/html", "<html><body><h1>" + PassportServer.get("Package") + "</h1><p>Account "
                    + html(params.get("eglsaccount")) + "</p></body></html>");
        } else if (path.startsWith("/paycenter/") && path.endsWith("/web")) {
            String id = first(params, "facTradeSeq", "MerchantTradeNo", "OrderId");
            PassportServer.Order order = PassportServer.order(id);
            if (order == null) {
                reply(out, 404, "text/plain", "unknown order");
            } else {
                reply(out, 200, "text/html", "<html><body><h1>Order " + order.id + "</h1><p>" + html(order.productId)
                        + ": " + html(order.amount) + "</p><p>" + (order.paid ? "Paid" : "Waiting for the payment")
                        + "</p></body></html>");
            }
        } else {
            reply(out, 404, "text/plain", "not found");
        }
    }

    private static void reply(OutputStream out, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        // Every status other than 200 is labelled Not Found. Connection: close, together with
        // serve closing the socket, means each connection carries one request, where an HTTP/1.1
        // server would keep it open for more.
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "; charset=utf-8\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static void redirect(OutputStream out, String location) throws IOException {
        out.write(("HTTP/1.1 302 Found\r\nLocation: " + location + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') line.write(c);
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String first(Map<String, String> params, String... names) {
        for (String name : names) {
            if (params.containsKey(name)) return params.get(name);
        }
        return null;
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The accepted connection with the byte read to tell TLS from plain HTTP put back in front. */
    private static final class Replayed extends Socket {
        private final Socket socket;
        private final InputStream in;

        Replayed(Socket socket, InputStream in) {
            this.socket = socket;
            this.in = in;
        }

        @Override
        public InputStream getInputStream() {
            return in;
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return socket.getOutputStream();
        }

        @Override
        public boolean isConnected() {
            return socket.isConnected();
        }

        @Override
        public boolean isClosed() {
            return socket.isClosed();
        }

        @Override
        public InetAddress getInetAddress() {
            return socket.getInetAddress();
        }

        @Override
        public int getPort() {
            return socket.getPort();
        }

        @Override
        public void setSoTimeout(int timeout) throws java.net.SocketException {
            socket.setSoTimeout(timeout);
        }

        @Override
        public int getSoTimeout() throws java.net.SocketException {
            return socket.getSoTimeout();
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }

    /**
     * A key pair and certificate for this run (keytool), the server's TLS context, and this
     * process's HTTPS clients set to trust that certificate as well as the JDK's authorities.
     * The pay tests' notify server uses it too.
     */
    public static SSLContext makeTls(String ip, String name) throws Exception {
        Path dir = Files.createTempDirectory("passport-tls");
        Path store = dir.resolve("passport.p12");
        String password = Long.toHexString(Double.doubleToLongBits(Math.random()));
        String san = "san=ip:" + ip + ",dns:localhost" + (name.equals(ip) || name.contains(":") ? "" : ",dns:" + name);
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "passport", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=" + name, "-ext", san, "-storetype", "PKCS12", "-keystore", store.toString(),
                "-storepass", password, "-keypass", password).redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, password.toCharArray());
        } finally {
            Files.deleteIfExists(store);
            Files.deleteIfExists(dir);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password.toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keyManagers.getKeyManagers(), null, null);

        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts"))) {
            trusted.load(in, null);
        }
        trusted.setCertificateEntry("passport", keys.getCertificate("passport"));
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, trustManagers.getTrustManagers(), null);
        // This replaces the process-wide default for every HttpsURLConnection opened afterwards.
        // As a result, the pay helpers' https notify calls, and any other HTTPS client in this
        // process, trust this run's certificate as well as the JDK's authorities.
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
        return serverContext;
    }
}
