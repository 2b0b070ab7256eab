/*
 * Holds three strings, an id, a name and a picture, as a plain bean; each setter stores its
 * argument as given and nothing is checked.
 */
package com.solvemex.gamesdk.entity;


public class FbInvitableUser {

	private String id;
	private String name;
	private String picture;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}
}
