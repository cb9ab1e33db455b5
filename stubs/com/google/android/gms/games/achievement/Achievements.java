/* Stand-in for Google Play services (not on this machine, and its Games and Plus parts are not served): the player's achievements, which a test's call to add gives it. */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Achievements {
    private final List<Achievement> held = new CopyOnWriteArrayList<Achievement>();

    public Achievement add(String id, int type, int state, int currentSteps) {
        Achievement a = new Achievement(id, type, state, currentSteps);
        held.add(a);
        return a;
    }

    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(new AchievementBuffer(held)));
    }

    public void unlock(GoogleApiClient client, String id) {
        for (Achievement a : held) {
            if (a.getAchievementId().equals(id)) a.state = Achievement.STATE_UNLOCKED;
        }
    }

    /**
     * Steps are only added, with no cap and no unlock at a total, unlike Play services, which
     * unlocks an incremental achievement once it reaches its total steps.
     */
    public void increment(GoogleApiClient client, String id, int numSteps) {
        for (Achievement a : held) {
            if (a.getAchievementId().equals(id)) a.currentSteps += numSteps;
        }
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
    }

    public static class LoadAchievementsResult {
        private final AchievementBuffer achievements;

        LoadAchievementsResult(AchievementBuffer achievements) {
            this.achievements = achievements;
        }

        public Status getStatus() {
            return new Status(GamesStatusCodes.STATUS_OK);
        }

        public AchievementBuffer getAchievements() {
            return achievements;
        }

        public void release() {
        }
    }
}
