/*
 * Declares a callback that receives a payment result as a raw Map.
 */
package com.talterex.pay.sdk.inter;

import java.util.Map;

public interface OPPPayCallBack {

	void parsePayResult(Map paramMap);

}
