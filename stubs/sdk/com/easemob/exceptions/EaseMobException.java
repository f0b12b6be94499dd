/*
 * Stand-in for the Easemob chat SDK: the checked error of the contact calls.
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	private static final long serialVersionUID = 1L;

	public EaseMobException(String message) {
		super(message);
	}
}
