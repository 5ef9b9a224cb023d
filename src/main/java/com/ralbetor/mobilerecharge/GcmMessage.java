/*
 * Plain holder for one push message: a numeric id plus date-time, body, title and sender strings,
 * each with a getter and setter and no validation.
 */
package com.ralbetor.mobilerecharge;

public class GcmMessage {

	private int id;
	/**
	 * Kept as a String, so any formatting or parsing is left to callers.
	 */
	private String dateTime;
	private String message;
	private String title;
	private String sender;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}
}
