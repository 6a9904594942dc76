"""Stand-in for the map makers' web services, which the AMap search SDK and the app's route protocols
ask through the JVM's proxy (see server.py): restapi.amap.com's reverse geocoding, place search and
input tips, and the driving routes of restapi.amap.com, api.map.baidu.com and apis.map.qq.com.

They answer from two tables of data/amap.json: amap_cities (province, city, codes, district, centre)
and amap_places (named places of those cities: name, address, type, road, lat/lng).
- regeo: "location" ("lng,lat") answered with the nearest city's province, city, codes and district,
  and the nearest place's road as its street and first road, in the JSON the SDK parses.
- place/text: the places matching "keywords" (and "city" when given), paged by "page" and "offset".
- place/around: the places within "radius" of "location", nearest first, matching "keywords" if any.
- assistant/inputtips: the names and points of the places matching "keywords" (and "city").
- direction driving: one route from origin to destination, the straight segment between them as its
  one step: its length from the coordinates and its time at 40 km/h, in the fields each protocol reads.
"""
import store

ROUTES, route = store.routes()
OK = {"status": "1", "info": "OK", "infocode": "10000"}
SPEED = 40 / 3.6   # metres a second at an ordinary town driving speed


def _point(text, lat_first=False):
    """(lat, lng) of a "lng,lat" text, or of a "lat,lng" one when lat_first."""
    a, b = (float(v) for v in text.split(","))
    return (a, b) if lat_first else (b, a)


def _city(place):
    return next(c for c in store.table("amap_cities") if (c["city"] or c["province"]) == place["city"])


def _nearest(lat, lng):
    return min(store.table("amap_places"), key=lambda p: store.distance(lat, lng, p["lat"], p["lng"]))


def _matches(req):
    """The places the keyword names (or which name it, or their road), in the city asked if any."""
    kw, city = req.get("keywords"), req.get("city")
    rows = []
    for p in store.table("amap_places"):
        c = _city(p)
        if city and not (p["city"].startswith(city) or city in (c["citycode"], c["adcode"])):
            continue
        if kw and not (kw in p["name"] or kw in p["address"] or kw in p["type"] or p["name"] in kw or p["road"] in kw):
            continue
        rows.append(p)
    return rows


def _poi(p, distance=None):
    c = _city(p)
    poi = {"name": p["name"], "location": "%s,%s" % (p["lng"], p["lat"]), "address": p["address"], "type": p["type"],
           "pname": c["province"], "cityname": p["city"], "citycode": c["citycode"], "adname": c["district"], "adcode": c["adcode"]}
    if distance is not None:
        poi["distance"] = str(int(distance))
    return poi


@route("regeo")
def regeo(req):
    try:
        lat, lng = _point(req.get("location"))
    except ValueError:
        return {"status": "0", "info": "INVALID_PARAMS", "infocode": "20000"}
    c = min(store.table("amap_cities"), key=lambda c: store.distance(lat, lng, c["lat"], c["lng"]))
    p = _nearest(lat, lng)
    far = int(store.distance(lat, lng, p["lat"], p["lng"]))
    number = p["address"][len(p["road"]):] if p["address"].startswith(p["road"]) else ""
    return dict(OK, regeocode={
        "formatted_address": c["province"] + c["city"] + c["district"] + p["road"] + number,
        "addressComponent": {"country": "中国", "province": c["province"], "city": c["city"], "citycode": c["citycode"],
                             "district": c["district"], "adcode": c["adcode"],
                             "streetNumber": {"street": p["road"], "number": number, "distance": str(far)}},
        "roads": [{"name": p["road"], "location": "%s,%s" % (p["lng"], p["lat"]), "distance": str(far)}]})


@route("text")
def place_text(req):
    rows = _matches(req)
    return dict(OK, count=str(len(rows)), pois=[_poi(p) for p in store.page(rows, req, ("offset",), ("page",))])


@route("around")
def place_around(req):
    lat, lng = _point(req.get("location"))
    radius = req.num("radius", default=3000)
    near = sorted((store.distance(lat, lng, p["lat"], p["lng"]), i, p) for i, p in enumerate(_matches(req)))
    rows = [(d, p) for d, i, p in near if d <= radius]
    return dict(OK, count=str(len(rows)), pois=[_poi(p, d) for d, p in store.page(rows, req, ("offset",), ("page",))])


@route("inputtips")
def inputtips(req):
    tips = []
    for p in _matches(req):
        c = _city(p)
        tips.append({"name": p["name"], "district": c["province"] + p["city"] + c["district"], "adcode": c["adcode"],
                     "address": p["address"], "location": "%s,%s" % (p["lng"], p["lat"])})
    return dict(OK, count=str(len(tips)), tips=tips)


@route("driving")
def driving(req):
    """AMap asks origin/destination as "lng,lat"; Baidu and Tencent ask origin/destination and from/to
    as "lat,lng"; Tencent's duration is in minutes."""
    host = req.host
    if "qq.com" in host:
        a, b = _point(req.get("from"), True), _point(req.get("to"), True)
    else:
        a, b = _point(req.get("origin"), "baidu.com" in host), _point(req.get("destination"), "baidu.com" in host)
    metres = int(store.distance(a[0], a[1], b[0], b[1]))
    seconds = int(metres / SPEED)
    road = _nearest(*a)["road"]
    if "qq.com" in host:
        return {"status": 0, "result": {"routes": [{"distance": metres, "duration": -(-seconds // 60),
                                                    "steps": [{"road_name": road, "distance": metres}]}]}}
    if "baidu.com" in host:
        return {"status": 0, "result": {"routes": [{"distance": metres, "duration": seconds, "steps": [
            {"road_name": road, "traffic_condition": [{"status": 1, "distance": metres}]}]}]}}
    return {"status": "1", "route": {"paths": [{"distance": str(metres), "duration": str(seconds), "steps": [
        {"road": road, "tmcs": [{"status": "畅通", "distance": str(metres)}]}]}]}}
