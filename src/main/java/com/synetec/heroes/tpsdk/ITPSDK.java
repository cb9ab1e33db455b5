/*
 * Lifecycle contract for a third-party SDK wrapper: setup, activity lifecycle forwarding, and
 * activity results.
 */
package com.synetec.heroes.tpsdk;

import android.content.Intent;

public interface ITPSDK {
	public void init();
	public void onStart();
	public void onStop();
	public void onPause();
	public void onResume();
	public void onDestroy();
	public void onActivityResult(int requestCode, int resultCode, Intent payIntent);
}
