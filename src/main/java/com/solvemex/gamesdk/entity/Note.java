/*
 * Carries one report as nine strings: user, server, role and role id, phone brand, version,
 * resolution, state and access token. Each setter stores its argument as given, with no checks or
 * defaults, so a field that is never set stays null. toString prints every field, the token
 * included, in one bracketed line.
 */
package com.solvemex.gamesdk.entity;


/**
 * One heartbeat report; state is login, alive or logout.
 */
public class Note {

	private String username;
	private String server;
	private String role;
	private String roleid;
	private String phonebrand;
	private String version;
	private String resolution;
	private String state;
	private String accesstoken;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getRoleid() {
		return roleid;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public String getPhonebrand() {
		return phonebrand;
	}

	public void setPhonebrand(String phonebrand) {
		this.phonebrand = phonebrand;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getAccesstoken() {
		return accesstoken;
	}

	public void setAccesstoken(String accesstoken) {
		this.accesstoken = accesstoken;
	}

	/**
	 * A null field prints as the word null, because string concatenation turns a null reference
	 * into "null".
	 */
	@Override
	public String toString() {
		return "Note [username=" + username + ", server=" + server + ", role=" + role + ", roleid=" + roleid
				+ ", phonebrand=" + phonebrand + ", version=" + version + ", resolution=" + resolution
				+ ", state=" + state + ", accesstoken=" + accesstoken + "]";
	}
}
