/*
 * Write-only holder for a contact's name and phone number; it has no getters.
 */
package com.ralbetor.mobilerecharge;

public class ContactBean {

	private String name;
	private String phoneNo;

	public void setName(String name) {
		this.name = name;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}
}
