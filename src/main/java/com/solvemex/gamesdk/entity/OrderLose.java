/*
 * Rebuilds an Order from a flat string in which fields are joined by ',,,' and each field is
 * written as name===value. Values are taken by position, not by name: segment 0 is agent money, 1
 * is agent order, and so on through 19 for user name, with 20 (agent name) and 21 (bill item)
 * optional.
 */
package com.solvemex.gamesdk.entity;

import android.content.Context;

import java.io.Serializable;

public class OrderLose implements Serializable {
	
	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 1L;
	
	public String id;
	
	/** 订单 */
	public String order;
	
	/***
	 * <br/>desc : 根据字符串返回订单类
	 * @param order
	 * @return
	 */
	public static Order parseOrder(String order, Context context) {
		Order o = null;
		// Null or empty input returns null; input with fewer than 20 segments returns a new Order
		// with no fields set.
		if(order != null && !"".equals(order)) {
			o = new Order(context);
			String[] results = order.split(",,,");
			if(results.length < 20) {
				return o;
			}
			// Example: the segment "agentMoney===6" splits into ["agentMoney", "6"] and yields
			// "6". Each segment must hold a non-empty value after ===, because split drops
			// trailing empty strings and index 1 would then throw.
			String agentMoney = results[0].split("===")[1];
			String agentOrder = results[1].split("===")[1];
			String amount = results[2].split("===")[1];
			String callbackInfo = results[3].split("===")[1];
			String creatTime = results[4].split("===")[1];
			String currency = results[5].split("===")[1];
			String desc = results[6].split("===")[1];
			String game = results[7].split("===")[1];
			String glod = results[8].split("===")[1];
			String itemType = results[9].split("===")[1];
			String key = results[10].split("===")[1];
			String oid = results[11].split("===")[1];
			String paytime = results[12].split("===")[1];
			String role = results[13].split("===")[1];
			String server = results[14].split("===")[1];
			String sid = results[15].split("===")[1];
			String signature = results[16].split("===")[1];
			String signeddata = results[17].split("===")[1];
			String sku = results[18].split("===")[1];
			String username = results[19].split("===")[1];
			o.setAgentMoney(agentMoney);
			o.setAgentOrder(agentOrder);
			o.setAmount(amount);
			o.setCallbackInfo(callbackInfo);
			o.setCreatTime(creatTime);
			o.setCurrency(currency);
			o.setDescription(desc);
			o.setGame(game);
			o.setGlod(glod);
			o.setItemType(itemType);
			o.setVerifykey(key);
			o.setOid(oid);
			o.setPayTime(paytime);
			o.setRole(role);
			o.setServer(server);
			o.setSid(sid);
			o.setSignature(signature);
			o.setSignedData(signeddata);
			o.setSku(sku);
			o.setUserName(username);
			if(results.length > 20) {
				String agentname = results[20].split("===")[1];
				o.setAgent_name(agentname);
			}
			if(results.length > 21) {
				String billitem = results[21].split("===")[1];
				o.setBillitem(billitem);
			}
		}
		return o;
	}
}
