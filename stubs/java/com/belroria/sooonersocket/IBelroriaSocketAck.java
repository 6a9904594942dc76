// Stand-in for the maker's messaging client (see BelroriaSocket): the answer to one request.
// args[0] is the server's answer "data" as text (a JSON text for objects, e.g. "ok" for joinRoom).
package com.belroria.sooonersocket;

public interface IBelroriaSocketAck {
    void call(Object... args);
}
