/* Stand-in for Google Play services (not on this machine, and its Games and Plus parts are not served): an account's auth token, as the device's AccountManager holds it. */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        AccountManager accountManager = AccountManager.get(context);
        for (Account account : accountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                String token = accountManager.peekAuthToken(account, scope);
                if (token == null) {
                    throw new UserRecoverableAuthException("NeedPermission");
                }
                return token;
            }
        }
        throw new GoogleAuthException("BadUsername");
    }
}
