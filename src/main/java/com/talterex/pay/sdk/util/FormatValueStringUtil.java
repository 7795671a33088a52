/*
 * Uses US symbols so the decimal separator is a point in every locale; for example, 1234.567 gives
 * "1234.57".
 */
package com.talterex.pay.sdk.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 金额显示为两位小数，如 12.3 显示为 "12.30"。
 */
public class FormatValueStringUtil {

	public static String fomatDoubleString(double value) {
		return new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(value);
	}
}
