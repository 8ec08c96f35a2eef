/*
 * Stand-in for the game's auth server (the sign-in SDK's account service), a small local HTTP
 * server on 127.0.0.1, reached through AccountManager.setConfig("http://127.0.0.1:PORT", key):
 *   POST /auth                  {"google"|"facebook"|"UUID": credential} -> the account of that
 *                               credential (made on first use): id, token, account_id, auth_id, type
 *   POST /access                {"auth_token": token} -> {"token": access token}
 *   POST|PUT /accounts/{id}/link {"google"|"facebook": credential}, header X-Hydra-Access-Token
 *                               -> {"auth_token": {...}} for the linked credential
 * A refused credential or token answers {"hydra_error": 21}; a credential already bound to
 * another account answers {"hydra_error": 5}.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AuthServer {
    private final HttpServer server;
    /** credential ("type:value") -> auth entry JSON */
    private final Map<String, JSONObject> auths = new ConcurrentHashMap<String, JSONObject>();
    /** auth token -> account id */
    private final Map<String, String> authTokens = new ConcurrentHashMap<String, String>();
    /** access token -> account id */
    private final Map<String, String> accessTokens = new ConcurrentHashMap<String, String>();
    private final Set<String> refused = ConcurrentHashMap.newKeySet();
    private final java.util.List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<String>();

    public AuthServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** From now on the account holding this auth or access token is refused (hydra_error 21). */
    public void refuseToken(String token) {
        refused.add(token);
    }

    /** The paths asked for so far, with their method. */
    public java.util.List<String> getRequests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject authFor(String type, String credential, String accountId) throws Exception {
        String key = type + ":" + credential;
        JSONObject auth = auths.get(key);
        if (auth == null) {
            String token = "auth-" + UUID.randomUUID();
            auth = new JSONObject().put("id", UUID.randomUUID().toString()).put("token", token)
                    .put("account_id", accountId != null ? accountId : "acc-" + UUID.randomUUID().toString().substring(0, 8))
                    .put("auth_id", "auth-id-" + auths.size()).put("type", type);
            auths.put(key, auth);
            authTokens.put(token, auth.getString("account_id"));
        }
        return auth;
    }

    private static String credentialType(JSONObject body) {
        for (String type : new String[]{"google", "facebook", "UUID"}) {
            if (body.has(type)) {
                return type;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path);
        JSONObject answer;
        try {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            JSONObject body = new JSONObject(bytes.size() == 0 ? "{}" : bytes.toString("UTF-8"));
            String type = credentialType(body);
            if ("/auth".equals(path) && type != null) {
                answer = new JSONObject(authFor("UUID".equals(type) ? "uuid" : type, body.getString(type), null).toString());
                if (refused.contains(answer.getString("token"))) {
                    answer = new JSONObject().put("hydra_error", 21);
                }
            } else if ("/access".equals(path)) {
                String token = body.optString("auth_token");
                String account = authTokens.get(token);
                if (account == null || refused.contains(token)) {
                    answer = new JSONObject().put("hydra_error", 21);
                } else {
                    String access = "access-" + UUID.randomUUID();
                    accessTokens.put(access, account);
                    answer = new JSONObject().put("token", access);
                }
            } else if (path.startsWith("/accounts/") && path.endsWith("/link") && type != null && !"UUID".equals(type)) {
                String accountId = path.substring("/accounts/".length(), path.length() - "/link".length());
                String access = exchange.getRequestHeaders().getFirst("X-Hydra-Access-Token");
                JSONObject existing = auths.get(type + ":" + body.getString(type));
                if (access == null || !accountId.equals(accessTokens.get(access)) || refused.contains(access)) {
                    answer = new JSONObject().put("hydra_error", 21);
                } else if (existing != null && !accountId.equals(existing.getString("account_id"))) {
                    answer = new JSONObject().put("hydra_error", 5);
                } else {
                    answer = new JSONObject().put("auth_token", authFor(type, body.getString(type), accountId));
                }
            } else {
                answer = new JSONObject().put("hydra_error", 400).put("msg", "bad request");
            }
        } catch (Exception e) {
            answer = new JSONObject();
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }
}
