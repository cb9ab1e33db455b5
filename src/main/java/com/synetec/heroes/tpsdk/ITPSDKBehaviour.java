/*
 * Contract for third-party SDK actions, namely login, payment, extended data submission and exit,
 * each taking a parameter map.
 */
package com.synetec.heroes.tpsdk;

import java.util.Map;

public interface ITPSDKBehaviour {
	public void doThirdSDKLogin(Map<String, Object> params);
	public void doThirdSDKPay(Map<String, Object> params);
	public void doThirdSDKSubmitExtendData(Map<String, Object> params);
	public void doThirdSDKExit(Map<String, Object> params);
}
