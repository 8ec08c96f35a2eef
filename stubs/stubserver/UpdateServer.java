/*
 * Stand-in for the asset-update SDK's update server, a small local HTTP server on 127.0.0.1:
 *   chksdkupdate.php  the module list as XML <info> elements: the "must" module when the
 *                     client's mustver is older than the one served, with its address and md5
 *   getbk.php         the domain list <dlist sn ln sl> pointing back at this server
 *   gamever.php       the newest game version, <game vcode="..."/>
 *   files/must.zip    the module file (a zip made at start)
 *   res/<name>        the game's resource files (made at start, "full.pak" is the full pack)
 * The app reaches it through the settings it already reads: preference lebian_base/sDomain
 * = "127.0.0.1:PORT/" with GlobalSettings.SELECTED_AREA 2 and USE_HTTP_OR_HTTPS 0.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpdateServer {
    private final HttpServer server;
    private final Map<String, byte[]> resources = new ConcurrentHashMap<String, byte[]>();
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    private volatile byte[] module;
    private final int moduleVersion = 1;
    private volatile int newestGameVersion;
    private volatile boolean wrongMd5 = false;

    public UpdateServer(int newestGameVersion) throws IOException {
        this.newestGameVersion = newestGameVersion;
        module = makeModule(moduleVersion);
        byte[] pack = new byte[256 * 1024];
        for (int i = 0; i < pack.length; i++) {
            pack[i] = (byte) (i * 31);
        }
        resources.put("full.pak", pack);
        resources.put("ui/login.png", "login art".getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value of lebian_base/sDomain that points the app here. */
    public String getDomain() {
        return "127.0.0.1:" + getPort() + "/";
    }

    public void setNewestGameVersion(int version) {
        newestGameVersion = version;
    }

    public void setWrongMd5(boolean wrong) {
        wrongMd5 = wrong;
    }

    public List<String> getRequests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private static byte[] makeModule(int version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("module.properties"));
            zip.write(("module=must\nversion=" + version + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return params;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery()));
        Map<String, String> params = query(exchange);
        String base = "http://" + getDomain();
        int status = 200;
        byte[] body;
        if (path.endsWith("/chksdkupdate.php")) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><infos>");
            int clientVersion = params.containsKey("mustver") ? Integer.parseInt(params.get("mustver")) : 0;
            if (clientVersion < moduleVersion) {
                String md5 = wrongMd5 ? md5(new byte[]{1}) : md5(module);
                xml.append("<info tp=\"must\" flag=\"stable\" source=\"").append(base).append("files/must.zip\" vcode=\"")
                        .append(moduleVersion).append("\" vsize=\"").append(module.length).append("\" vmd5=\"")
                        .append(md5).append("\"/>");
            }
            body = xml.append("</infos>").toString().getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith("/getbk.php")) {
            body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><dlist sn=\"" + getDomain() + "\" ln=\"" + getDomain()
                    + "\" sl=\"0\"/>").getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith("/gamever.php")) {
            body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><game vcode=\"" + newestGameVersion + "\"/>")
                    .getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith("/files/must.zip")) {
            body = module;
        } else if (path.contains("/res/") && resources.containsKey(path.substring(path.indexOf("/res/") + 5))) {
            body = resources.get(path.substring(path.indexOf("/res/") + 5));
        } else {
            status = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
