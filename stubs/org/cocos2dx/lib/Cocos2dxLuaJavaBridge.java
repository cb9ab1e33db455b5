/*
 * Stand-in for the Cocos2d-x Lua bridge (there is no Lua engine here): it logs, under the tag
 * "Lua", what a Lua function would receive and which handle is released.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    public static final String TAG = "Lua";

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i(TAG, luaFunctionId + " <- " + value);
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        Log.i(TAG, luaFunctionId + " released");
        return 0;
    }
}
