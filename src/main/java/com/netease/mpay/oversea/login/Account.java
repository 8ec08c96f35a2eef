/*
 * Holds one signed-in account: its id, current access token, current login type and one auth entry
 * per login type, keyed by the type strings "google", "facebook" and "uuid". updateFrom merges an
 * auth result into the account, and replaceAuth moves the current type from one login type to
 * another. toJson and parse turn the account into a JSON string and back. authMap and authOrder
 * must stay in step: toJson walks authOrder and looks each key up in authMap, skipping keys it
 * cannot find.
 */
package com.netease.mpay.oversea.login;

import android.text.TextUtils;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.login.net.AuthResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Account {
    /**
     * One entry per type key; the key is the entry's own type string, as stored by updateFrom and
     * parse.
     */
    public HashMap<String, AuthEntry> authMap = new HashMap<>();
    /**
     * Type keys in the order they were first added, which sets the order of the "auth" array in
     * toJson. updateFrom skips keys already present, but parse appends without checking.
     */
    public ArrayList<String> authOrder = new ArrayList<>();
    public String accountId;
    public String accessToken;
    public String authType;
    /**
     * updateFrom and parse both set this equal to accountId.
     */
    public String userId;

    public Account() {
    }

    /**
     * Uses the same key strings as typeName and isCurrentType; any other LoginType gives null.
     */
    public AuthEntry getAuth(LoginType type) {
        switch (type) {
            case GOOGLE:
                return authMap.get("google");
            case FACEBOOK:
                return authMap.get("facebook");
            case GUEST:
                return authMap.get("uuid");
        }
        return null;
    }


    public Account(AuthResult r, String accessToken) {
        this();
        updateFrom(r, accessToken);
    }

    /**
     * If oldType is the current type, authType becomes newType's key; either way the old entry is
     * dropped from both map and order. No entry is added for newType, so it must already be in
     * authMap to show up in toJson. Example: authType "uuid", replaceAuth(GOOGLE, GUEST) gives
     * authType "google" with the "uuid" entry removed.
     */
    public void replaceAuth(LoginType newType, LoginType oldType) {
        AuthEntry newEntry = getAuth(newType);
        AuthEntry oldEntry = getAuth(oldType);
        if(isCurrentType(oldType)){
            authType = typeName(newType);
        }
        if(oldEntry != null){
            // Removes by the entry's own type field, which matches its map key because entries are
            // stored under their type.
            authMap.remove(oldEntry.type);
            authOrder.remove(oldEntry.type);
        }
    }

    /**
     * Must agree with the keys in getAuth and isCurrentType; changing one key means changing all
     * three.
     */
    private String typeName(LoginType type) {
        switch (type) {
            case FACEBOOK:
                return "facebook";
            case GOOGLE:
                return "google";
            case GUEST:
                return "uuid";
        }
        return null;
    }

    private boolean isCurrentType(LoginType type) {
        switch (type){
            case GOOGLE:{
                return "google".equals(authType);
            }
            case FACEBOOK:{
                return "facebook".equals(authType);
            }
            case GUEST:{
                return "uuid".equals(authType);
            }
        }
        return false;
    }

    /**
     * Overwrites id, type and access token, and userId always equals accountId. authOrder gains
     * the type once, and authMap holds only the latest entry.
     */
    public Account updateFrom(AuthResult r, String accessToken){
        String userId;
        String type;
        String accountId;
        // The map key comes from r.type, the type the server returned, not from the LoginType the
        // caller asked for.
        AuthEntry e = new AuthEntry(r.id, r.token, r.type, r.authId);
        this.accountId = accountId = r.accountId;
        this.authType = type = e.type;
        this.userId = userId = accountId;
        this.accessToken = accessToken;

        authMap.put(type, e);
        if (!authOrder.contains(e.type)) {
            authOrder.add(e.type);
        }
        return this;
    }

    /**
     * Returns null if any put fails. Android's JSONObject.put drops a key whose value is null, so
     * an account with a null accountId is written without that key, and parse then rejects it.
     */
    public String toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("accountId", accountId);
            o.put("currentAccessToken", accessToken);
            o.put("currentType", authType);
            JSONArray authArray = new JSONArray();
            for (String e : authOrder) {
                AuthEntry ae = authMap.get(e);
                if(ae == null){
                    continue;
                }
                authArray.put(ae.toJson());
            }
            o.put("auth", authArray);
            return o.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the string is not JSON, when any of accountId, currentAccessToken,
     * currentType or auth is missing (getString and getJSONArray throw), or when accountId is
     * empty. A type that appears twice in "auth" keeps the later entry in authMap but is added to
     * authOrder twice.
     */
    public static Account parse(String jsonString) {
        try {
            Account a = new Account();
            JSONObject root = new JSONObject(jsonString);
            a.accountId = root.getString("accountId");
            if (TextUtils.isEmpty(a.accountId)) {
                return null;
            }
            a.userId = a.accountId;
            a.accessToken = root.getString("currentAccessToken");
            a.authType = root.getString("currentType");
            JSONArray authArray = root.getJSONArray("auth");
            for (int i = 0; i < authArray.length(); ++i) {
                // A non-object element throws here, outside the inner try, so the outer catch
                // makes the whole parse return null.
                JSONObject e = authArray.getJSONObject(i);
                try {
                    AuthEntry ae = AuthEntry.fromJson(e);
                    if(a.authType.equals(ae.type)){

                    }
                    a.authMap.put(ae.type, ae);
                    a.authOrder.add(ae.type);
                } catch (Exception ignore) {

                }
            }
            return a;
        } catch (JSONException e) {
            // ignore
        }
        return null;
    }

    /**
     * The credential for one login method: id, token, the type key it is stored under, and authId.
     */
    public static class AuthEntry {
        public String id;
        public String token;
        public String type;
        public String authId;

        public AuthEntry(String id, String token, String type, String authId) {
            this.id = id;
            this.token = token;
            this.type = type;
            this.authId = authId;
        }

        /**
         * optString gives "" for missing keys, so a parsed entry never has null fields.
         */
        public static AuthEntry fromJson(JSONObject o) throws JSONException {
            return new AuthEntry(
                    o.optString("id"),
                    o.optString("token"),
                    o.optString("type"),
                    o.optString("authId"));
        }

        /**
         * A null field is left out of the object, because put drops keys with null values.
         */
        public JSONObject toJson() throws JSONException {
            JSONObject o = new JSONObject();
            o.put("id", id);
            o.put("token", token);
            o.put("type", type);
            o.put("authId", authId);
            return o;
        }
    }
}
