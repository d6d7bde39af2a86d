// Stand-in for the servers the app names by IP: the SOAP web service with its pictures and offline packages,
// and the ArcGIS REST services (ROADTRACE feature service, TOURISM map service over the shipped map data).
package stubserver;

import com.esri.core.geodatabase.Geodatabase;
import com.esri.core.internal.EsriJson;
import com.esri.core.internal.Where;
import com.esri.core.map.Feature;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.query.QueryParameters;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    private static final String ASMX = "/ReadPic/WebService.asmx", ARC = "/arcgis/rest/services/";
    // The user agreement that UserDealActivity opens (setting tourismapp.deal): a plain page.
    private static final String DEAL = "/deal/服务条款.html", DEAL_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<title>服务条款</title></head><body><h1>服务条款</h1><p>使用本应用即表示您同意本条款。</p>"
            + "<p>本应用提供景区地图、搜索、步道、路线规划、轨迹与离线地图服务，所示信息仅供参考。</p>"
            + "<p>您的账户信息仅用于登录与轨迹保存，不会提供给第三方。</p></body></html>";
    private static final String TRACE_INFO = "{\"id\":0,\"name\":\"ROADTRACE\",\"type\":\"Feature Layer\",\"geometryType\":\"esriGeometryPolyline\","
            + "\"objectIdField\":\"OBJECTID\",\"spatialReference\":{\"wkid\":4490},\"fields\":[{\"name\":\"OBJECTID\",\"type\":\"esriFieldTypeOID\"},"
            + "{\"name\":\"USERID\",\"type\":\"esriFieldTypeString\"},{\"name\":\"NAME\",\"type\":\"esriFieldTypeString\"},"
            + "{\"name\":\"DES\",\"type\":\"esriFieldTypeString\"},{\"name\":\"DATE\",\"type\":\"esriFieldTypeString\"}]}";
    private static final Pattern MAP_QUERY = Pattern.compile("TOURISM/MapServer/(\\d+)/query");

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final JSONObject beds, spots, trails;
    private final JSONArray downloads;
    private final Set<String> pictures = new HashSet<String>();
    private final Map<String, byte[]> zips = new HashMap<String, byte[]>();
    /**
     * Accounts and saved traces are held only in memory, so they start empty on each run and are
     * lost when the server stops.
     */
    private final Map<String, String> users = new ConcurrentHashMap<String, String>();
    private final List<Feature> traces = new ArrayList<Feature>();
    private Geodatabase tourism;

    private StubServer(int port) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(readAll(StubServer.class.getResourceAsStream("/stubserver/service-data.json")), UTF_8));
        beds = data.getJSONObject("beds");
        spots = data.getJSONObject("spots");
        trails = data.getJSONObject("trails");
        downloads = data.getJSONArray("downloads");
        for (String id : keys(beds)) pictures.addAll(paths(beds, id, "/ReadPic/MGMS/", "/SQL/"));
        for (String id : keys(spots)) pictures.addAll(paths(spots, id, "/ReadPic/MGIMG/景点/"));
        for (String id : keys(trails)) {
            pictures.addAll(paths(trails, id, "/ReadPic/MGLIMG/"));
            pictures.add("/ReadPic/剖面/" + id + ".png");
        }
        pictures.add("/lyapp/app_icon_mg.png");
        zips.put("/lyptdld/shp.zip", zip("shp", "shpanno"));
        zips.put("/lyptdld/img.zip", zip("img", "imganno"));
        // Listens on the loopback address only, so unlike the servers it stands in for, only this
        // machine can reach it.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** Starts the server on the port (0 = a free one). */
    public static StubServer start(int port) throws IOException {
        try {
            return new StubServer(port);
        } catch (JSONException e) {
            throw new IOException("bad service-data.json", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdown();
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("http://127.0.0.1:" + s.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            boolean post = "POST".equals(ex.getRequestMethod());
            if (post && !path.equals(ASMX)) q.putAll(form(new String(body, UTF_8)));
            JSONObject rest;
            if (path.equals(ASMX)) {
                // A GET on the service path gets 405 here, while an ASMX service answers GET with
                // its HTML help page.
                if (post) soap(ex, body);
                else send(ex, 405, "text/plain", "POST a SOAP 1.1 request".getBytes(UTF_8));
            } else if (pictures.contains(path)) {
                send(ex, 200, "image/png", png(path));
            } else if (path.equals(DEAL)) {
                send(ex, 200, "text/html; charset=utf-8", DEAL_PAGE.getBytes(UTF_8));
            } else if (zips.containsKey(path)) {
                send(ex, 200, "application/zip", zips.get(path));
            } else if (path.startsWith(ARC) && (rest = rest(path.substring(ARC.length()), q)) != null) {
                send(ex, 200, "application/json; charset=utf-8", rest.toString().getBytes(UTF_8));
            } else {
                send(ex, 404, "text/plain", ("Not found: " + path).getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (ex.getResponseCode() < 0) send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    // SOAP 1.1 as an ASMX service answers: <XResponse xmlns="http://tempuri.org/"><XResult>text</XResult></XResponse>.
    private void soap(HttpExchange ex, byte[] body) throws IOException {
        String method = null, result;
        Map<String, String> args = new HashMap<String, String>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser p = factory.newPullParser();
            p.setInput(new ByteArrayInputStream(body), null);
            int ev;
            while ((ev = p.next()) != XmlPullParser.END_DOCUMENT && !(ev == XmlPullParser.START_TAG && "Body".equals(p.getName()))) {
            }
            if (ev == XmlPullParser.START_TAG && p.nextTag() == XmlPullParser.START_TAG) {
                // The method is taken from the name of the body's first element, and the
                // SOAPAction header is never checked; ASMX by default dispatches on SOAPAction.
                method = p.getName();
                while (p.nextTag() == XmlPullParser.START_TAG) {
                    String name = p.getName();
                    args.put(name, p.nextText());
                }
            }
            result = answer(method, args);
        } catch (XmlPullParserException | IllegalArgumentException | JSONException e) {
            String fault = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(method == null ? String.valueOf(e.getMessage())
                    : "Server did not recognize the method " + method + ": " + e.getMessage()) + "</faultstring><detail /></soap:Fault>";
            send(ex, 500, "text/xml; charset=utf-8", envelope(fault).getBytes(UTF_8));
            return;
        }
        String response = "<" + method + "Response xmlns=\"http://tempuri.org/\"" + (result == null ? " />"
                : "><" + method + "Result>" + escape(result) + "</" + method + "Result></" + method + "Response>");
        send(ex, 200, "text/xml; charset=utf-8", envelope(response).getBytes(UTF_8));
    }

    /** The text a method answers; null for an unknown id where the caller parses a JSON object. */
    private String answer(String method, Map<String, String> a) throws JSONException {
        String phone = a.get("phone"), pwd = a.get("password"), id = a.containsKey("id") ? a.get("id") : a.get("name");
        boolean account = phone != null && pwd != null;
        JSONArray list = new JSONArray();
        switch (String.valueOf(method)) {
            case "Login":
                return account && pwd.equals(users.get(phone)) ? "1" : "0";
            case "Register":
                return account && users.putIfAbsent(phone, pwd) == null ? "1" : "0";
            case "ChangePwd":
                return account && users.replace(phone, pwd) != null ? "1" : "0";
            case "GetBeds":
                for (String key : keys(beds)) {
                    JSONObject bed = new JSONObject(beds.getJSONObject(key).toString());
                    bed.remove("pics");
                    list.put(bed.put("id", Integer.parseInt(key)));
                }
                return list.toString();
            case "GetBedByID": {
                JSONObject bed = id == null ? null : beds.optJSONObject(id.trim());
                if (bed == null) return null;
                JSONObject out = new JSONObject(bed.toString());
                return out.put("spotlist", out.remove("pics")).toString();
            }
            case "GetPic":
                for (String key : keys(beds)) {
                    JSONArray pics = beds.getJSONObject(key).getJSONArray("pics");
                    for (int i = 0; i < pics.length(); i++) {
                        list.put(new JSONObject().put("njl_id", Integer.parseInt(key)).put("img_url", pics.getJSONObject(i).getString("path"))
                                .put("type", 1).put("bed_type", pics.getJSONObject(i).getString("name")));
                    }
                }
                return list.toString();
            case "MapDownload":
                return downloads.toString();
            case "GetSceneryPicByID":
            case "GetSceneryPicByNameMG": {
                JSONObject trail = id == null ? null : trails.optJSONObject(id.trim());
                JSONArray pics = trail == null ? new JSONArray() : trail.getJSONArray("pics");
                if (method.equals("GetSceneryPicByNameMG")) return pics.toString();
                for (int i = 0; i < pics.length(); i++) {
                    list.put(new JSONObject().put("Url", pics.getJSONObject(i).getString("path")).put("Name", pics.getJSONObject(i).getString("name")));
                }
                return list.toString();
            }
            case "GetSceneryPicByIDMG": {
                JSONObject spot = id == null ? null : spots.optJSONObject(id.trim());
                return spot == null ? null : spot.toString();
            }
            default:
                throw new IllegalArgumentException("unknown method");
        }
    }

    private JSONObject rest(String service, Map<String, String> q) throws Exception {
        Matcher m = MAP_QUERY.matcher(service);
        try {
            Where where = Where.parse(q.get("where"));
            // Only where, outFields and returnGeometry are read. Spatial filters, objectIds and
            // the f format parameter are ignored and the answer is always JSON, while the ArcGIS
            // REST query operation supports all of these.
            String[] fields = q.containsKey("outFields") ? q.get("outFields").split("\\s*,\\s*") : new String[]{"*"};
            boolean geometry = !"false".equalsIgnoreCase(q.get("returnGeometry"));
            if (service.equals("ROADTRACE/FeatureServer/0")) {
                // A fixed, minimal layer description; ArcGIS REST layer resources also carry
                // properties such as extent and capabilities.
                return new JSONObject(TRACE_INFO);
            } else if (service.equals("ROADTRACE/FeatureServer/0/query")) {
                JSONArray out = new JSONArray();
                synchronized (traces) {
                    for (Feature f : traces) {
                        if (!where.test(f.getAttributes())) continue;
                        JSONObject o = EsriJson.toJson(f), attributes = o.getJSONObject("attributes");
                        if (!geometry) o.remove("geometry");
                        for (String name : keys(attributes)) {
                            if (!Arrays.asList(fields).contains("*") && !Arrays.asList(fields).contains(name)) attributes.remove(name);
                        }
                        out.put(o);
                    }
                }
                return new JSONObject().put("objectIdFieldName", "OBJECTID").put("features", out);
            } else if (service.equals("ROADTRACE/FeatureServer/0/applyEdits")) {
                // Only adds are applied. Updates and deletes, which the ArcGIS REST applyEdits
                // operation also accepts, are ignored and produce no result entries.
                JSONArray adds = new JSONArray(q.containsKey("adds") ? q.get("adds") : "[]"), results = new JSONArray();
                synchronized (traces) {
                    for (int i = 0; i < adds.length(); i++) {
                        Graphic g = EsriJson.featureFromJson(adds.getJSONObject(i));
                        Map<String, Object> attributes = new LinkedHashMap<String, Object>(g.getAttributes());
                        attributes.put("OBJECTID", traces.size() + 1);
                        traces.add(new Graphic(g.getGeometry(), null, attributes, traces.size() + 1));
                        results.put(new JSONObject().put("objectId", traces.size()).put("success", true));
                    }
                }
                return new JSONObject().put("addResults", results);
            } else if (m.matches()) {
                QueryParameters params = new QueryParameters();
                params.setWhere(q.get("where"));
                params.setOutFields(fields);
                params.setReturnGeometry(geometry);
                return EsriJson.toJson(tourism().getGeodatabaseTables().get(Integer.parseInt(m.group(1))).queryFeatures(params, null).get());
            }
            return null;
        } catch (RuntimeException | JSONException e) {
            return new JSONObject().put("error", new JSONObject().put("code", 400).put("message", String.valueOf(e.getMessage())));
        }
    }

    private synchronized Geodatabase tourism() throws IOException {
        if (tourism == null) tourism = new Geodatabase(System.getProperty("tourismapp.data", "src/main/assets/tourism.json"));
        return tourism;
    }

    private static List<String> paths(JSONObject group, String id, String... bases) throws JSONException {
        List<String> out = new ArrayList<String>();
        JSONArray pics = group.getJSONObject(id).getJSONArray("pics");
        for (int i = 0; i < pics.length(); i++) {
            for (String base : bases) out.add(base + pics.getJSONObject(i).getString("path"));
        }
        return out;
    }

    // A 64x48 placeholder in a colour of its own per path.
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[64 * 48];
        Arrays.fill(px, Color.HSBtoRGB((path.hashCode() & 0xFFFF) / 65536f, 0.45f, 0.85f));
        img.setRGB(0, 0, 64, 48, px, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // An offline package: <dir>/Layers/conf.cdi (extent in 4490) and conf.xml for each folder.
    private static byte[] zip(String... dirs) throws IOException {
        String cdi = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<EnvelopeN><XMin>119.91</XMin><YMin>30.49</YMin><XMax>120.03</XMax><YMax>30.59</YMax>"
                + "<SpatialReference><WKID>4490</WKID></SpatialReference></EnvelopeN>\n";
        String conf = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<CacheInfo><TileCacheInfo><SpatialReference><WKID>4490</WKID></SpatialReference>"
                + "</TileCacheInfo><TileImageInfo><CacheTileFormat>PNG</CacheTileFormat></TileImageInfo></CacheInfo>\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(out);
        for (String dir : dirs) {
            z.putNextEntry(new ZipEntry(dir + "/Layers/conf.cdi"));
            z.write(cdi.getBytes(UTF_8));
            z.putNextEntry(new ZipEntry(dir + "/Layers/conf.xml"));
            z.write(conf.getBytes(UTF_8));
        }
        z.close();
        return out.toByteArray();
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<String, String>();
        for (String kv : s == null ? new String[0] : s.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static List<String> keys(JSONObject o) {
        List<String> out = new ArrayList<String>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) out.add(it.next());
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream i = in) {
            return i.readAllBytes();
        }
    }
}
