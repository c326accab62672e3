package com.tortarel.JustErp.lib.logic.model;

/**
 * The state of a print job that the print services broadcast: a status code (0 = failed,
 * 1 = printing, other codes for the printer states the services report) and a message for the user.
 */
public class PrintResult {

	private int status;
	private String message;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
