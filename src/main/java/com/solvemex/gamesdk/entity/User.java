/*
 * Carries an account as the server sends it: login, role, binding and notice fields, plus the code
 * and message of the request that returned it. Most members are plain accessors with no checks.
 * Two helpers answer binding questions. One uses this object's channel and bind fields; the other
 * ignores this object and reads the quick-login data that UserManager keeps on the device.
 */
package com.solvemex.gamesdk.entity;

import android.content.Context;

import com.solvemex.gamesdk.manager.UserManager;

import java.io.Serializable;
import java.util.HashMap;

/**
 * An account as the server gives it. isBind: "0" not bound, "1" bound, "2" may be bound.
 */
public class User implements Serializable {

	private String a;
	private String message;
	private int code;
	private String accesstoken;
	/**
	 * An int, so it is 0 when the server's answer never sets it.
	 */
	private int account_status;
	private String channel;
	private String logintime;
	private String nickname;
	private String openuid;
	private String password;
	private String roleid;
	private String rolename;
	private String serverid;
	private String sex;
	private String sign;
	private String userid;
	private String username;
	private String bind_username;
	private String game;
	private String isBind;
	private String noticeUrl;
	private String fbName;

	public String getA() {
		return a;
	}

	public void setA(String a) {
		this.a = a;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getAccesstoken() {
		return accesstoken;
	}

	public void setAccesstoken(String accesstoken) {
		this.accesstoken = accesstoken;
	}

	public int getAccount_status() {
		return account_status;
	}

	public void setAccount_status(int account_status) {
		this.account_status = account_status;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getLogintime() {
		return logintime;
	}

	public void setLogintime(String logintime) {
		this.logintime = logintime;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getOpenuid() {
		return openuid;
	}

	public void setOpenuid(String openuid) {
		this.openuid = openuid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRoleid() {
		return roleid;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public String getRolename() {
		return rolename;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
	}

	public String getServerid() {
		return serverid;
	}

	public void setServerid(String serverid) {
		this.serverid = serverid;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getBind_username() {
		return bind_username;
	}

	public void setBind_username(String bind_username) {
		this.bind_username = bind_username;
	}

	public String getGame() {
		return game;
	}

	public void setGame(String game) {
		this.game = game;
	}

	public String getIsBind() {
		return isBind;
	}

	public void setIsBind(String isBind) {
		this.isBind = isBind;
	}

	public String getNoticeUrl() {
		return noticeUrl;
	}

	public void setNoticeUrl(String noticeUrl) {
		this.noticeUrl = noticeUrl;
	}

	public String getFbName() {
		return fbName;
	}

	public void setFbName(String fbName) {
		this.fbName = fbName;
	}

	/**
	 * Whether this quick-login (guest) account is the current one and is not bound yet.
	 */
	public boolean getIsQuickBindStatus(Context context) {
		// The answer depends only on the stored quick-login data and the current name, not on this
		// object's fields.
		UserManager manager = new UserManager(context, null);
		HashMap<String, Object> data = manager.getQuickLoginData();
		// The stored quick-login account is kept as JSON text and parsed back into a User here.
		User quick = manager.parseJSON((String) data.get(UserManager.QUICK_LOGIN_KEY));
		// The null check comes first, so getUsername never runs on a failed parse. Only three
		// things together give true: a parsed account, whose username equals the current name,
		// whose binding flag is false.
		return quick != null && UserManager.getCurrentName(context).equals(quick.getUsername())
				&& !(Boolean) data.get(UserManager.QUICK_LOGIN_BINDING_KEY);
	}

	/**
	 * Whether this Facebook account may still be bound to an account ("2").
	 */
	public boolean getIsFacebookBindStatus(Context context) {
		// The literals go first in equals, so a null channel or isBind gives false instead of
		// throwing. For example channel "facebook" with isBind "2" gives true, and with "1" gives
		// false.
		return "facebook".equals(channel) && "2".equals(isBind);
	}
}
