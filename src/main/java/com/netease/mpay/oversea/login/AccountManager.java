/*
 * Runs the login flows against the auth service as a single shared instance. Each flow gets an
 * auth result, either built from a cached entry in the given Account or fetched with an auth
 * request. It then trades that result's token for an access token and merges both into an Account.
 * setConfig supplies the apiKey and baseUrl used by every request built here. checkResult is the
 * common gate: it turns a null or failed result into an ApiException with code 10006 and a
 * localized message. bindAccount links a further login method to an existing account, using that
 * account's access token.
 */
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

public class AccountManager {

    /**
     * Null until setConfig is called; sent as the API key header of every request.
     */
    private String apiKey;
    /**
     * The default endpoint; setConfig replaces it only with a non-empty value.
     */
    private String baseUrl = "https://int-api.auth-service.example";

    private AccountManager() {
    }

    static private AccountManager instance;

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
     * Also drops the shared instance, so the next getInstance builds a fresh one with the default
     * baseUrl and no apiKey. Callers must call getInstance again, because the old object keeps a
     * null baseUrl.
     */
    public void reset() {
        this.apiKey = null;
        this.baseUrl = null;
        instance = null;
    }

    /**
     * For each supported type, a cached entry of the same key in updateAccount is reused and no
     * auth request is sent; otherwise openId is sent to the auth endpoint. The auth token is then
     * exchanged for an access token. On success, updateAccount is changed in place and returned,
     * or a new Account is built when it is null.
     */
    public Account login(Activity activity,
                         LoginType type,
                         String openId,
                         Account updateAccount) throws ApiException {
        String typeName = null;
        AuthResult authResult = null;
        switch (type) {
            case GOOGLE:
                typeName = activity.getString(R.string.netease_mpay_oversea__google);
                authResult = toAuthResult(updateAccount, "google");
                if (authResult == null) {
                    authResult = new AuthRequest(baseUrl, apiKey)
                            .withGoogle(openId)
                            .execute(activity);
                }
                break;
            case FACEBOOK:
                typeName = activity.getString(R.string.netease_mpay_oversea__facebook);
                authResult = toAuthResult(updateAccount, "facebook");
                if (authResult == null) {
                    authResult = new AuthRequest(baseUrl, apiKey)
                            .withFacebook(openId)
                            .execute(activity);
                }
                break;
            case GUEST:
                typeName = activity.getString(R.string.netease_mpay_oversea__guest);
                authResult = toAuthResult(updateAccount, "uuid");
                if (authResult == null) {
                    authResult = new AuthRequest(baseUrl, apiKey)
                            .withUuid(openId)
                            .execute(activity);
                }
                break;
            // Other login types send no request, so authResult stays null and checkResult throws
            // the generic network error.
            default:
                typeName = activity.getString(R.string.netease_mpay_oversea__google);
                break;
        }

        // Must run before authResult.token is read, since authResult may be null or unsuccessful.
        checkResult(activity, typeName, updateAccount, authResult);
        // The auth token from step one becomes the token field of the access request; a failure
        // with error 21 here also removes the stored account.
        AccessTokenResult tokenResult = new AccessTokenRequest(baseUrl, apiKey, authResult.token)
                .execute(activity);
        checkResult(activity, typeName, updateAccount, tokenResult);

        Account account;
        // updateAccount is only changed after both checks pass, so a failed login leaves it as it
        // was.
        if (updateAccount != null) {
            account = updateAccount.updateFrom(authResult, tokenResult.token);
        } else {
            account = new Account(authResult, tokenResult.token);
        }
        return account;
    }

    /**
     * Synchronized so both fields are set together. apiKey is always overwritten, even with null
     * or empty, while an empty baseUrl keeps the current one.
     */
    public synchronized void setConfig(String baseUrl, String apiKey) {
        this.apiKey = apiKey;
        if (!TextUtils.isEmpty(baseUrl)) {
            this.baseUrl = baseUrl;
        }
    }

