"""Backend stand-in: account, session and messaging-relay endpoints (see server.py).

Account: gg_user_getvc_1_0.do makes a verify code for a phone and logs it (no SMS here);
yh_user_login_1_0.do accepts that code for that phone and gives a session id (sid) and the user.
Other com.sd endpoints that send a sid get rc "100" (session timeout) when it is unknown.
Third-party sign-in is refused.
Relay for the messaging client stand-in (stubs/java/com/belroria/sooonersocket), as stubs/SOCKET.md
says: POST /socket/emit with {"uid", "event", "data"}, GET /socket/poll?uid= for the queued events.
"""
import random
import sys
import threading
import time

import store

ROUTES = {}
CODES = {}       # phone -> verify code
SESSIONS = {}    # sid -> user id


def route(*names):
    def put(fn):
        for n in names:
            ROUTES[n] = fn
        return fn
    return put


def rc(code, des="", **more):
    answer = {"rc": str(code), "des": des}
    answer.update(more)
    return answer


def user_by(key, value):
    for u in store.table("users"):
        if str(u.get(key)) == str(value):
            return u
    return None


def session_user(req):
    """The user whose session the request carries (sid), or None."""
    uid = SESSIONS.get(req.get("sid"))
    return user_by("id", uid) if uid is not None else None


@route("gg_user_getvc_1_0.do")
def verify_code(req):
    tel = str(req.get("tel"))
    if len(tel) != 11 or not tel.isdigit():
        return rc(500, "手机号码不正确")
    code = "%06d" % random.randint(0, 999999)
    CODES[tel] = code
    print("verify code for %s: %s" % (tel, code), file=sys.stderr, flush=True)
    return rc(0, "验证码已发送")


@route("yh_user_login_1_0.do")
def login(req):
    tel, code, kind = str(req.get("user_tel")), str(req.get("user_code")), str(req.get("type"))
    if req.get("third_id"):
        return rc(500, "第三方登录不可用")
    if not code or CODES.get(tel) != code:
        return rc(500, "验证码错误")
    del CODES[tel]
    user = user_by("tel", tel)
    if user is None:
        user = store.add("users", {"id": store.new_id(), "tel": tel, "nickname": "用户" + tel[-4:],
                                   "headimgurl": store.file_url("head%s.png" % tel[-4:]), "sex": "1"})
    sid = "s%d%06d" % (user["id"], random.randint(0, 999999))
    SESSIONS[sid] = user["id"]
    answer = rc(0, "登录成功", sid=sid)
    answer.update(user)
    return answer


@route("yh_user_logout_1_0.do")
def logout(req):
    SESSIONS.pop(req.get("sid"), None)
    return rc(0)


# --- messaging relay (the protocol is stubs/SOCKET.md) ---------------------------------------
QUEUES = {}      # uid -> [events]
ROOMS = {}       # room id -> set of uids
PEOPLE = {}      # uid -> {"id", "name", "hImg", "ext"}
HISTORY = {}     # room id -> [entries], oldest first
RELAY = threading.Lock()


def deliver(uid, event, data):
    with RELAY:
        QUEUES.setdefault(str(uid), []).append({"event": event, "data": data})


def ms():
    return int(time.time() * 1000)


@route("poll")
def poll(req):
    with RELAY:
        events = QUEUES.pop(str(req.get("uid")), [])
    return {"code": 0, "events": events}


@route("emit")
def emit(req):
    uid, event, data = str(req.get("uid")), req.params.get("event"), req.params.get("data") or {}
    if event == "connect":
        return {"code": 0, "data": "ok"}
    if event == "regist":
        user = data.get("user") or {}
        uid = str(user.get("id", uid))
        PEOPLE[uid] = {"id": user.get("id", uid), "name": user.get("name", ""), "hImg": user.get("hImg", ""), "ext": {}}
        QUEUES.setdefault(uid, [])
        return {"code": 0, "data": "ok"}
    me = PEOPLE.setdefault(uid, {"id": uid, "name": "", "hImg": "", "ext": {}})
    room = str(data.get("room", data.get("id", "")))
    if event == "joinRoom":
        me["ext"] = data.get("ext") or {}
        with RELAY:
            others = ROOMS.setdefault(room, set()) - {uid}
            ROOMS[room].add(uid)
        for other in others:
            deliver(other, "join", {"room": room, "user": me})
        return {"code": 0, "data": "ok"}
    if event == "leaveRoom":
        with RELAY:
            ROOMS.get(room, set()).discard(uid)
            others = set(ROOMS.get(room, set()))
        for other in others:
            deliver(other, "leave", {"room": room, "user": me})
        return {"code": 0, "data": "ok"}
    if event == "sendRoomMessage":
        t = ms()
        msg = dict(data.get("msg") or {}, time=t, msgId=(data.get("msg") or {}).get("msgid"))
        entry = {"room": room, "time": t, "user": me, "msg": msg}
        with RELAY:
            HISTORY.setdefault(room, []).append(entry)
            others = ROOMS.get(room, set()) - {uid}
        for other in others:
            deliver(other, "roomMessage", entry)
        return {"code": 0, "data": {"time": str(t)}}
    if event == "sendPrivateMessage":
        t = ms()
        to = str((data.get("user") or {}).get("id", ""))
        msg = dict(data.get("msg") or {}, time=t)
        deliver(to, "privateMessage", {"msgid": msg.get("msgid"), "time": t,
                                       "user": {"id": me["id"], "name": me["name"], "hImg": me["hImg"]}, "msg": msg})
        return {"code": 0, "data": {"time": str(t)}}
    if event == "queryMessage":
        before = int(data.get("ts") or 0) or ms() + 1
        n = int(data.get("n") or 20)
        with RELAY:
            rows = [e for e in HISTORY.get(room, []) if e["time"] < before]
        rows = rows[::-1][:n]
        answer = [dict(e, msg=dict(e["msg"], fromSelf=str(e["user"]["id"]) == uid)) for e in rows]
        return {"code": 0, "data": {"list": answer}}
    return {"code": -1, "data": "unknown event %s" % event}
