// Stand-in for the app's tracking server, written for this project (the real one can't be had
// here). Plain JDK HttpServer + org.json; all state is in memory, loaded from
// stubs/standin/data.json: "ago" = minutes before start, "f" = fraction of today (00:00 to start).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingServer {
    private final HttpServer http;
    private final JSONObject db;
    private final Map<Integer, byte[]> voiceFiles = new HashMap<>();
    private final Map<String, Integer> ids = new HashMap<>();

    public static TrackingServer start(int port) throws IOException {
        try {
            return new TrackingServer(port);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getAddress());
    }

    private TrackingServer(int port) throws IOException, JSONException {
        db = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/standin/data.json")), StandardCharsets.UTF_8));
        long now = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
        for (Iterator<String> k = db.keys(); k.hasNext(); ) {
            String name = k.next();
            JSONArray a = db.optJSONArray(name);
            for (int n = 0; a != null && n < a.length(); n++) {
                JSONObject o = a.getJSONObject(n);
                ids.merge(name, o.optInt("id"), Math::max);
                if (o.has("ago")) o.put("at", now - o.getLong("ago") * 60000);
                if (o.has("f")) o.put("at", c.getTimeInMillis() + (long) (o.getDouble("f") * (now - c.getTimeInMillis())));
            }
        }
        for (JSONObject d : where("devices", null, null)) {
            JSONObject set = new JSONObject(db.getJSONObject("setDefaults").toString()), own = d.optJSONObject("set");
            for (Iterator<String> k = own == null ? null : own.keys(); k != null && k.hasNext(); ) {
                String key = k.next();
                set.put(key, own.get(key));
            }
            d.put("set", set);
        }
        for (JSONObject v : where("voices", null, null)) voiceFiles.put(v.getInt("id"), amr(v.getInt("len")));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int getPort() { return http.getAddress().getPort(); }

    public String getAddress() { return "http://127.0.0.1:" + getPort(); }

    public void stop() { http.stop(0); }

    /** What GetAppInfo answers: {"state":0}, a notice {state 1, Msg, IsCancel, URL} or an ad
     *  {state 2, Pic (relative = served here, e.g. "ad.png"), Type, Seconds, URL}. */
    public synchronized void setAppInfo(JSONObject info) throws JSONException { db.put("appInfo", info); }

    /** A new warning from a device, as the device would report it; its id. */
    public synchronized int addWarning(int deviceId, String text, double lat, double lng) throws JSONException {
        int id = nextId("warns");
        db.getJSONArray("warns").put(new JSONObject().put("id", id).put("device", deviceId).put("warn", text)
                .put("lat", lat).put("lng", lng).put("at", System.currentTimeMillis()));
        return id;
    }

    /** A new voice message recorded by a device (IsSend 0); its id. */
    public synchronized int addVoice(int deviceId, int seconds) throws JSONException {
        int id = nextId("voices");
        db.getJSONArray("voices").put(new JSONObject().put("id", id).put("device", deviceId).put("len", seconds)
                .put("send", 0).put("at", System.currentTimeMillis()));
        voiceFiles.put(id, amr(seconds));
        return id;
    }

    private void handle(HttpExchange x) throws IOException {
        byte[] out;
        int code = 200;
        String path = x.getRequestURI().getPath(), m = path.substring(path.lastIndexOf('/') + 1);
        try {
            Map<String, String> p = new HashMap<>();
            form(x.getRequestURI().getRawQuery(), p);
            form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            Object r;
            synchronized (this) {
                r = path.startsWith("/voice/") ? voiceFiles.get(Integer.parseInt(m.replaceAll("\\..*", "")))
                        : m.equals("ad.png") ? adPng() : call(m, p, "http://" + x.getRequestHeaders().getFirst("Host"));
            }
            if (r == null) code = 404;
            out = r instanceof byte[] ? (byte[]) r : String.valueOf(r == null ? "unknown " + path : r).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", m.endsWith(".png") ? "image/png" : m.endsWith(".amr") ? "audio/amr" : "text/plain; charset=utf-8");
        x.sendResponseHeaders(code, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    private static void form(String s, Map<String, String> p) {
        for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int e = kv.indexOf('=');
            p.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8),
                    e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
        }
    }

    private Object call(String m, Map<String, String> p, String base) throws Exception {
        long now = System.currentTimeMillis();
        JSONObject r = new JSONObject().put("state", 0), d = one("devices", "id", s(p, "DeviceID")), o;
        JSONArray a = new JSONArray();
        List<JSONObject> l;
        switch (m) {
            case "Login2": {
                boolean dev = s(p, "LoginType").equals("1");
                o = one(dev ? "devices" : "users", dev ? "imei" : "loginName", s(p, "Name"));
                if (o == null || s(p, "Name").isEmpty() || !o.getString("pass").equals(s(p, "Pass"))) return r.put("state", 1003);
                if (!s(p, "GMT").isEmpty()) o.put("timeZone", s(p, "GMT"));
                JSONObject info = new JSONObject().put("timeZone", o.optString("timeZone", "0:00"))
                        .put("warnStr", o.optString("warnStr")).put("key2018", Integer.toHexString((s(p, "Name") + o.get("pass")).hashCode()));
                if (!dev) return r.put("userInfo", info.put("userID", o.getInt("id")));
                return r.put("deviceInfo", info.put("deviceID", o.getInt("id")).put("deviceName", o.getString("name"))
                        .put("model", o.getInt("model")).put("rechargeUrl", o.optString("rechargeUrl")));
            }
            case "Register": {
                if (s(p, "LoginName").isEmpty() || one("users", "loginName", s(p, "LoginName")) != null) return r.put("state", 0).put("id", 0);
                int id = nextId("users");
                db.getJSONArray("users").put(new JSONObject().put("id", id).put("loginName", s(p, "LoginName")).put("name", s(p, "LoginName"))
                        .put("pass", s(p, "Pass")).put("timeZone", s(p, "GMT")).put("warnStr", "1-1-1-1-1-1-1-1-1-1-1-1-1"));
                return r.put("state", 1).put("id", id);
            }
            case "AddDevice2":
                o = one("devices", "imei", s(p, "IMEI"));
                if (o == null || one("users", "id", s(p, "UserID")) == null) return r.put("state", 0);
                if (o.optInt("user") != 0) return r.put("state", -1);
                o.put("user", Integer.parseInt(s(p, "UserID")));
                if (!s(p, "DeviceName").isEmpty()) o.put("name", s(p, "DeviceName"));
                if (!s(p, "PhoneNum").isEmpty()) o.put("phone", s(p, "PhoneNum"));
                return r.put("state", 1);
            case "GetDeviceList":
                l = one("users", "id", s(p, "ID")) == null ? new ArrayList<>() : where("devices", "user", s(p, "ID"));
                for (JSONObject v : page(l, p))
                    a.put(new JSONObject().put("id", v.get("id")).put("name", v.get("name")).put("model", v.get("model"))
                            .put("sendCommand", v.optString("sendCommand")).put("rechargeUrl", v.optString("rechargeUrl")));
                return l.isEmpty() ? none() : r.put("arr", a).put("resSize", l.size());
            case "DelDevice":
                o = one("users", "id", s(p, "UserID"));
                if (o == null || d == null || d.optInt("user") != o.getInt("id")) return "-1";
                if (!o.getString("pass").equals(s(p, "Password"))) return "0";
                d.put("user", 0);
                return "1";
            case "GetDeviceStatus":
                if (d == null) return none().put("phone", "");
                l = where("warns", "device", d.get("id"));
                l.sort(NEWEST);
                o = l.isEmpty() ? new JSONObject().put("warn", "") : l.get(0);
                return r.put("phone", d.optString("phone")).put("isGPS", d.getInt("isGPS")).put("status", status(d)).put("url", "")
                        .put("battery", d.optString("battery")).put("warnTxt", o.getString("warn")).put("warnTime", o.has("at") ? t(o.getLong("at"), p) : "");
            case "GetTracking":
                if (d == null) return none();
                return r.put("positionTime", t(d.getLong("at"), p)).put("lat", d.getString("lat")).put("lng", d.getString("lng"))
                        .put("course", String.valueOf(d.optInt("course"))).put("speed", String.valueOf(d.optDouble("speed", 0)))
                        .put("isStop", d.optInt("stop")).put("stm", String.valueOf(d.optInt("stop") == 1 ? d.optInt("stm") + (now - d.getLong("at")) / 60000 : 0))
                        .put("isGPS", d.getInt("isGPS")).put("status", status(d));
            case "GetAddressByLatlng": {
                double lat = Double.parseDouble(s(p, "Lat")), lng = Double.parseDouble(s(p, "Lng"));
                return String.format(Locale.US, "%.5f %s, %.5f %s", Math.abs(lat), lat < 0 ? "S" : "N", Math.abs(lng), lng < 0 ? "W" : "E");
            }
            case "GetDevicesHistory": {
                SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                f.setTimeZone(tz(s(p, "TimeZones")));
                long from = f.parse(s(p, "StartTime").replace('-', '/')).getTime(), to = f.parse(s(p, "EndTime").replace('-', '/')).getTime() + 59999;
                int max = p.containsKey("SelectCount") ? Integer.parseInt(s(p, "SelectCount")) : Integer.MAX_VALUE;
                l = where("history", "device", s(p, "DeviceID"));
                l.sort(NEWEST.reversed());
                for (JSONObject h : l)
                    if (h.getLong("at") >= from && h.getLong("at") <= to && (h.getInt("g") != 0 || !s(p, "ShowLBS").equals("0")) && a.length() < max)
                        a.put(new JSONObject().put("pt", t(h.getLong("at"), p)).put("lat", h.getString("lat")).put("lng", h.getString("lng"))
                                .put("c", String.valueOf(h.optInt("c"))).put("s", String.valueOf(h.optDouble("s", 0)))
                                .put("stop", h.optInt("stop")).put("g", h.getInt("g")).put("stm", String.valueOf(h.optInt("stm"))));
                return (a.length() == 0 ? none() : r).put("devices", a);
            }
            case "GetWarnList":
                l = warns(p);
                for (JSONObject w : page(l, p))
                    a.put(new JSONObject().put("id", w.getInt("id")).put("createDate", t(w.getLong("at"), p)).put("deviceDate", t(w.getLong("at"), p))
                            .put("name", one("devices", "id", w.get("device")).getString("name")).put("warn", w.getString("warn"))
                            .put("lat", w.getDouble("lat")).put("lng", w.getDouble("lng")));
                return l.isEmpty() ? none() : r.put("resSize", l.size()).put("arr", a);
            case "GetNewWarn":
                o = null;
                for (JSONObject w : warns(p))
                    if (w.getInt("id") > Integer.parseInt(s(p, "LastID").isEmpty() ? "0" : s(p, "LastID")) && (o == null || w.getInt("id") > o.getInt("id"))) o = w;
                return o == null ? none() : r.put("id", o.getInt("id")).put("deviceID", o.getInt("device")).put("warnTxt", o.getString("warn"))
                        .put("warnTime", t(o.getLong("at"), p));
            case "GetWarnLatLng":
                o = one("warns", "id", s(p, "ExceptionID"));
                return o == null ? none() : r.put("lat", o.getString("lat")).put("lng", o.getString("lng"));
            case "ClearExceptionMessageByID":
                for (JSONObject w : warns(p))
                    if (String.valueOf(w.get("id")).equals(s(p, "ExceptionID"))) return drop("warns", w);
                return "0";
            case "GetGeofence":
                for (JSONObject g : where("fences", "device", s(p, "DeviceID")))
                    a.put(new JSONObject().put("geofenceID", g.getInt("id")).put("fenceName", g.getString("name")).put("lat", g.getString("lat"))
                            .put("lng", g.getString("lng")).put("radius", g.getString("radius")).put("createTime", t(g.getLong("at"), p)));
                return a.length() == 0 ? none() : r.put("geofences", a);
            case "SaveGeofence":
                o = s(p, "GeofenceID").matches("0?") ? new JSONObject().put("id", nextId("fences")).put("at", now) : one("fences", "id", s(p, "GeofenceID"));
                if (d == null || o == null || (o.has("device") && !o.get("device").equals(d.get("id")))) return "0";
                if (!o.has("device")) db.getJSONArray("fences").put(o.put("device", d.get("id")));
                o.put("name", s(p, "FenceName")).put("lat", Double.parseDouble(s(p, "Lat"))).put("lng", Double.parseDouble(s(p, "Lng")))
                        .put("radius", (int) Double.parseDouble(s(p, "Radius")));
                return "1";
            case "DelGeofence":
                o = one("fences", "id", s(p, "GeofenceID"));
                return o == null || d == null || !o.get("device").equals(d.get("id")) ? "0" : drop("fences", o);
            case "SetWarn":
                o = one(s(p, "TypeID").equals("1") ? "devices" : "users", "id", s(p, "ID"));
                if (o == null) return none();
                o.put("warnStr", s(p, "WarnStr"));
                return r;
            case "GetDeviceSetInfo":
                if (d == null) return none();
                for (Iterator<String> k = d.getJSONObject("set").keys(); k.hasNext(); ) {
                    String key = k.next();
                    r.put(key, d.getJSONObject("set").getString(key));
                }
                return r;
            case "SendCommandByAPP": {
                if (d == null) return "-1";
                String type = s(p, "CommandType").toUpperCase(Locale.ROOT), fields = db.getJSONObject("commandTypes").optString(type, null);
                if (fields == null) return "-4";
                o = new JSONObject().put("id", nextId("commands")).put("device", d.get("id")).put("type", type).put("param", s(p, "Paramter"))
                        .put("at", now).put("resp", 0);
                db.getJSONArray("commands").put(o);
                if (!d.optBoolean("online")) return "-5";
                o.put("resp", 1).put("respAt", now); // an online device answers at once
                String[] names = fields.isEmpty() ? new String[0] : fields.split(","), values = s(p, "Paramter").split(",", names.length);
                for (int k = 0; k < names.length; k++) d.getJSONObject("set").put(names[k], k < values.length ? values[k] : "");
                if (type.equals("FACTORY")) d.put("set", new JSONObject(db.getJSONObject("setDefaults").toString()));
                if (type.equals("CR")) d.put("at", now);
                if (type.equals("POWEROFF")) d.put("online", false);
                return String.valueOf(o.getInt("id"));
            }
            case "GetResponse":
                o = one("commands", "id", s(p, "CommandID"));
                return o == null ? none() : r.put("isResponse", o.getInt("resp")).put("responseTime", o.getInt("resp") == 1 ? t(o.optLong("respAt", o.getLong("at")), p) : "");
            case "GetCommandList":
                l = where("commands", "device", s(p, "DeviceID"));
                l.sort(NEWEST);
                for (JSONObject c : l)
                    a.put(new JSONObject().put("commandType", c.getString("type")).put("paramter", c.getString("param")).put("sendTime", t(c.getLong("at"), p))
                            .put("isResponse", c.getInt("resp")).put("responseTime", c.getInt("resp") == 1 ? t(c.optLong("respAt", c.getLong("at")), p) : ""));
                return l.isEmpty() ? none().put("arr", a) : r.put("arr", a);
            case "GetUserInfo":
                o = one("users", "id", s(p, "UserID"));
                if (o == null) return none();
                for (String k : new String[] {"name", "loginName", "contact", "phone", "email", "address"}) r.put(k, o.optString(k));
                return r;
            case "UpdateUserPass":
            case "UpdateDevicePass":
                o = m.equals("UpdateUserPass") ? one("users", "id", s(p, "UserID")) : d;
                if (o == null || s(p, "NewPass").isEmpty() || !o.getString("pass").equals(s(p, "OldPass"))) return "0";
                o.put("pass", s(p, "NewPass"));
                return "1";
            case "GetVoiceNewAlter":
            case "GetDeviceVoice":
                for (JSONObject v : where("voices", "device", s(p, "DeviceID"))) {
                    if (m.equals("GetDeviceVoice"))
                        a.put(new JSONObject().put("VoiceId", v.getInt("id")).put("DeviceId", v.getInt("device")).put("Path", base + "/voice/" + v.getInt("id") + ".amr")
                                .put("CreateTime", t(v.getLong("at"), p)).put("Length", v.getInt("len")).put("IsSend", v.getInt("send")));
                    else if (v.getInt("id") > Integer.parseInt(s(p, "LastID").isEmpty() ? "0" : s(p, "LastID")))
                        a.put(new JSONObject().put("VoiceId", v.getInt("id")).put("DeviceId", v.getInt("device")));
                }
                return (a.length() == 0 ? none() : r).put("arr", a);
            case "SendDeviceVoice": {
                byte[] b = Base64.getMimeDecoder().decode(s(p, "Voice").replace(' ', '+'));
                if (d == null || b.length == 0) return "0";
                int id = nextId("voices");
                db.getJSONArray("voices").put(new JSONObject().put("id", id).put("device", d.get("id")).put("len", Integer.parseInt(s(p, "Length")))
                        .put("send", 1).put("at", now));
                voiceFiles.put(id, b);
                return "1";
            }
            case "DelDeviceVoice":
                o = one("voices", "id", s(p, "VoiceID"));
                if (o == null) return "0";
                voiceFiles.remove(o.getInt("id"));
                return drop("voices", o);
            case "GetDeviceDetail":
                return d == null ? none() : r.put("name", d.getString("name")).put("sn", d.getString("imei")).put("phone", d.optString("phone")).put("model", d.getInt("model"));
            case "GetHeartRate":
                l = where("heart", "device", s(p, "DeviceID"));
                l.sort(NEWEST.reversed());
                for (JSONObject h : l) a.put(new JSONObject().put("value", h.getInt("value")).put("time", t(h.getLong("at"), p)));
                return (a.length() == 0 ? none() : r).put("arr", a);
            case "GetAppInfo":
                o = new JSONObject(db.getJSONObject("appInfo").toString());
                if (o.has("Pic") && !o.getString("Pic").startsWith("http")) o.put("Pic", base + "/" + o.getString("Pic"));
                return o;
            default:
                return null;
        }
    }

    private static final Comparator<JSONObject> NEWEST = (x, y) -> Long.compare(y.optLong("at"), x.optLong("at"));

    private static String s(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    private static JSONObject none() throws JSONException { return new JSONObject().put("state", 2002); }

    /** 1 moving, 2 stopped (both online), 3 offline. */
    private static String status(JSONObject d) {
        return !d.optBoolean("online") ? "3" : d.optInt("stop") == 1 ? "2" : "1";
    }

    /** TimeZones / GMT as the app sends it: "8:00", "-5:-30", "0:00"; empty = this machine's zone. */
    private static TimeZone tz(String z) {
        String[] a = z.split(":");
        try {
            int h = Math.abs(Integer.parseInt(a[0])), mi = a.length > 1 ? Math.abs(Integer.parseInt(a[1])) : 0;
            return new SimpleTimeZone((h * 60 + mi) * 60000 * (a[0].startsWith("-") ? -1 : 1), z);
        } catch (NumberFormatException e) {
            return z.isEmpty() ? TimeZone.getDefault() : TimeZone.getTimeZone(z);
        }
    }

    private static String t(long at, Map<String, String> p) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        f.setTimeZone(tz(s(p, "TimeZones")));
        return f.format(new Date(at));
    }

    /** The entries of array k whose field f equals v (all of them when f is null). */
    private List<JSONObject> where(String k, String f, Object v) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = db.getJSONArray(k);
        for (int n = 0; n < a.length(); n++)
            if (f == null || String.valueOf(a.getJSONObject(n).opt(f)).equals(String.valueOf(v))) l.add(a.getJSONObject(n));
        return l;
    }

    private JSONObject one(String k, String f, Object v) throws JSONException {
        List<JSONObject> l = where(k, f, v);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Ids only grow, so a deleted entry's id is never handed out again. */
    private int nextId(String k) { return ids.merge(k, 1, Integer::sum); }

    private String drop(String k, JSONObject o) throws JSONException {
        JSONArray a = db.getJSONArray(k);
        for (int n = 0; n < a.length(); n++) if (a.get(n) == o) a.remove(n);
        return "1";
    }

    private static List<JSONObject> page(List<JSONObject> l, Map<String, String> p) {
        int n = s(p, "PageCount").isEmpty() ? l.size() + 1 : Math.max(1, Integer.parseInt(s(p, "PageCount")));
        int from = Math.min(l.size(), (Math.max(1, s(p, "PageNo").isEmpty() ? 1 : Integer.parseInt(s(p, "PageNo"))) - 1) * n);
        return l.subList(from, Math.min(l.size(), from + n));
    }

    /** Warnings of the device (TypeID 1) or of all the user's devices (TypeID 0), newest first. */
    private List<JSONObject> warns(Map<String, String> p) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject w : where("warns", null, null)) {
            JSONObject d = one("devices", "id", w.get("device"));
            if (d != null && String.valueOf(s(p, "TypeID").equals("1") ? d.get("id") : d.opt("user")).equals(s(p, "ID"))) l.add(w);
        }
        l.sort(NEWEST);
        return l;
    }

    /** A placeholder AMR-NB file: the "#!AMR\n" header and 50 silent 12.2k frames a second. */
    private static byte[] amr(int seconds) {
        byte[] b = new byte[6 + 32 * 50 * Math.max(1, seconds)];
        System.arraycopy("#!AMR\n".getBytes(StandardCharsets.US_ASCII), 0, b, 0, 6);
        for (int k = 6; k < b.length; k += 32) b[k] = 0x3C;
        return b;
    }

    /** The placeholder ad picture: a drawn checkerboard PNG. */
    private static byte[] adPng() throws IOException {
        BufferedImage img = new BufferedImage(240, 400, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 400; y++) for (int x = 0; x < 240; x++) img.setRGB(x, y, (x / 40 + y / 40) % 2 == 0 ? 0x1565C0 : 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
