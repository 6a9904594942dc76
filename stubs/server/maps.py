"""Backend stand-in: the endpoints of the app's maps screens (see server.py)."""
import store

ROUTES = {}
