package stubserver;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * WebSocket side of the stand-in server. A client connects to {@code ws://127.0.0.1:PORT/?token=T};
 * {@link #send} reaches every open socket of a user; incoming text goes to the server's
 * socket-message hooks.
 */
public final class Push extends WebSocketServer {
    private final StubServer server;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;

    Push(StubServer server, int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.server = server;
        setReuseAddr(true);
        setDaemon(true);
    }

    void startAndWait() throws Exception {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("WebSocket server did not start");
        }
        if (startError != null) {
            throw startError;
        }
    }

    /** Sends the text to every open socket of this user. */
    public void send(String uid, String json) {
        for (WebSocket conn : getConnections()) {
            if (conn.isOpen() && uid != null && uid.equals(conn.getAttachment())) {
                conn.send(json);
            }
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String token = null;
        String rd = handshake.getResourceDescriptor();
        int q = rd.indexOf('?');
        if (q >= 0) {
            token = StubServer.parseForm(rd.substring(q + 1)).get("token");
        }
        Map<String, Object> user = server.store().userByToken(token);
        if (user == null) {
            conn.close(1008, "unknown token");
            return;
        }
        conn.setAttachment(user.get("uid"));
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        Object uid = conn.getAttachment();
        if (uid != null) {
            server.socketMessage(server.store().userByUid(uid.toString()), text);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            startError = ex;
            started.countDown();
        } else {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
