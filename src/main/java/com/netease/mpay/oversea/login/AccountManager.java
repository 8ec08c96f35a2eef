package com.netease.mpay.oversea.login;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.config.SdkConfig;
import com.netease.mpay.oversea.core.ApiError;
import com.netease.mpay.oversea.core.ApiException;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.data.store.AccountStore;
import com.netease.mpay.oversea.login.net.AccessTokenRequest;
import com.netease.mpay.oversea.login.net.AccessTokenResult;
import com.netease.mpay.oversea.login.net.AuthRequest;
import com.netease.mpay.oversea.login.net.AuthResult;
import com.netease.mpay.oversea.login.net.BaseResult;
import com.netease.mpay.oversea.login.net.LinkAccountRequest;
import com.netease.mpay.oversea.login.net.LinkAccountResult;

/**
 * Holds the API key and base URL shared by every auth, access-token and link request, and turns
 * server results into Account objects or an ApiException.
 */
public class AccountManager {

    private String apiKey;
    /**
     * Used when setConfig is never called or is given an empty base URL.
     */
    private String baseUrl = "https://int-api.auth-service.example";

    private AccountManager() {
    }

    static private AccountManager instance;

    /**
     * Double-checked lazy creation; the field is not volatile, so safe publication across threads
     * rests on the synchronized block alone.
     */
    static public AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * Clears both fields and drops the singleton, so the next getInstance builds a fresh manager
     * with the default base URL and a null key.
     */
    public void reset() {
        this.apiKey = null;
        this.baseUrl = null;
        instance = null;
    }

    /**
     * Reuses the cached token of the matching auth type in updateAccount when one exists and only
     * calls /auth otherwise; the auth token is then exchanged for an access token.
     */
    public Account login(Activity c,
                         LoginType type,
                         String openId,
                         Account updateAccount) throws ApiException {
        String typeName = null;
        AuthResult r = null;
        // The "uuid" key for GUEST must match the keys Account uses in authMap.
        switch (type) {
            case GOOGLE:
                typeName = c.getString(R.string.netease_mpay_oversea__google);
                r = toAuthResult(updateAccount, "google");
                if (r == null) {
                    r = new AuthRequest(baseUrl, apiKey)
                            .withGoogle(openId)
                            .execute(c);
                }
                break;
            case FACEBOOK:
                typeName = c.getString(R.string.netease_mpay_oversea__facebook);
                r = toAuthResult(updateAccount, "facebook");
                if (r == null) {
                    r = new AuthRequest(baseUrl, apiKey)
                            .withFacebook(openId)
                            .execute(c);
                }
                break;
            case GUEST:
                typeName = c.getString(R.string.netease_mpay_oversea__guest);
                r = toAuthResult(updateAccount, "uuid");
                if (r == null) {
                    r = new AuthRequest(baseUrl, apiKey)
                            .withUuid(openId)
                            .execute(c);
                }
                break;
            // Other login types send no request, so r stays null and checkResult throws the
            // generic network error.
            default:
                typeName = c.getString(R.string.netease_mpay_oversea__google);
                break;
        }

        // Must run before r.token is read, since r may be null or unsuccessful.
        checkResult(c, typeName, updateAccount, r);
        AccessTokenResult ar = new AccessTokenRequest(baseUrl, apiKey, r.token)
                .execute(c);
        checkResult(c, typeName, updateAccount, ar);

        Account a;
        if (updateAccount != null) {
            a = updateAccount.updateFrom(r, ar.token);
        } else {
            a = new Account(r, ar.token);
        }
        return a;
    }

    /**
     * An empty base URL keeps the previous one, but the key is always replaced, even by null.
     */
    public synchronized void setConfig(String baseUrl, String apiKey) {
        this.apiKey = apiKey;
        if (!TextUtils.isEmpty(baseUrl)) {
            this.baseUrl = baseUrl;
        }
    }

