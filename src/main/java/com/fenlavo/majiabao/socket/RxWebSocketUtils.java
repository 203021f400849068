package com.fenlavo.majiabao.socket;

import android.content.Context;

import cn.fenlavo.qfhx.AppPreferences;
import cn.fenlavo.qfhx.JsonParser;
import cn.fenlavo.qfhx.UserPrefs;

import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.socket.bean.MessageSocketBean;
import com.fenlavo.majiabao.socket.bean.SocketBaseBean;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The signed-in user's one WebSocket to the server (URL: string resource socket_url, overridden by
 * the stored preference "socket_url", with ?token=). Each chat message that arrives is posted on
 * EventBus as a SocketBaseBean&lt;MessageSocketBean&gt;.
 */
public class RxWebSocketUtils {

    private static RxWebSocketUtils instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Type messageType = new TypeToken<SocketBaseBean<MessageSocketBean>>() {
    }.getType();
    private WebSocket webSocket;
    private String url;

    public static synchronized RxWebSocketUtils getInstance() {
        if (instance == null) {
            instance = new RxWebSocketUtils();
        }
        return instance;
    }

    /** Opens the socket for the signed-in user, unless it is already open for the same user. */
    public synchronized void register(Context context) {
        String base = AppPreferences.getInstance().getString("socket_url", context.getString(R.string.socket_url));
        String newUrl = base + (base.contains("?") ? "&" : "?") + "token=" + UserPrefs.getInstance().getString("user_token", "");
        if (webSocket != null && newUrl.equals(url)) {
            return;
        }
        unregister();
        url = newUrl;
        webSocket = client.newWebSocket(new Request.Builder().url(newUrl).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket socket, String text) {
                SocketBaseBean<MessageSocketBean> bean = new JsonParser().fromJson(text, messageType);
                if (bean != null && bean.getData() != null && bean.getData().getData() != null) {
                    EventBus.getDefault().post(bean);
                }
            }

            @Override
            public void onClosed(WebSocket socket, int code, String reason) {
                forget(socket);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                forget(socket);
            }
        });
    }

    private synchronized void forget(WebSocket socket) {
        if (webSocket == socket) {
            webSocket = null;
        }
    }

    /** Closes the socket. */
    public synchronized void unregister() {
        if (webSocket != null) {
            webSocket.close(1000, "unregister");
            webSocket = null;
        }
    }

    /** Sends the text over the open socket (queued until it is connected); dropped when none is open. */
    public synchronized void sendMessageToServer(String text) {
        if (webSocket != null) {
            webSocket.send(text);
        }
    }
}
