// Stand-in for the group-tracking server: serves its three JSON requests on 127.0.0.1, computed from a data file.
package tracker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackerServer {
    private final JSONObject data;
    private HttpServer server;

    public TrackerServer(File dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        TrackerServer t = new TrackerServer(new File(args.length > 0 ? args[0] : "stubs/tracker/tracker-data.json"));
        t.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(t.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String qs = ex.getRequestURI().getRawQuery();
        if (qs != null) {
            for (String kv : qs.split("&")) {
                int i = kv.indexOf('=');
                q.put(i < 0 ? kv : kv.substring(0, i), i < 0 ? "" : kv.substring(i + 1));
            }
        }
        String body;
        try {
            body = answer(ex.getRequestURI().getPath(), q, System.currentTimeMillis());
        } catch (NumberFormatException e) {
            body = null;
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] b = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body == null ? "text/plain" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(body == null ? 404 : 200, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    private String answer(String path, Map<String, String> q, long now) throws JSONException {
        JSONArray groups = data.getJSONArray("groups");
        if (path.equals("/getindexdatajson.php")) {
            JSONArray a = new JSONArray();
            for (int i = 0; i < groups.length(); i++) a.put(groupRow(groups.getJSONObject(i), now));
            return new JSONObject().put("groups", a).toString();
        }
        boolean messages = path.equals("/getmessagesjson.php");
        if (!messages && !path.equals("/getgroupjson.php")) return null;
        int id = Integer.parseInt(q.get("groupId"));
        JSONObject g = null;
        for (int i = 0; i < groups.length(); i++) if (groups.getJSONObject(i).getInt("id") == id) g = groups.getJSONObject(i);
        if (g == null) return null;
        if (!messages) return new JSONObject().put("group", groupRow(g, now)).toString();
        int days = q.containsKey("dateRange") ? Integer.parseInt(q.get("dateRange")) : 1;
        JSONArray pilots = new JSONArray(), msgs = new JSONArray();
        for (JSONObject p : pilotsOf(id)) {
            List<JSONObject> l = track(p, days * 1440.0, now);
            pilots.put(pilotRow(p, l, now));
            for (JSONObject m : l) msgs.put(m);
        }
        return new JSONObject().put("pilots", pilots).put("messages", msgs).toString();
    }

    private JSONObject groupRow(JSONObject g, long now) throws JSONException {
        int active = 0;
        List<JSONObject> ps = pilotsOf(g.getInt("id"));
        for (JSONObject p : ps) if (!track(p, 1440, now).isEmpty()) active++;
        return new JSONObject().put("GROUPID", g.getInt("id")).put("GROUPNAME", g.getString("name"))
                .put("ISFINISHED", g.getInt("finished")).put("ISCOMP", g.getInt("comp"))
                .put("NUMPILOTS", ps.size()).put("ACTIVETODAY", active)
                .put("LATITUDE", g.getDouble("lat")).put("LONGITUDE", g.getDouble("lng")).put("ZOOM", g.getDouble("zoom"));
    }

    private List<JSONObject> pilotsOf(int groupId) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        JSONArray ps = data.getJSONArray("pilots");
        for (int i = 0; i < ps.length(); i++) {
            JSONArray gs = ps.getJSONObject(i).getJSONArray("groups");
            for (int j = 0; j < gs.length(); j++) if (gs.getInt(j) == groupId) l.add(ps.getJSONObject(i));
        }
        return l;
    }

    // The pilot's messages of the last maxMinutes, oldest first, with the derived columns.
    private List<JSONObject> track(JSONObject p, double maxMinutes, long now) throws JSONException {
        List<JSONArray> pts = new ArrayList<>();
        JSONArray a = p.getJSONArray("points");
        for (int i = 0; i < a.length(); i++) if (a.getJSONArray(i).getDouble(0) <= maxMinutes) pts.add(a.getJSONArray(i));
        pts.sort((x, y) -> Double.compare(y.optDouble(0), x.optDouble(0)));
        List<JSONObject> out = new ArrayList<>();
        double len = 0, lat0 = 0, lng0 = 0;
        long t0 = 0, tp = 0;
        for (JSONArray pt : pts) {
            long t = now - Math.round(pt.getDouble(0) * 60000);
            double lat = pt.getDouble(1), lng = pt.getDouble(2), d = 0, speed = 0;
            if (out.isEmpty()) {
                t0 = t;
            } else {
                double dLat = Math.toRadians(lat - lat0), dLng = Math.toRadians(lng - lng0);
                double h = Math.pow(Math.sin(dLat / 2), 2)
                        + Math.cos(Math.toRadians(lat0)) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLng / 2), 2);
                d = 2 * 6371000 * Math.asin(Math.sqrt(h));
                if (t > tp) speed = d / (t - tp) * 3600;
            }
            len += d;
            out.add(new JSONObject().put("MT_PILOT_ID", p.getInt("id")).put("TIMESTAMP", t)
                    .put("LATITUDE", lat).put("LONGITUDE", lng).put("ALTITUDE", pt.getDouble(3))
                    .put("SEGMENT_DIST", d).put("TRACK_LENGTH", len).put("DURATION", t - t0).put("SPEED", speed)
                    .put("BATTERY", pt.getInt(4)).put("MESSAGETEXT", pt.optString(6)).put("MESSAGETYPE", pt.getInt(5)));
            lat0 = lat;
            lng0 = lng;
            tp = t;
        }
        return out;
    }

    private JSONObject pilotRow(JSONObject p, List<JSONObject> inRange, long now) throws JSONException {
        List<JSONObject> l = inRange.isEmpty() ? track(p, Double.MAX_VALUE, now) : inRange;
        JSONObject m = l.isEmpty() ? new JSONObject() : l.get(l.size() - 1);
        String text = m.optString("MESSAGETEXT");
        if (!text.isEmpty()) text = "(" + new SimpleDateFormat("HH:mm").format(new Date(m.getLong("TIMESTAMP"))) + ") " + text;
        return new JSONObject().put("PILOTID", p.getInt("id")).put("NAME", p.getString("name"))
                .put("DEVICE", p.getInt("device")).put("APIID", p.optString("apiId")).put("COMPNUM", p.optInt("compNum"))
                .put("ERROR", p.optInt("error")).put("ERRORMESSAGE", p.optString("errorMessage"))
                .put("ISACTIVE", inRange.isEmpty() ? 0 : 1).put("LASTMESSAGETIME", m.optLong("TIMESTAMP"))
                .put("LASTMESSAGEALT", m.optDouble("ALTITUDE", 0)).put("LASTMESSAGEDIST", m.optDouble("TRACK_LENGTH", 0))
                .put("LASTMESSAGEDUR", m.optLong("DURATION")).put("LASTMESSAGETEXT", text)
                .put("LASTMESSAGETYPE", m.optInt("MESSAGETYPE"));
    }
}
