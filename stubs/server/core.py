"""Backend stand-in: account, session and messaging-relay endpoints (see server.py).

Account: gg_user_getvc_1_0.do makes a verify code for a phone and logs it (no SMS here);
yh_user_login_1_0.do accepts that code for that phone and gives a session id (sid) and the user.
Other com.sd endpoints that send a sid get rc "100" (session timeout) when it is unknown.
Third-party sign-in is refused.
Relay for the messaging client stand-in (stubs/java/com/belroria/sooonersocket): POST /socket/emit
with {"uid", "event", "data"}, GET /socket/poll?uid= for the events queued for that user.
"""
import random
import sys
import threading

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


# --- messaging relay -------------------------------------------------------------------------
QUEUES = {}      # uid -> [events]
ROOMS = {}       # room id -> set of uids
MESSAGES = []    # everything sent, for queryMessage
RELAY = threading.Lock()


def deliver(uid, event, data):
    with RELAY:
        QUEUES.setdefault(str(uid), []).append({"event": event, "data": data})


@route("/socket/poll")
def poll(req):
    with RELAY:
        events = QUEUES.pop(str(req.get("uid")), [])
    return {"code": 0, "events": events}


@route("/socket/emit")
def emit(req):
    uid, event, data = str(req.get("uid")), req.get("event"), req.params.get("data") or {}
    if event in ("connect", "regist"):
        QUEUES.setdefault(uid, [])
        return {"code": 0, "data": {"uid": uid}}
    room = str(data.get("roomId", data.get("roomid", data.get("room", ""))))
    if event == "joinRoom":
        ROOMS.setdefault(room, set()).add(uid)
        return {"code": 0, "data": {"room": room, "members": sorted(ROOMS[room])}}
    if event == "leaveRoom":
        ROOMS.get(room, set()).discard(uid)
        return {"code": 0, "data": {"room": room}}
    if event == "sendRoomMessage":
        msg = dict(data, **{"from": uid, "time": store.now(), "id": store.new_id()})
        MESSAGES.append(msg)
        for other in ROOMS.get(room, set()) - {uid}:
            deliver(other, "roomMessage", msg)
        return {"code": 0, "data": msg}
    if event == "sendPrivateMessage":
        to = str(data.get("to", data.get("toUid", data.get("touid", ""))))
        msg = dict(data, **{"from": uid, "time": store.now(), "id": store.new_id()})
        MESSAGES.append(msg)
        deliver(to, "privateMessage", msg)
        return {"code": 0, "data": msg}
    if event == "queryMessage":
        mine = [m for m in MESSAGES if m.get("from") == uid or str(m.get("to", m.get("toUid", ""))) == uid
                or (room and str(m.get("roomId", m.get("roomid", m.get("room", "")))) == room)]
        return {"code": 0, "data": {"messages": mine[-50:]}}
    return {"code": -1, "data": {"error": "unknown event %s" % event}}
