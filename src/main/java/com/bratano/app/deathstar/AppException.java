/*
 * Checked exception for application errors, optionally carrying a message.
 */
package com.bratano.app.deathstar;

public class AppException extends Exception{

	public AppException() {
		super();
	}
	
	public AppException(String message) {
		super(message);
	}
}
