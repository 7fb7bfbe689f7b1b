// Stand-in for the app's ad bidding server, the ad socket that AdSocketClient talks to, which
// can't be had. A small TCP server on 127.0.0.1 that speaks the client's framing (8-byte total
// length, 8-byte header length, a JSON header with "op", then a body of gzip over the app's
// cipher text): it greets each connection with "ok", reads the client's new_session request,
// opens a session, offers each ad config it was given with offer(...) as an "ad" message, and
// ends the sdk and api rounds. It offers nothing until told to. Start it with start(8081), where
// the app looks by default, or on another port and point the app.adsocket system property at
// address().
package backend;

import app.dragsort.CryptoUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

public final class AdSocketServer {
    private static final String KEY = "REPLACE_WITH_KEY";
    private final ServerSocket server;
    private final List<String> offers = new CopyOnWriteArrayList<>();
    private volatile int sessions;

    private AdSocketServer(int port) throws IOException {
        server = new ServerSocket(port, 16, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptLoop, "ad-socket-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts a server on the port (0 picks a free one). */
    public static AdSocketServer start(int port) throws IOException {
        return new AdSocketServer(port);
    }

    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    /** An sdk config the server offers from now on, e.g. {"ty":"sdk","ad_plat":9,"ad_id":"unit","price":1.0}. */
    public void offer(String adJson) {
        offers.add(adJson);
    }

    /** The sessions opened so far. */
    public int sessions() {
        return sessions;
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "ad-socket-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            OutputStream out = s.getOutputStream();
            out.write("ok".getBytes(StandardCharsets.UTF_8));
            DataInputStream in = new DataInputStream(s.getInputStream());
            long total = in.readLong();
            in.readLong();
            in.readFully(new byte[(int) total]);
            int session = ++sessions;
            out.write(frame("new_session", "{\"session_id\":\"" + UUID.randomUUID() + "\",\"tag\":\"S" + session + "\",\"tag_api\":\"A" + session + "\"}"));
            for (String offer : offers) out.write(frame("ad", offer));
            out.write(frame("ad_sdk_done", null));
            out.write(frame("ad_api_done", null));
            out.flush();
            // The client closes the connection once both rounds are done.
            while (in.read() >= 0) {
                // drain
            }
        } catch (IOException ignored) {
        }
    }

    private static byte[] frame(String op, String body) throws IOException {
        byte[] header = ("{\"version\":3,\"op\":\"" + op + "\"}").getBytes(StandardCharsets.UTF_8);
        byte[] bodyBytes = new byte[0];
        if (body != null) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(CryptoUtil.encrypt(body, KEY).getBytes(StandardCharsets.UTF_8));
            }
            bodyBytes = zipped.toByteArray();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.writeLong(header.length + bodyBytes.length);
        data.writeLong(header.length);
        data.write(header);
        data.write(bodyBytes);
        return out.toByteArray();
    }
}
