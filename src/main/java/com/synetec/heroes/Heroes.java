package com.synetec.heroes;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.synetec.heroes.tpsdk.TPSDKFactor;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity. Lua reaches it through JniMethod; it hands the life cycle, activity results
 * and permission results on to the SDKs.
 */
public class Heroes extends Cocos2dxActivity {

    public static Heroes s_instance = null;

    // The advertising id, filled by TPGooglePlay's GetIDFA
    public static String googleAid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        s_instance = this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKManager.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKManager.getInstance().onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKManager.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKManager.getInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKManager.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * True when the permission is already granted. Otherwise Android is asked for it, and the
     * answer arrives in onRequestPermissionsResult under requestCode.
     */
    public boolean requestPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean isGrant = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == 2) {
            // WRITE_EXTERNAL_STORAGE, asked by JniMethod.requestObbFilePermission
            JniMethod.callbackForWriteExternalStoragePermission(isGrant);
        } else if (requestCode == 1) {
            // GET_ACCOUNTS, asked by TPGooglePlay.doGoogleLogin
            SDKManager.getInstance().doAction(TPSDKFactor.TPSDK_GOOGLE_PLAY, isGrant ? "doGooglePlayConnect" : "doGooglePlayLoginCallback", new HashMap<String, Object>());
        }
    }

    /**
     * The device id, or "" where Android does not give it to the app.
     */
    public static String getDeviceImei() {
        try {
            String deviceId = ((TelephonyManager) s_instance.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return deviceId != null ? deviceId : "";
        } catch (SecurityException e) {
            return "";
        }
    }
}
