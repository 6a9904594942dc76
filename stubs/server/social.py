"""Backend stand-in: the endpoints of the app's social screens (see server.py)."""
import store

ROUTES = {}
