/*
 * Loads one building's map from JSON text into floors, rooms and a room adjacency graph, and
 * answers geometric questions on it. The constructor fills floors, the id-to-room map and the
 * undirected paths in one pass. distance turns longitude/latitude differences into metres. nearest
 * and route build on distance: route runs Dijkstra over paths and encodes the result as a flat
 * comma-separated string.
 */
package cmcc.indoormap;

import android.graphics.PointF;
import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 建筑地图数据: 楼层, 房间 (经纬度矩形) 以及房间之间的通路, 由资源文件 indoormap/{bid}.json 读入.
 */
public class Building {
	/**
	 * A room is an axis-aligned rectangle in map degrees. Its floor holds the owning floor's hid,
	 * not its display name.
	 */
	public static class Room {
		public String id, name, type, desc, floor;
		public RectF rect;
		/**
		 * A fresh PointF is built on every call, so callers may keep or change the result.
		 */
		public PointF center() { return new PointF(rect.centerX(), rect.centerY()); }
	}
	public static class Floor {
		public String hid, name;
		public ArrayList<Room> rooms = new ArrayList<Room>();
	}

	public int bid;
	public String name;
	public ArrayList<Floor> floors = new ArrayList<Floor>();
	/**
	 * All rooms of all floors, keyed by id. A later room with the same id replaces the earlier one
	 * here, but both stay in their floors' lists.
	 */
	public HashMap<String, Room> rooms = new HashMap<String, Room>();
	/* 通路: 房间id -> 相邻房间id */
	public HashMap<String, ArrayList<String>> paths = new HashMap<String, ArrayList<String>>();

	/**
	 * Any missing required key, or a wrong type, throws JSONException and leaves no usable object.
	 * type and desc fall back to empty strings when absent.
	 */
	public Building(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		bid = o.getInt("bid");
		name = o.getString("name");
		JSONArray fa = o.getJSONArray("floors");
		for (int i = 0; i < fa.length(); i++) {
			JSONObject fo = fa.getJSONObject(i);
			Floor f = new Floor();
			f.hid = fo.getString("hid");
			f.name = fo.getString("name");
			JSONArray ra = fo.getJSONArray("rooms");
			for (int j = 0; j < ra.length(); j++) {
				JSONObject ro = ra.getJSONObject(j);
				Room r = new Room();
				r.id = ro.getString("id");
				r.name = ro.getString("name");
				r.type = ro.optString("type");
				r.desc = ro.optString("desc");
				// The floor is stored as the hid, so distance and route parse it as an integer.
				r.floor = f.hid;
				JSONArray b = ro.getJSONArray("rect");
				// The rect array is read in RectF order: left, top, right, bottom.
				r.rect = new RectF((float) b.getDouble(0), (float) b.getDouble(1), (float) b.getDouble(2), (float) b.getDouble(3));
				f.rooms.add(r);
				rooms.put(r.id, r);
			}
			floors.add(f);
		}
		JSONArray pa = o.getJSONArray("paths");
		for (int i = 0; i < pa.length(); i++) {
			// Each pair is linked both ways, so the graph is undirected. A pair listed twice gives
			// duplicate neighbour entries, which only repeats work in route.
			String a = pa.getJSONArray(i).getString(0), b = pa.getJSONArray(i).getString(1);
			link(a, b);
			link(b, a);
		}
	}

	private void link(String a, String b) {
		if (!paths.containsKey(a))
			paths.put(a, new ArrayList<String>());
		paths.get(a).add(b);
	}

	/**
	 * Matches either the hid or the display name, and the first floor to match wins. Returns -1
	 * when nothing matches.
	 */
	public int floorIndex(String nameOrHid) {
		for (int i = 0; i < floors.size(); i++)
			if (floors.get(i).hid.equals(nameOrHid) || floors.get(i).name.equals(nameOrHid))
				return i;
		return -1;
	}

	/** 两点间距离 (米), 经纬度按平面近似换算; 跨楼层每层加 4 米. */
	public static float distance(PointF a, String fa, PointF b, String fb) {
		// r is the earth radius in metres and k converts degrees to radians. k·r ≈ 111199 m per
		// degree, so 0.001° of latitude is about 111.2 m. Longitude is shrunk by cos(latitude).
		// Floors "1" and "3" add dz = 8 m. A non-numeric floor id throws NumberFormatException.
		double r = 6371229, k = Math.PI / 180;
		double dx = (b.x - a.x) * k * r * Math.cos(a.y * k), dy = (b.y - a.y) * k * r;
		double dz = 4 * Math.abs(Integer.parseInt(fa) - Integer.parseInt(fb));
		return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	/** 最近的房间 (同一楼层) */
	public Room nearest(String floor, PointF p) {
		Room best = null;
		float bd = Float.MAX_VALUE;
		// A room containing the point scores 0. Ties keep the first room, because the test is
		// strict <.
		for (Room r : floors.get(floorIndex(floor)).rooms) {
			float d = distance(p, floor, r.center(), floor);
			if (r.rect.contains(p.x, p.y))
				d = 0;
			if (d < bd) { bd = d; best = r; }
		}
		return best;
	}

	/**
	 * Dijkstra 求两房间之间的最短路, 返回 "x,y,floor," 三元组串 (与 MainActivity 解析一致), 无路为 null.
	 */
	public String route(Room from, Room to, float[] length) {
		// dist holds the best known cost to each reached id, and prev holds the predecessor used
		// to rebuild the path. open is scanned linearly for its minimum, so each step costs O(open
		// size).
		HashMap<String, Float> dist = new HashMap<String, Float>();
		HashMap<String, String> prev = new HashMap<String, String>();
		ArrayList<String> open = new ArrayList<String>();
		dist.put(from.id, 0f);
		open.add(from.id);
		while (!open.isEmpty()) {
			String u = open.get(0);
			for (String s : open)
				if (dist.get(s) < dist.get(u)) u = s;
			open.remove(u);
			// Stopping once the target is popped is valid because its cost is final at that point.
			if (u.equals(to.id)) break;
			if (!paths.containsKey(u)) continue;
			Room ru = rooms.get(u);
			for (String v : paths.get(u)) {
				Room rv = rooms.get(v);
				float d = dist.get(u) + distance(ru.center(), ru.floor, rv.center(), rv.floor);
				if (!dist.containsKey(v) || d < dist.get(v)) {
					if (!dist.containsKey(v)) open.add(v);
					dist.put(v, d);
					prev.put(v, u);
				}
			}
		}
		// When the target is unreachable, null is returned and length[0] is left untouched.
		if (!dist.containsKey(to.id))
			return null;
		length[0] = dist.get(to.id);
		String s = "";
		// The path is walked back from the target and each node is prepended, giving "x,y,floor,"
		// triples in travel order with a trailing comma. For example, "1.0,2.0,1,1.5,2.0,2,". When
		// from equals to, the result is one triple and the length is 0.
		for (String n = to.id; n != null; n = prev.get(n)) {
			Room r = rooms.get(n);
			s = r.center().x + "," + r.center().y + "," + r.floor + "," + s;
		}
		return s;
	}
}