    /**
     * Throws ApiError 10006 for a null or unsuccessful result and returns normally only on
     * success.
     */
    private void checkResult(Activity c, String typeName, Account account, BaseResult result) throws ApiException {
        if (result == null) {
            throw new ApiException(new ApiError(10006, c.getString(R.string.netease_mpay_oversea__login_network_err_others)));
        }
        if (!result.success) {
            String msg = typeName;
            switch (result.errorCode) {
                // Error 21 also removes the stored account for the current device, so a rejected
                // cached credential is not offered again.
                case 21:
                    msg = c.getString(R.string.netease_mpay_oversea__login_connect_err, typeName);
                    if (account != null) {
                        if (!TextUtils.isEmpty(account.accountId)) {
                            String deviceId = SdkConfig.getInstance().getDeviceId();
                            AccountStore mgr = AccountStore.getInstance(c, deviceId);
                            mgr.removeAccount(account.accountId);
                        }
                    }
                    break;
                case 5:
                    msg = c.getString(R.string.netease_mpay_oversea__hydra_error_has_bound, typeName);
                    break;
                default:
                    msg = c.getString(R.string.netease_mpay_oversea__login_connect_err, typeName);
                    break;
            }
            throw new ApiException(new ApiError(10006, msg));
        }
    }

    /**
     * Uses only the cached token of the matching type; with no cached entry r is null and
     * checkResult throws before any request is sent.
     */
    public Account loginWithCachedAccount(Activity c, LoginType type, Account updateAccount) throws ApiException {
        String typeName = null;
        AuthResult r = null;
        switch (type) {
            case GOOGLE:
                typeName = c.getString(R.string.netease_mpay_oversea__google);
                r = toAuthResult(updateAccount, "google");
                break;
            case FACEBOOK:
                typeName = c.getString(R.string.netease_mpay_oversea__facebook);
                r = toAuthResult(updateAccount, "facebook");
                break;
            case GUEST:
                typeName = c.getString(R.string.netease_mpay_oversea__guest);
                r = toAuthResult(updateAccount, "uuid");
                break;
            default:
                typeName = c.getString(R.string.netease_mpay_oversea__unknown);
                break;
        }

        checkResult(c, typeName, updateAccount, r);
        AccessTokenResult ar = new AccessTokenRequest(baseUrl, apiKey, r.token)
                .execute(c);
        checkResult(c, typeName, updateAccount, ar);
        Account a;
        if (updateAccount != null) {
            a = updateAccount.updateFrom(r, ar.token);
        } else {
            a = new Account(r, ar.token);
        }
        return a;
    }


    /**
     * Builds a result marked successful from the cached entry, with its id, without contacting the
     * server.
     */
    private AuthResult toAuthResult(Account account, String authType) {
        if (account != null) {
            Account.AuthEntry e = account.authMap.get(authType);
            if (e != null) {
                AuthResult r = new AuthResult();
                r.id = e.id;
                r.accountId = account.accountId;
                r.authId = e.authId;
                r.token = e.token;
                r.type = authType;
                r.success = true;
                return r;
            }
        }
        return null;
    }

    /**
     * A null account returns null without a request; types other than Facebook and Google fail in
     * checkResult because r stays null.
     */
    public Account bindAccount(Activity c, LoginType type, String openId, Account account) throws ApiException {
        if(account == null){
            return null;
        }
        String typeName = null;
        LinkAccountResult r = null;
        switch (type) {
            case FACEBOOK:
                typeName = c.getString(R.string.netease_mpay_oversea__facebook);
                r = new LinkAccountRequest(baseUrl, apiKey, account.accountId, account.accessToken)
                        .withFacebook(openId)
                        .execute(c);
                break;
            case GOOGLE:
                typeName = c.getString(R.string.netease_mpay_oversea__google);
                r = new LinkAccountRequest(baseUrl, apiKey, account.accountId, account.accessToken)
                        .withGoogle(openId)
                        .execute(c);
                break;
            default:
                typeName = c.getString(R.string.netease_mpay_oversea__unknown);
                break;
        }
        checkResult(c, typeName, account, r);
        // Keeps the current access token and records the linked entry as the account's current
        // type.
        account.updateFrom(r, account.accessToken);
        return account;
    }
}
