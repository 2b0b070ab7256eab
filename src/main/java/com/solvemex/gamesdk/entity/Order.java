/*
 * Carries one order as twenty-two strings: who bought what, on which server, for how much, and the
 * purchase's data, signature and keys. Accessors store and return values as given, with no checks.
 * toString is the only logic here: it writes each field in a fixed order so the text can be stored
 * and later split back into an order. A field that is never set stays null, and so does every
 * field of a newly built order.
 */
package com.solvemex.gamesdk.entity;

import android.content.Context;

/**
 * A shop order and its Google Play purchase. toString is the form that OrderLose.parseOrder reads
 * back: name===value parts joined by ",,,".
 */
public class Order {

	private String oid;
	private String creatTime;
	private String userName;
	private String role;
	private String game;
	private String server;
	private String currency;
	private String amount;
	private String glod;
	private String agentMoney;
	private String sku;
	private String itemType;
	private String description;
	private String agentOrder;
	private String payTime;
	private String signedData;
	private String signature;
	private String callbackInfo;
	private String verifykey;
	private String sid;
	private String agent_name;
	private String billitem;

	/**
	 * Nothing is set here, so each field stays null until its setter runs, and toString then
	 * writes "null" for it.
	 */
	public Order(Context context) {
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getGame() {
		return game;
	}

	public void setGame(String game) {
		this.game = game;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getGlod() {
		return glod;
	}

	public void setGlod(String glod) {
		this.glod = glod;
	}

	public String getAgentMoney() {
		return agentMoney;
	}

	public void setAgentMoney(String agentMoney) {
		this.agentMoney = agentMoney;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAgentOrder() {
		return agentOrder;
	}

	public void setAgentOrder(String agentOrder) {
		this.agentOrder = agentOrder;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getSignedData() {
		return signedData;
	}

	public void setSignedData(String signedData) {
		this.signedData = signedData;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getCallbackInfo() {
		return callbackInfo;
	}

	public void setCallbackInfo(String callbackInfo) {
		this.callbackInfo = callbackInfo;
	}

	public String getVerifykey() {
		return verifykey;
	}

	public void setVerifykey(String verifykey) {
		this.verifykey = verifykey;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getAgent_name() {
		return agent_name;
	}

	public void setAgent_name(String agent_name) {
		this.agent_name = agent_name;
	}

	public String getBillitem() {
		return billitem;
	}

	public void setBillitem(String billitem) {
		this.billitem = billitem;
	}

	/**
	 * Fields are written as name===value, joined by ",,," with none after the last one, and
	 * verifykey goes under the name "key". For example oid "A1" and amount "0.99" appear as
	 * "amount===0.99,,," and "oid===A1,,,". Values are written as they are, with no escaping, so a
	 * value containing ",,," or "===" can't be told apart from a separator.
	 */
	@Override
	public String toString() {
		return "agentMoney===" + agentMoney + ",,,"
				+ "agentOrder===" + agentOrder + ",,,"
				+ "amount===" + amount + ",,,"
				+ "callbackInfo===" + callbackInfo + ",,,"
				+ "creatTime===" + creatTime + ",,,"
				+ "currency===" + currency + ",,,"
				+ "description===" + description + ",,,"
				+ "game===" + game + ",,,"
				+ "glod===" + glod + ",,,"
				+ "itemType===" + itemType + ",,,"
				+ "key===" + verifykey + ",,,"
				+ "oid===" + oid + ",,,"
				+ "payTime===" + payTime + ",,,"
				+ "role===" + role + ",,,"
				+ "server===" + server + ",,,"
				+ "sid===" + sid + ",,,"
				+ "signature===" + signature + ",,,"
				+ "signedData===" + signedData + ",,,"
				+ "sku===" + sku + ",,,"
				+ "userName===" + userName + ",,,"
				+ "agent_name===" + agent_name + ",,,"
				+ "billitem===" + billitem;
	}
}
