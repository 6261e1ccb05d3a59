/*
 * Stand-in for Google Play services' GoogleAuthUtil (not to be had here); Google's sign-in
 * service is not rebuilt. It works through the device's AccountManager and its "com.google"
 * accounts (which a Robolectric test fills through ShadowAccountManager):
 * - getToken is the account's auth token for the given scope, asked for with
 *   AccountManager.blockingGetAuthToken (so call it off the main thread). When there is none and
 *   the account's user data KEY_CONSENT_NEEDED is "true", it throws a UserRecoverableAuthException
 *   whose intent opens a consent screen: an activity for ACTION_CONSENT, given the account name
 *   (AccountManager.KEY_ACCOUNT_NAME) and EXTRA_SCOPE; whoever grants consent there stores the
 *   token in AccountManager before answering RESULT_OK. Otherwise no token, or no such account,
 *   throws GoogleAuthException.
 * - getAccountId is an id derived from the account's name alone, the same on every call.
 * - clearToken invalidates the token in AccountManager.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    public static final String KEY_CONSENT_NEEDED = "consent_needed";
    public static final String ACTION_CONSENT = "com.google.android.gms.auth.STAND_IN_CONSENT";
    public static final String EXTRA_SCOPE = "scope";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        AccountManager accountManager = AccountManager.get(context);
        Account account = getAccount(accountManager, accountName);
        String token;
        try {
            token = accountManager.blockingGetAuthToken(account, scope, false);
        } catch (OperationCanceledException e) {
            throw new GoogleAuthException("Token request cancelled");
        } catch (AuthenticatorException e) {
            throw new GoogleAuthException(e.getMessage());
        }
        if (token != null)
            return token;

        if ("true".equals(accountManager.getUserData(account, KEY_CONSENT_NEEDED))) {
            Intent consent = new Intent(ACTION_CONSENT)
                    .putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName)
                    .putExtra(EXTRA_SCOPE, scope);
            throw new UserRecoverableAuthException("Consent needed", consent);
        }
        throw new GoogleAuthException("No token for " + scope);
    }

    public static String getAccountId(Context context, String accountName)
            throws GoogleAuthException, IOException {
        getAccount(AccountManager.get(context), accountName);
        return UUID.nameUUIDFromBytes(accountName.getBytes("UTF-8")).toString();
    }

    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
        AccountManager.get(context).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token);
    }

    private static Account getAccount(AccountManager accountManager, String accountName)
            throws GoogleAuthException {
        for (Account account : accountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE))
            if (account.name.equals(accountName))
                return account;
        throw new GoogleAuthException("No Google account " + accountName);
    }
}
