/* Stand-in for Google Play services (not on this machine, and its Games and Plus parts are not served): the loaded achievements. */
package com.google.android.gms.games.achievement;

import java.util.Collections;
import java.util.List;

public class AchievementBuffer {
    private List<Achievement> achievements;

    AchievementBuffer(List<Achievement> achievements) {
        this.achievements = achievements;
    }

    public int getCount() {
        return achievements.size();
    }

    public Achievement get(int i) {
        return achievements.get(i);
    }

    public void release() {
        achievements = Collections.emptyList();
    }
}
