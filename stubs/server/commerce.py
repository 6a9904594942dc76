"""Backend stand-in: the endpoints of the app's commerce screens (see server.py)."""
import store

ROUTES = {}
