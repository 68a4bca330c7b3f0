/*
 * Checks that a string is a mobile number: exactly 11 digits, starting with 1.
 */
package com.ralrovex.handle;

public class PhoneNuHandle {
	//手机号码：1开头的11位数字
	public boolean isMobileNum(String number){
		// matches needs the whole string to fit, so "1380013" fails for being too short.
		return number.matches("1\\d{10}");
	}
}
