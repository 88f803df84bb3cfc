/*
 * Holds three plain constants, LOGIN, CAPTCHA and DATA_REQUEST, with no fields.
 */
package com.client;

public enum LoginScreenState {
	LOGIN,
	CAPTCHA,
	DATA_REQUEST
}
