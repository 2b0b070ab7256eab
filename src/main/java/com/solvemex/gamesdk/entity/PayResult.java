/*
 * Holds a payment answer: a string field a, an int code and a message, behind plain accessors.
 * code is 0 until it is set, and toString prints all three in one bracketed line.
 */
package com.solvemex.gamesdk.entity;

import java.io.Serializable;

public class PayResult implements Serializable {

	private String a;
	private int code;
	private String message;

	public String getA() {
		return a;
	}

	public void setA(String a) {
		this.a = a;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "PayResult [a=" + a + ", code=" + code + ", message=" + message + "]";
	}
}
