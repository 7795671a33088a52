/* Stand-in for the GridPasswordView library (not served by any registry): the input kinds the pay screens set. */
package com.jungly.gridpasswordview;

public enum PasswordType {
	NUMBER, TEXT, TEXTVISIBLE, TEXTWEB
}
