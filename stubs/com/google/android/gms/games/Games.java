/* Stand-in for Google Play services (not on this machine, and its Games and Plus parts are not served): the Games API; the signed-in account is the device's first Google account. */
package com.google.android.gms.games;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.video.Videos;

public final class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Videos Videos = new Videos();

    public static String getCurrentAccountName(GoogleApiClient client) {
        Account[] accounts = AccountManager.get(client.getContext()).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0].name : null;
    }

    public static void signOut(GoogleApiClient client) {
        Log.i("Games", "signed out");
    }
}
