"""Backend stand-in: the endpoints of the app's traffic screens (see server.py)."""
import store

ROUTES = {}
