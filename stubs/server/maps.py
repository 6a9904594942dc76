"""Backend stand-in: the endpoints of the app's maps screens (see server.py).

Road resources (pictures rt 1, videos rt 2, events rt 3 along the highways, table road_resources):
the pictures or videos nearest a point (luba_gslk_pmlist), and the ones in the 0.01-degree grid
cells a planned route runs through, facing its direction (getsubtraffic).
Route comments (what users say of the third-party maps' routes, table map_comments): listed newest
first, paged by the last id seen (lw5002), and posted (lw5004, listed from then on).
Road report read-out (lwtt18): the spoken text is kept and answered with a sound file.
AMap, Baidu and Tencent route services are outside services: not answered here.
"""
import math
import time

import store

ROUTES, route = store.routes()


def latlng(value):
    """(lat, lng) of a "lat,lng[,...]" string, or None."""
    try:
        parts = str(value).split(",")
        return float(parts[0]), float(parts[1])
    except (ValueError, IndexError):
        return None


def cell(point):
    """The grid cell name the app uses: each coordinate floored to 0.01 degree, "36.65_117.04"."""
    return "%.2f_%.2f" % (math.floor(point[0] * 100) / 100, math.floor(point[1] * 100) / 100)


@route("luba_gslk_pmlist")
def pm_list(req):
    """Pictures (type 1) or videos (type 2) around "location": nearest first (sort 1) or newest
    first; "ltime" asks for the ones older than that time."""
    kind = int(req.num("type", default=1)) or 1
    me = latlng(req.get("location"))
    rows = [r for r in store.table("road_resources") if r.get("rt") == kind]
    ltime = req.get("ltime")
    if ltime:
        rows = [r for r in rows if r.get("t", "") < ltime]
    if me and int(req.num("sort", default=1)) == 1:
        rows.sort(key=lambda r: store.distance(me[0], me[1], *latlng(r["g"])))
    else:
        rows.sort(key=lambda r: r.get("t", ""), reverse=True)
    rows = rows[:int(req.num("limit", default=20)) or 20]
    return {"result": 0, "list": [{"t": r["t"], "tu": store.file_url(r["tu"]), "u": store.file_url(r["u"]),
                                   "l": r.get("rs", ""), "g": r["g"]} for r in rows]}


def facing(bearing, lo, hi):
    """Whether a resource's bearing lies in the block's range of directions (a range the app could
    not measure, min above max, takes any)."""
    if lo > hi:
        return True
    return lo - 30 <= bearing <= hi + 30


@route("getsubtraffic")
def sub_traffic(req):
    """"gps": the route's blocks, each {"id": cell, "min_d", "max_d"}; answered with the resources
    in those cells whose direction matches, in route order."""
    answer = []
    for block in req.params.get("gps") or []:
        try:
            lo, hi = float(block.get("min_d", 1e6)), float(block.get("max_d", -1))
        except (TypeError, ValueError):
            lo, hi = 1e6, -1
        for r in store.table("road_resources"):
            if cell(latlng(r["g"])) == block.get("id") and facing(r.get("d", 0), lo, hi) and r not in answer:
                answer.append(r)
    items = []
    for r in answer:
        item = {"id": str(r["id"]), "rt": r["rt"], "g": r["g"], "t": r["t"], "rs": r.get("rs", ""),
                "is": r.get("is", 0), "as": r.get("as", 0), "tu": store.file_url(r["tu"]), "u": store.file_url(r["u"])}
        if r["rt"] == 3:
            item["et"] = r.get("et", 1)
        else:
            item["mt"] = r.get("mt", "")
        items.append(item)
    return {"result": 0, "list": items}


@route("lw5002")
def comments(req):
    """Comments of a kind (ctype), newest first; "maxid"/"minid" (the last id the app holds, 0 for
    the first page) asks for the ones before it; "number" is how many there are."""
    ctype = int(req.num("ctype", default=55))
    rows = sorted((c for c in store.table("map_comments") if c.get("ctype") == ctype), key=lambda c: c["id"], reverse=True)
    total = len(rows)
    cursor = int(req.num("minid", "maxid", default=0))
    if cursor:
        rows = [c for c in rows if c["id"] < cursor]
    rows = rows[:int(req.num("limit", default=10)) or 10]
    return {"result": 0, "msg": "", "number": str(total),
            "list": [{"id": c["id"], "mid": c["mid"], "ts": c["ts"], "dislike": c["dislike"], "content": c["content"],
                      "nick": c["nick"], "head": c["head"]} for c in rows]}


@route("lw5004")
def leave_comment(req):
    content = str(req.get("content")).strip()
    if not content:
        return {"result": 1, "des": "评论内容不能为空"}
    with store.LOCK:
        next_id = max([c["id"] for c in store.table("map_comments")] + [0]) + 1
        store.add("map_comments", {"id": next_id, "ctype": int(req.num("ctype", default=55)), "mid": int(req.num("mid", default=1)),
                                   "ts": int(time.time()), "dislike": int(req.num("dislike", default=0)),
                                   "content": content, "nick": req.get("nick", default="路友"), "head": req.get("head"),
                                   "userid": req.get("userid"), "parentId": req.get("parentId")})
    return {"result": 0, "msg": "评论成功"}


@route("lwtt18")
def text_to_speech(req):
    text = req.get("tex")
    if not text:
        return {"code": 1, "des": "没有要播报的内容"}
    row = store.add("road_reports_spoken", {"text": text, "time": store.now()})
    return {"code": 0, "audio": store.file_url("tts_%d.mp3" % row["id"])}
