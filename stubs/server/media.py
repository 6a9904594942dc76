"""Backend stand-in: the endpoints of the app's media screens (see server.py)."""
import store

ROUTES = {}
