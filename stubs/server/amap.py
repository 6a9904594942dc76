"""Stand-in for the map maker's reverse-geocoding web service (restapi.amap.com /v3/geocode/regeo),
which the AMap search SDK's GeocodeSearch asks through the JVM's proxy (see server.py).

regeo: the form field "location" ("lng,lat") answered with the nearest city of the table amap_cities
(data/amap.json): its province, city, citycode, district and adcode, in the JSON the SDK parses
(status "1", regeocode.addressComponent, formatted_address).
"""
import store

ROUTES, route = store.routes()


@route("regeo")
def regeo(req):
    try:
        lng, lat = (float(v) for v in req.get("location").split(","))
    except ValueError:
        return {"status": "0", "info": "INVALID_PARAMS", "infocode": "20000"}
    c = min(store.table("amap_cities"), key=lambda c: store.distance(lat, lng, c["lat"], c["lng"]))
    return {"status": "1", "info": "OK", "infocode": "10000", "regeocode": {
        "formatted_address": c["province"] + c["city"] + c["district"],
        "addressComponent": {"country": "中国", "province": c["province"], "city": c["city"], "citycode": c["citycode"],
                             "district": c["district"], "adcode": c["adcode"], "streetNumber": {}}}}