    /**
     * Every failure throws code 10006; only the message differs. Example: errorCode 21 gives the
     * connect-error message and removes the account from the store; 5 gives the already-bound
     * message; 0 (unparseable reply) or any other code gives the connect-error message.
     */
    private void checkResult(Activity activity, String typeName, Account account, BaseResult result) throws ApiException {
        if (result == null) {
            throw new ApiException(new ApiError(10006, activity.getString(R.string.netease_mpay_oversea__login_network_err_others)));
        }
        if (!result.success) {
            String msg = typeName;
            switch (result.errorCode) {
                case 21:
                    msg = activity.getString(R.string.netease_mpay_oversea__login_connect_err, typeName);
                    // The account is removed only when one was passed in and it has a non-empty
                    // id; the store is looked up by the SDK's device id.
                    if (account != null) {
                        if (!TextUtils.isEmpty(account.accountId)) {
                            String deviceId = SdkConfig.getInstance().getDeviceId();
                            AccountStore accountStore = AccountStore.getInstance(activity, deviceId);
                            accountStore.removeAccount(account.accountId);
                        }
                    }
                    break;
                case 5:
                    msg = activity.getString(R.string.netease_mpay_oversea__hydra_error_has_bound, typeName);
                    break;
                default:
                    msg = activity.getString(R.string.netease_mpay_oversea__login_connect_err, typeName);
                    break;
            }
            throw new ApiException(new ApiError(10006, msg));
        }
    }

    /**
     * Uses only the cached token of the matching type; with no cached entry authResult is null and
     * checkResult throws before any request is sent.
     */
    public Account loginWithCachedAccount(Activity activity, LoginType type, Account updateAccount) throws ApiException {
        String typeName = null;
        AuthResult authResult = null;
        switch (type) {
            case GOOGLE:
                typeName = activity.getString(R.string.netease_mpay_oversea__google);
                authResult = toAuthResult(updateAccount, "google");
                break;
            case FACEBOOK:
                typeName = activity.getString(R.string.netease_mpay_oversea__facebook);
                authResult = toAuthResult(updateAccount, "facebook");
                break;
            case GUEST:
                typeName = activity.getString(R.string.netease_mpay_oversea__guest);
                authResult = toAuthResult(updateAccount, "uuid");
                break;
            default:
                // An unsupported type leaves authResult null, so checkResult throws the network
                // error before any request.
                typeName = activity.getString(R.string.netease_mpay_oversea__unknown);
                break;
        }

        checkResult(activity, typeName, updateAccount, authResult);
        AccessTokenResult tokenResult = new AccessTokenRequest(baseUrl, apiKey, authResult.token)
                .execute(activity);
        checkResult(activity, typeName, updateAccount, tokenResult);
        Account account;
        if (updateAccount != null) {
            account = updateAccount.updateFrom(authResult, tokenResult.token);
        } else {
            account = new Account(authResult, tokenResult.token);
        }
        return account;
    }


    /**
     * Builds a result marked successful from the cached entry, with its id, without contacting the
     * server.
     */
    private AuthResult toAuthResult(Account account, String authType) {
        if (account != null) {
            // Looked up by the key string, so an entry stored under some other server-returned
            // type is never found here.
            Account.AuthEntry e = account.authMap.get(authType);
            if (e != null) {
                AuthResult result = new AuthResult();
                result.id = e.id;
                // accountId comes from the account, not the entry, because entries do not store
                // it.
                result.accountId = account.accountId;
                result.authId = e.authId;
                result.token = e.token;
                result.type = authType;
                result.success = true;
                return result;
            }
        }
        return null;
    }

    /**
     * A null account returns null without a request; types other than Facebook and Google fail in
     * checkResult because linkResult stays null.
     */
    public Account bindAccount(Activity activity, LoginType type, String openId, Account account) throws ApiException {
        if(account == null){
            return null;
        }
        String typeName = null;
        LinkAccountResult linkResult = null;
        switch (type) {
            case FACEBOOK:
                typeName = activity.getString(R.string.netease_mpay_oversea__facebook);
                // The account's id goes into the request path, and its current access token is
                // sent as a header.
                linkResult = new LinkAccountRequest(baseUrl, apiKey, account.accountId, account.accessToken)
                        .withFacebook(openId)
                        .execute(activity);
                break;
            case GOOGLE:
                typeName = activity.getString(R.string.netease_mpay_oversea__google);
                linkResult = new LinkAccountRequest(baseUrl, apiKey, account.accountId, account.accessToken)
                        .withGoogle(openId)
                        .execute(activity);
                break;
            default:
                typeName = activity.getString(R.string.netease_mpay_oversea__unknown);
                break;
        }
        checkResult(activity, typeName, account, linkResult);
        // The link result's type becomes the current type and is appended to authOrder, while the
        // access token is kept. Example: a guest account that binds Google ends with authType
        // "google" and authOrder ["uuid", "google"].
        account.updateFrom(linkResult, account.accessToken);
        return account;
    }
}
