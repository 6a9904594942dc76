// Stand-in for the maker's messaging client (com.belroria.sooonersocket): a small working client
// that relays through the backend stand-in over plain HTTP to the host of the URL given to connect()
// (runs set the JVM's http proxy to the backend, so any host name works).
//
// Relay protocol (field names per event: stubs/SOCKET.md):
//   POST http://HOST/socket/emit   body {"uid": UID, "event": NAME, "data": {...}}
//        -> {"code": 0, "data": ...}; on code 0 the ack gets "data" as text (a JSON string value as
//           is, an object or array as its JSON text).
//   GET  http://HOST/socket/poll?uid=UID
//        -> {"events": [{"event": NAME, "data": ...}, ...]}: the events queued for that uid.
// Emitted events: connect, regist, joinRoom, leaveRoom, sendRoomMessage, sendPrivateMessage,
// queryMessage. UID is the id of the registered user (data.user.id of regist; "" before it).
// Requests run one at a time on a background thread, which also runs the acks. Once connected, a
// polling thread asks every second (when a user is registered) and hands each event to the listener
// on the main thread: join, leave, roomMessage, systemMessage (data as text), privateMessage
// (object), offlineMessage (array), groupJoin, groupLeave, groupMessage, groupAdminManage.
// A failed connect reports onConnectError; a failed poll ends the connection with onDisConnect.
package com.belroria.sooonersocket;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BelroriaSocket {
    private static final String TAG = "BelroriaSocket";
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();
    private static final Handler main = new Handler(Looper.getMainLooper());

    private static volatile String base;
    private static volatile String uid = "";
    private static volatile String room = "";
    private static volatile boolean connected;
    private static volatile IBelroriaSocketListener listener;
    private static volatile Thread poller;

    public static void connect(String url, final IBelroriaSocketListener socketListener) {
        try {
            URL u = new URL(url);
            base = "http://" + u.getHost() + (u.getPort() > 0 ? ":" + u.getPort() : "");
        } catch (IOException e) {
            base = null;
        }
        listener = socketListener;
        connected = false;
        poller = null;
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    post("connect", new JSONObject());
                    connected = true;
                    startPolling();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            socketListener.onConnect();
                        }
                    });
                } catch (IOException | JSONException e) {
                    Log.w(TAG, "connect failed", e);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            socketListener.onConnectError();
                        }
                    });
                }
            }
        });
    }

    public static boolean connected() {
        return connected;
    }

    public static void regist(JSONObject info) {
        regist(info, null);
    }

    public static void regist(JSONObject info, IBelroriaSocketAck ack) {
        JSONObject user = info.optJSONObject("user");
        uid = user == null ? "" : user.optString("id");
        emit("regist", info, ack);
    }

    public static void joinRoom(String roomId) {
        joinRoom(roomId, null, null);
    }

    public static void joinRoom(String roomId, IBelroriaSocketAck ack) {
        joinRoom(roomId, null, ack);
    }

    public static void joinRoom(String roomId, JSONObject ext, IBelroriaSocketAck ack) {
        room = roomId;
        JSONObject data = new JSONObject();
        try {
            data.put("room", roomId);
            if (ext != null) {
                data.put("ext", ext);
            }
        } catch (JSONException ignored) {
        }
        emit("joinRoom", data, ack);
    }

    public static void leaveRoom(String roomId) {
        leaveRoom(roomId, null);
    }

    public static void leaveRoom(String roomId, IBelroriaSocketAck ack) {
        if (roomId != null && roomId.equals(room)) {
            room = "";
        }
        JSONObject data = new JSONObject();
        try {
            data.put("room", roomId);
        } catch (JSONException ignored) {
        }
        emit("leaveRoom", data, ack);
    }

    /** Sends to the room joined last. */
    public static void sendRoomMessage(JSONObject msg) {
        JSONObject data = new JSONObject();
        try {
            data.put("room", room);
            data.put("msg", msg);
        } catch (JSONException ignored) {
        }
        emit("sendRoomMessage", data, null);
    }

    public static void sendPrivateMessage(JSONObject packet, IBelroriaSocketAck ack) {
        emit("sendPrivateMessage", packet, ack);
    }

    public static void queryMessage(JSONObject params, IBelroriaSocketAck ack) {
        emit("queryMessage", params, ack);
    }

    private static void emit(final String event, final JSONObject data, final IBelroriaSocketAck ack) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String answer = post(event, data);
                    if (ack != null) {
                        ack.call(answer);
                    }
                } catch (IOException | JSONException e) {
                    Log.w(TAG, event + " failed", e);
                }
            }
        });
    }

    /** Posts one event; returns the answer's data as text, or throws when it is not code 0. */
    private static String post(String event, JSONObject data) throws IOException, JSONException {
        if (base == null) {
            throw new IOException("not connected");
        }
        JSONObject body = new JSONObject();
        body.put("uid", uid);
        body.put("event", event);
        body.put("data", data);
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/socket/emit").openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = c.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        JSONObject answer = new JSONObject(read(c));
        if (answer.optInt("code", -1) != 0) {
            throw new IOException(event + " refused: " + answer);
        }
        Object value = answer.opt("data");
        return value == null || value == JSONObject.NULL ? "" : value.toString();
    }

    private static String read(HttpURLConnection c) throws IOException {
        try {
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + c.getResponseCode());
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            c.disconnect();
        }
    }

    private static void startPolling() {
        final Thread thread = new Thread("BelroriaSocket-poll") {
            @Override
            public void run() {
                while (poller == this) {
                    try {
                        if (!uid.isEmpty()) {
                            HttpURLConnection c = (HttpURLConnection) new URL(base + "/socket/poll?uid="
                                    + URLEncoder.encode(uid, "UTF-8")).openConnection();
                            c.setConnectTimeout(10000);
                            c.setReadTimeout(10000);
                            JSONArray events = new JSONObject(read(c)).optJSONArray("events");
                            for (int i = 0; events != null && i < events.length(); i++) {
                                deliver(events.getJSONObject(i));
                            }
                        }
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    } catch (IOException | JSONException e) {
                        Log.w(TAG, "poll failed", e);
                        if (poller == this) {
                            poller = null;
                            connected = false;
                            final IBelroriaSocketListener l = listener;
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    l.onDisConnect();
                                }
                            });
                        }
                        return;
                    }
                }
            }
        };
        thread.setDaemon(true);
        poller = thread;
        thread.start();
    }

    private static void deliver(JSONObject event) {
        final IBelroriaSocketListener l = listener;
        final String name = event.optString("event");
        final Object data = event.opt("data");
        final String text = data == null || data == JSONObject.NULL ? "" : data.toString();
        main.post(new Runnable() {
            @Override
            public void run() {
                switch (name) {
                    case "join":
                        l.onJoin(text);
                        break;
                    case "leave":
                        l.onLeave(text);
                        break;
                    case "roomMessage":
                        l.onRoomMessage(text);
                        break;
                    case "privateMessage":
                        l.onPrivateMessage(data instanceof JSONObject ? (JSONObject) data : null);
                        break;
                    case "systemMessage":
                        l.onSystemMessage(text);
                        break;
                    case "offlineMessage":
                        l.onOfflineMessage(data instanceof JSONArray ? (JSONArray) data : null);
                        break;
                    case "groupJoin":
                        l.onGroupJoin(text);
                        break;
                    case "groupLeave":
                        l.onGroupLeave(text);
                        break;
                    case "groupMessage":
                        l.onGroupMessage(text);
                        break;
                    case "groupAdminManage":
                        l.onGroupAdminManage(text);
                        break;
                    default:
                        Log.w(TAG, "unknown event " + name);
                }
            }
        });
    }
}
