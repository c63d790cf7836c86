/*
 * Checked exception whose message is the given code string.
 */
package com.velberia.sdk.pay.gp;

public class PayException extends Exception {

	private static final long serialVersionUID = 1L;

	public PayException(String code) {
		super(code);
	}
}
