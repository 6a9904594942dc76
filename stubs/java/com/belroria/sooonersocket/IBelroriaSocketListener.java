// Stand-in for the maker's messaging client (see BelroriaSocket): connection state and the events the
// server pushes. Called on the main thread. onJoin, onLeave, onRoomMessage and onSystemMessage get
// the event data as text in args[0].
package com.belroria.sooonersocket;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IBelroriaSocketListener {
    void onConnect(Object... args);

    void onDisConnect(Object... args);

    void onConnectError(Object... args);

    void onReconnecting(Object... args);

    void onJoin(Object... args);

    void onLeave(Object... args);

    void onRoomMessage(Object... args);

    void onPrivateMessage(JSONObject message);

    void onSystemMessage(Object... args);

    void onOfflineMessage(JSONArray messages);

    void onGroupJoin(Object... args);

    void onGroupLeave(Object... args);

    void onGroupMessage(Object... args);

    void onGroupAdminManage(Object... args);
}
