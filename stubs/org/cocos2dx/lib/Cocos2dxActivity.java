/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not in this build): a plain
 * Activity with no GL view. There is no GL thread, so GL tasks are queued on the main thread and
 * run after the task that queued them, as the GL thread would run them.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
    }

    public void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
