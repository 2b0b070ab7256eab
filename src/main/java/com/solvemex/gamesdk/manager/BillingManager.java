/*
 * Builds and posts signed payment requests for an Order and turns the server reply into a
 * PayResult. submit and submitDaGeDa pack the order fields into one JSON string with mapToJSON and
 * merge it into the common parameters. They then sign the whole map, post it and parse the reply
 * with parseSubmitResult. billingCancelOrder follows the same sign, post and parse path with only
 * the order id, while saveData separately fills an Order from a comma-separated key:value string.
 * Each network method returns null when the order is null, the reply stream is null or an
 * exception occurs before parsing.
 */
package com.solvemex.gamesdk.manager;

import android.content.Context;

import com.solvemex.gamesdk.entity.Order;
import com.solvemex.gamesdk.entity.PayResult;
import com.solvemex.gamesdk.util.HttpUtils;
import com.solvemex.gamesdk.util.Print;
import com.solvemex.gamesdk.util.SignUtils;
import com.solvemex.gamesdk.util.WebUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager {

	/**
	 * Property keys, not URLs: each is looked up in the properties loaded by WebUtil to find the
	 * endpoint.
	 */
	public final static String BILLING_URL = "billing_url";
	public final static String BILLING_DAGEDA_URL = "billing_dageda_url";

	public BillingManager() {

	}

	/**
	 * 提交订单确认
	 */
	public PayResult submit(Context context, Order order, String callbackInfo) {
		PayResult pay_result = null;
		if (order == null)
			return pay_result;
		try {
			HashMap<String, Object> postdata = new HashMap<String, Object>();
			WebUtil mWebUtil = new WebUtil();
			String mUrl = mWebUtil.getProperties(context).getProperty(BILLING_URL);
			// 回调信息
			order.setCallbackInfo(callbackInfo);

			postdata.putAll(UserManager.addCommon(context));
			postdata.put("username", UserManager.getCurrentName(context));
			postdata.put("signtrue", order.getSignature());
			postdata.put("signtrue_data", order.getSignedData());
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("oid", order.getOid());
			map.put("action", "callback");
			map.put("timestamp", order.getCreatTime());
			map.put("role", order.getRole());
			map.put("server", order.getServer());
			map.put("currency", order.getCurrency());
			map.put("amount", order.getAmount());
			map.put("gold", order.getGlod());
			map.put("agentOrder", order.getAgentOrder());
			map.put("agentMoney", order.getAgentMoney());
			map.put("sku", order.getSku());
			map.put("itemType", order.getItemType());
			map.put("description", order.getDescription());
			map.put("payTime", order.getPayTime());
			// Reads back the callbackInfo argument stored on the order at the top of the method,
			// so the caller's Order keeps that value afterwards.
			map.put("callbackInfo", order.getCallbackInfo());
			map.put("verifykey", order.getVerifykey());
			// Every value is written as a quoted, escaped JSON string, so numbers become JSON
			// strings and a null getter result becomes the text "null".
			String json_data = mapToJSON(map);

			// The order data travels as one string parameter, so the signature computed next
			// covers it together with the common and user fields.
			postdata.put("order_data", json_data);
			// The signature is computed after every other parameter is added and before "sign"
			// itself is put, so a parameter added after this line is not covered by it.
			String sign = SignUtils.getSign(context, postdata);
			postdata.put("sign", sign);
			InputStream mInputStream = HttpUtils.postByHttp(context, "billingOrderComfirm", mUrl, postdata);
			if (mInputStream == null) {
				Print.out("返回信息为空");
				return null;
			}
			// The reply is copied one byte at a time into memory, and toString() then decodes it
			// with the platform default charset.
			ByteArrayOutputStream mArrayOutputStream = new ByteArrayOutputStream();
			int read = 0;
			while ((read = mInputStream.read()) != -1) {
				mArrayOutputStream.write(read);
			}
			mInputStream.close();
			String mResultString = mArrayOutputStream.toString();
			// parseSubmitResult returns a PayResult even for a non-JSON body, so a non-null result
			// here does not mean the server accepted the order.
			pay_result = parseSubmitResult(mResultString);
			mArrayOutputStream.close();
		} catch (Exception e) {
			// The method then returns whatever pay_result holds, which is null unless parsing
			// already ran.
			e.printStackTrace();
		}
		return pay_result;
	}

	/**
	 * 大歌达平台
	 */
	public PayResult submitDaGeDa(Context context, Order order, String callbackInfo) {
		// Same flow as submit, but the endpoint comes from BILLING_DAGEDA_URL and no signature
		// fields from the order are sent. sku, description and verifykey go out empty and itemType
		// is fixed to "inapp".
		PayResult pay_result = null;
		if (order == null)
			return pay_result;
		try {
			HashMap<String, Object> postdata = new HashMap<String, Object>();
			WebUtil mWebUtil = new WebUtil();
			String mUrl = mWebUtil.getProperties(context).getProperty(BILLING_DAGEDA_URL);
			// 回调信息
			order.setCallbackInfo(callbackInfo);

			postdata.putAll(UserManager.addCommon(context));
			postdata.put("username", UserManager.getCurrentName(context));

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("oid", order.getOid());
			map.put("action", "callback");
			map.put("timestamp", order.getCreatTime());
			map.put("role", order.getRole());
			map.put("server", order.getServer());
			map.put("currency", order.getCurrency());
			map.put("amount", order.getAmount());
			map.put("gold", order.getGlod());
			map.put("agentOrder", order.getAgentOrder());
			map.put("agentMoney", order.getAgentMoney());
			map.put("sku", "");
			map.put("itemType", "inapp");
			map.put("description", "");
			map.put("payTime", order.getPayTime());
			map.put("callbackInfo", order.getCallbackInfo());
			map.put("verifykey", "");
			String json_data = mapToJSON(map);

			postdata.put("order_data", json_data);
			// billitem is added before signing, so the sign value covers it, and it is sent beside
			// order_data rather than inside it.
			postdata.put("billitem", order.getBillitem());
			String sign = SignUtils.getSign(context, postdata);
			postdata.put("sign", sign);
			InputStream mInputStream = HttpUtils.postByHttp(context, "twmgamecashOrderComfirm", mUrl, postdata);
			if (mInputStream == null) {
				Print.out("返回信息为空");
				return null;
			}
			ByteArrayOutputStream mArrayOutputStream = new ByteArrayOutputStream();
			int read = 0;
			while ((read = mInputStream.read()) != -1) {
				mArrayOutputStream.write(read);
			}
			mInputStream.close();
			String mResultString = mArrayOutputStream.toString();
			pay_result = parseSubmitResult(mResultString);
			mArrayOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pay_result;
	}

	/**
	 * Entries are written in HashMap iteration order, not the order they were put, so a receiver
	 * cannot rely on field order. Keys are placed between quotes as they are.
	 */
	private String mapToJSON(HashMap<String, Object> map) {
		if (map == null)
			return null;
		StringBuffer mBuffer = new StringBuffer();
		mBuffer.append("{");
		Set<Map.Entry<String, Object>> mEntrySet = map.entrySet();
		for (Map.Entry<String, Object> mEntry : mEntrySet) {
			mBuffer.append("\"" + mEntry.getKey() + "\":" + JSONObject.quote(String.valueOf(mEntry.getValue())) + ",");
		}
		// Drops the trailing comma left by the last entry.
		mBuffer.deleteCharAt(mBuffer.length() - 1);
		mBuffer.append("}");
		return mBuffer.toString();

	}

	/**
	 * Reads a, code and message with opt getters, so missing fields become "" or 0 rather than
	 * errors.
	 */
	private PayResult parseSubmitResult(String resultString) {
		if (resultString == null)
			return null;
		PayResult pay_result = null;
		try {
			// Created before parsing, so a malformed body yields a non-null PayResult with none of
			// its fields set.
			pay_result = new PayResult();
			JSONObject mJsonObject = new JSONObject(resultString);
			pay_result.setA(mJsonObject.optString("a"));
			pay_result.setCode(mJsonObject.optInt("code"));
			pay_result.setMessage(mJsonObject.optString("message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pay_result;
	}

	/**
	 * --- 保存数据 ---
	 */
	public String[] saveData(String data, Order order) {
		// Expects at least nine comma-separated "key:value" fields in a fixed order: id, creation
		// time, user name, role, game, server, currency, amount and gold. Fewer fields throw
		// ArrayIndexOutOfBoundsException, and a null data throws NullPointerException.
		String[] strs = data.split(",");
		String[] id = strs[0].split(":");
		// Only the piece after the first colon is kept. "oid:123" gives "123", "oid:" splits to
		// one element and gives "", and "time:10:30" keeps only "10".
		order.setOid((id.length > 1) ? id[1] : "");

		String[] time = strs[1].split(":");
		order.setCreatTime((time.length > 1) ? time[1] : "");

		String[] userName = strs[2].split(":");
		order.setUserName((userName.length > 1) ? userName[1] : "");

		String[] role = strs[3].split(":");
		order.setRole((role.length > 1) ? role[1] : "");

		String[] game = strs[4].split(":");
		order.setGame((game.length > 1) ? game[1] : "");

		String[] server = strs[5].split(":");
		order.setServer((server.length > 1) ? server[1] : "");

		String[] currency = strs[6].split(":");
		order.setCurrency((currency.length > 1) ? currency[1] : "");

		String[] amount = strs[7].split(":");
		order.setAmount((amount.length > 1) ? amount[1] : "");

		String[] glod = strs[8].split(":");
		order.setGlod((glod.length > 1) ? glod[1] : "");
		// The split fields are returned unchanged, so a caller can read entries beyond the ninth.
		return strs;
	}


    /**
     * Asks the server to cancel an order using only its oid, signed together with the common and
     * user parameters. The reply is parsed as in submit, so the same null and empty-result cases
     * apply.
     */
    public PayResult billingCancelOrder(Context context, Order order) {
        PayResult pay_result = null;
        if (order == null)
            return pay_result;
        try {
            HashMap<String, Object> postdata = new HashMap<String, Object>();
            WebUtil mWebUtil = new WebUtil();
            String mUrl = mWebUtil.getProperties(context).getProperty("billingCancelOrder_url");
            postdata.putAll(UserManager.addCommon(context));
            postdata.put("username", UserManager.getCurrentName(context));
            postdata.put("oid", order.getOid());
            String sign = SignUtils.getSign(context, postdata);
            postdata.put("sign", sign);
            InputStream mInputStream = HttpUtils.postByHttp(context, "billingCancelOrder", mUrl, postdata);
            if (mInputStream == null) {
                Print.out("返回信息为空");
                return null;
            }
            ByteArrayOutputStream mArrayOutputStream = new ByteArrayOutputStream();
            int read = 0;
            while ((read = mInputStream.read()) != -1) {
                mArrayOutputStream.write(read);
            }
            mInputStream.close();
            String mResultString = mArrayOutputStream.toString();
            pay_result = parseSubmitResult(mResultString);
            mArrayOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pay_result;
    }

}
