/*
 * Abstract broadcast receiver that turns SDK result broadcasts into typed callbacks for a
 * subclass. onReceive matches the intent action against fixed action strings and reads a JSON
 * response string from the extras. Small helpers pull status, time, msg and token out of that
 * string and return sentinel values instead of throwing JSONException. The logged-in user is
 * reread from ComplexPreferences under "LOGIN" on every broadcast. The recharge branches first try
 * a full parse, then retry with a literal serverId, and then fall back to zero amount and status,
 * the local clock and placeholder ids. This way most malformed responses still reach a success or
 * fail callback.
 */
package vn.ixvalia.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.ixvalia.core.dao.Card;
import vn.ixvalia.core.dao.UserResponse;
import vn.ixvalia.core.util.ComplexPreferences;

public abstract class Receiver extends BroadcastReceiver {
	/**
	 * Compared with the parsed "status" field; any other status, including the Integer.MIN_VALUE
	 * parse sentinel, takes the fail path.
	 */
	private final int SUCCESS = 1, FAILED = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Read on every broadcast, so callbacks see whichever user is saved under "LOGIN" when the
		// broadcast arrives.
		final ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, null, Context.MODE_APPEND);
		final UserResponse userResponse = complexPreferences.getObject("LOGIN", UserResponse.class);
		// A recharge can be answered after the player signed out: its callbacks then name no user.
		final String username = userResponse != null ? userResponse.getUsername() : "";

		// onListCardTypeSuccess is called even on bad JSON, because getListCard then returns an
		// empty or partial list instead of throwing.
		if (TextUtils.equals(action, "com.mcsdk.cardtype")) {
			Bundle extras = intent.getExtras();
			String responese = extras.getString("com.mcsdk.response");
			List<Card> list = getListCard(responese);
			onListCardTypeSuccess(list);

		} else if (TextUtils.equals(action, "com.mcsdk.register")) {
			Bundle extras = intent.getExtras();
			String responese = extras.getString("com.mcsdk.response");
			// On status 1 the username comes from data.username in the response; if data or
			// username is missing, the catch blocks call onRegisterFail with the same time and
			// token.
			if (getStatus(responese) == SUCCESS) {
				try {
					JSONObject jsonObj = new JSONObject(responese);
					JSONObject data  = jsonObj.getJSONObject("data");
					onRegisterSuccess(data.getString("username"), getTime(responese), getToken(responese));
				} catch (JSONException e) {
					onRegisterFail(getTime(responese), getToken(responese));
				} catch (Exception e) {
					onRegisterFail(getTime(responese), getToken(responese));
				}
			} else {
				onRegisterFail(getTime(responese), getToken(responese));
			}

		} else if (TextUtils.equals(action, "com.mcsdk.recharge.from.scratch.card")) {
			Bundle extras = intent.getExtras();
			String responese = extras.getString("com.mcsdk.response");
			Log.d("", "cmnr recharge success 0");

			// "data" is parsed in its own try, so a response without a data object leaves data
			// null. The call below then throws NullPointerException, and the generic Exception
			// handler turns it into a fallback success.
			if (getStatus(responese) == SUCCESS) {
				Log.d("", "cmnr recharge success 1");

				JSONObject data = null;
				try {
					JSONObject jsonObj = new JSONObject(responese);
					data  	= jsonObj.getJSONObject("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					Log.d("", "cmnr recharge success 1.11");
					// Success reads "serverID" with a capital D. If that key alone is missing, the
					// JSONException handler retries the same call with the literal "serverId".
					onRechargeSuccess(1, 
							username, 
							Integer.parseInt(data.getString("amount")), 
							getStatus(responese), 
							getMessage(responese), 
							getTime(responese), 
							getToken(responese), 
							data.getString("transId"), 
							data.getString("serverID"));
					Log.d("", "cmnr recharge success 1.12");

				} catch (JSONException e) {
					Log.d("", "cmnr recharge success JSONException");
					try {
						Log.d("", "cmnr recharge success 1.21");
						onRechargeSuccess(1, 
								username, 
								Integer.parseInt(data.getString("amount")), 
								getStatus(responese), 
								getMessage(responese), 
								getTime(responese), 
								getToken(responese), 
								data.getString("transId"), 
								"serverId");
						Log.d("", "cmnr recharge success 1.22");

					} catch (NumberFormatException e1) {
						e1.printStackTrace();

						onRechargeSuccess(1, 
								username, 
								0, 
								0, 
								"NumberFormatException", 
								System.currentTimeMillis(), 
								getToken(responese), 
								"transId", 
								"serverId");

					} catch (JSONException e1) {
						e1.printStackTrace();

						// For example, a response whose data lacks "amount" or "transId" throws
						// JSONException in both attempts and ends here with amount 0, status 0,
						// the current time in milliseconds and the placeholder ids.
						onRechargeSuccess(1, 
								username, 
								0, 
								0, 
								"JSONException", 
								System.currentTimeMillis(), 
								getToken(responese), 
								"transId", 
								"serverId");
					}

				} catch (Exception e) {
					// For example, {"status":1,"data":{"amount":"abc",...}} makes parseInt throw
					// NumberFormatException. That is not a JSONException, so it lands here and
					// reports amount 0, status 0 and msg "JSONException".
					Log.d("", "cmnr recharge success Exception e");
					onRechargeSuccess(1, 
							username, 
							0, 
							0, 
							"JSONException", 
							System.currentTimeMillis(), 
							getToken(responese), 
							"transId", 
							"serverId");
				}
			}else {
				// The fail path reparses the whole response. Its fallbacks report status 0 rather
				// than the status actually received.
				try {
					Log.d("", "cmnr recharge success 2");

					JSONObject jsonObj = new JSONObject(responese);
					JSONObject data    = jsonObj.getJSONObject("data");
					// Fail reads "serverId" with a lower-case d and has no retry, so a missing key
					// drops straight to the zeroed fallback.
					onRechargeFail(1, 
							username, 
							Integer.parseInt(data.getString("amount")), 
							getStatus(responese), 
							getMessage(responese), 
							getTime(responese), 
							getToken(responese), 
							data.getString("transId"), 
							data.getString("serverId"));
				} catch (JSONException e) {
					Log.d("", "cmnr recharge fail 2 JSONException");
					onRechargeFail(1, 
							username, 
							0, 
							0, 
							"JSONException", 
							System.currentTimeMillis(), 
							getToken(responese), 
							"transId", 
							"serverId");
				} catch (Exception e) {
					Log.d("", "cmnr recharge fail 2 Exception e");

					onRechargeFail(1, 
							username, 
							0, 
							0, 
							"JSONException", 
							System.currentTimeMillis(), 
							getToken(responese), 
							"transId", 
							"serverId");
				}
			}

		} else if (TextUtils.equals(action, "com.mcsdk.recharge.from.mcpay")) {
			// Recharges that come back as "com.mcsdk.recharge.from.mcpay" report type 10 instead
			// of 1. Here "data" is parsed inside the same try, so a missing data object goes
			// through the JSONException retry. There the null data throws NullPointerException,
			// which the multi-catch below handles.
			Bundle extras = intent.getExtras();
			String responese = extras.getString("com.mcsdk.response");
			if (getStatus(responese) == SUCCESS){
				JSONObject data = null;
				try {
					JSONObject jsonObj = new JSONObject(responese);
					data = jsonObj.getJSONObject("data");
					onRechargeMCSuccess(10, 
							username, 
							Integer.parseInt(data.getString("amount")), 
							getStatus(responese), 
							getMessage(responese), 
							getTime(responese), 
							getToken(responese), 
							data.getString("transId"), 
							data.getString("serverID"));
					Log.i("", "cmnr reveiver ngon");

				} catch (JSONException e) {
					try {
						onRechargeMCSuccess(10, 
								username, 
								Integer.parseInt(data.getString("amount")), 
								getStatus(responese), 
								getMessage(responese), 
								getTime(responese), 
								getToken(responese), 
								data.getString("transId"), 
								"serverId");
					} catch (NumberFormatException e1) {
						onRechargeMCSuccess(10, 
								username, 
								0, 
								0, 
								"NumberFormatException", 
								System.currentTimeMillis(), 
								getToken(responese), 
								"transId", 
								"serverID");
					} catch (JSONException | NullPointerException e1) {
						onRechargeMCSuccess(10, 
								username, 
								0, 
								0, 
								"JSONException", 
								System.currentTimeMillis(), 
								getToken(responese), 
								"transId", 
								"serverID");
					}
					// Runs after whichever retry branch completed, so it logs for both the retry
					// and its fallbacks.
					Log.i("", "cmnr reveiver json e");

				} catch (Exception e) {
					onRechargeMCSuccess(10, 
							username, 
							0, 
							0, 
							"JSONException", 
							System.currentTimeMillis(), 
							getToken(responese), 
							"transId", 
							"serverID");
					Log.i("", "cmnr reveiver  e");
				}
			} else { //FAIL
				try {
					JSONObject jsonObj = new JSONObject(responese);
					JSONObject data    = jsonObj.getJSONObject("data");
					onRechargeMCFail(10, 
							username, 
							Integer.parseInt(data.getString("amount")), 
							getStatus(responese), 
							getMessage(responese), 
							getTime(responese), 
							getToken(responese), 
							data.getString("transId"), 
							data.getString("serverId"));
					Log.i("", "cmnr reveiver ngon 2");

				} catch (JSONException e) {
					onRechargeMCFail(10, 
							username, 
							0, 
							0, 
							"JSONException", 
							System.currentTimeMillis(), 
							getToken(responese), 
							"transId", 
							"serverId");
					Log.i("", "cmnr reveiver 2 json e");

				} catch (Exception e) {
					onRechargeMCFail(10, 
							username, 
							0, 
							0, 
							"JSONException", 
							System.currentTimeMillis(), 
							getToken(responese), 
							"transId", 
							"serverId");
					Log.i("", "cmnr reveiver 2 e");
				}
			}

		}  else if (TextUtils.equals(action, "com.mcsdk.changepass")) {
			Bundle extras = intent.getExtras();
			String responese = extras.getString("com.mcsdk.response");
			// Success also needs a stored user, and the username reported is the stored one, not
			// one from the response. With no stored user, even status 1 goes to onChangePassFail.
			if (getStatus(responese) == SUCCESS && userResponse!= null) {
				onChangePassSuccess(userResponse.getUsername(), getTime(responese), getToken(responese));
			} else {
				onChangePassFail(getTime(responese), getToken(responese));
			}

		} else if (TextUtils.equals(action, "com.mcsdk.login")) {
			Bundle extras = intent.getExtras();
			String responese = extras.getString("com.mcsdk.response");
			// Login follows the same rule as change password: status 1 with no stored user still
			// calls onLoginFail.
			if (getStatus(responese) == SUCCESS && userResponse!= null) {
				Log.d("", "cmnr login success nh\ufffd: " + userResponse.getFirstname());

				onLoginSuccess(userResponse.getUsername(), getTime(responese), getToken(responese));
			} else {
				onLoginFail(getTime(responese), getToken(responese));
			}

		} else if (TextUtils.equals(action, "com.mcsdk.newslist")) {
			Bundle extras = intent.getExtras();
			String responese = extras.getString("com.mcsdk.response");
			// News, news detail and external link responses are passed on as raw strings; the
			// subclass parses them.
			onGetNewsList(responese);

		} else if (TextUtils.equals(action, "com.mcsdk.newsdetaile")) {
			Bundle extras = intent.getExtras();
			String responese = extras.getString("com.mcsdk.response");
			onGetNewsDetail(responese);

		} else if (TextUtils.equals(action, "com.mcsdk.externallink")) {
			Bundle extras = intent.getExtras();
			String responese = extras.getString("com.mcsdk.response");
			onGetExternalLink(responese);

		} else if (TextUtils.equals(action, "com.mcsdk.onoffservice")) {
			Bundle extras = intent.getExtras();
			// Unlike the other actions, this payload is read from an extra named
			// "com.mcsdk.onoffservice", the same as the action.
			String responese = extras.getString("com.mcsdk.onoffservice");
			onOnOffService(responese);

		}
		else if (TextUtils.equals(action, "com.mcsdk.credit.card")) {
			// Result of a credit card recharge
			Bundle extras = intent.getExtras();
			Log.d("", "cmnr credit success nha 0");

			String responese = extras.getString("com.mcsdk.response");
			Log.d("", "cmnr credit success 0" + responese);
			Log.d("", "cmnr credit success 0.1" + getStatus(responese));
			// Credit-card success and fail take the username from data.username in the response.
			// Only the fallback paths use the stored username, which is "" when no user is saved.
			if (getStatus(responese) == SUCCESS) {
				Log.d("", "cmnr credit success 1");

				JSONObject data = null;
				try {
					JSONObject jsonObj = new JSONObject(responese);
					data  	= jsonObj.getJSONObject("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					Log.d("", "cmnr credit success 1.11");
					onRechargeCreditSuccess(1, 
							data.getString("username"), 
							Integer.parseInt(data.getString("amount")), 
							getStatus(responese), 
							getMessage(responese), 
							getTime(responese), 
							getToken(responese), 
							data.getString("transId"), 
							data.getString("serverID"));
					Log.d("", "cmnr credit success 1.12");

				} catch (JSONException e) {
					Log.d("", "cmnr credit success JSONException");
					try {
						Log.d("", "cmnr credit success 1.21");
						onRechargeCreditSuccess(1, 
								data.getString("username"), 
								Integer.parseInt(data.getString("amount")), 
								getStatus(responese), 
								getMessage(responese), 
								getTime(responese), 
								getToken(responese), 
								data.getString("transId"), 
								"serverId");
						Log.d("", "cmnr credit success 1.22");

					} catch (NumberFormatException e1) {
						e1.printStackTrace();

						onRechargeCreditSuccess(1, 
								username, 
								0, 
								0, 
								"NumberFormatException", 
								System.currentTimeMillis(), 
								getToken(responese), 
								"transId", 
								"serverId");

					} catch (JSONException e1) {
						e1.printStackTrace();

						onRechargeCreditSuccess(1, 
								username, 
								0, 
								0, 
								"JSONException", 
								System.currentTimeMillis(), 
								getToken(responese), 
								"transId", 
								"serverId");
					}

				} catch (Exception e) {
					Log.d("", "cmnr credit success Exception e");
					onRechargeCreditSuccess(1, 
							username, 
							0, 
							0, 
							"JSONException", 
							System.currentTimeMillis(), 
							getToken(responese), 
							"transId", 
							"serverId");
				}
			}
			else { //FAIL
				try {
					Log.d("", "cmnr credit success 2");

					JSONObject jsonObj = new JSONObject(responese);
					JSONObject data    = jsonObj.getJSONObject("data");
					onRechargeCreditFail(1, 
							data.getString("username"), 
							Integer.parseInt(data.getString("amount")), 
							getStatus(responese), 
							getMessage(responese), 
							getTime(responese), 
							getToken(responese), 
							data.getString("transId"), 
							data.getString("serverId"));
				} catch (JSONException e) {
					Log.d("", "cmnr recharge fail 2 JSONException");
					onRechargeCreditFail(1, 
							username, 
							0, 
							0, 
							"JSONException", 
							System.currentTimeMillis(), 
							getToken(responese), 
							"transId", 
							"serverId");
				} catch (Exception e) {
					Log.d("", "cmnr recharge fail 2 Exception e");

					onRechargeCreditFail(1, 
							username, 
							0, 
							0, 
							"JSONException", 
							System.currentTimeMillis(), 
							getToken(responese), 
							"transId", 
							"serverId");
				}
			}
		}
	}

	/**
	 * Returns Long.MIN_VALUE when the JSON or its "time" key is missing. Only JSONException is
	 * caught, so a non-numeric time throws NumberFormatException to the caller.
	 */
	private Long getTime(String str) {
		Long res = Long.MIN_VALUE;
		try {
			JSONObject jsonObj = new JSONObject(str);
			res = Long.parseLong(jsonObj.get("time").toString());
		} catch (JSONException e) {
		}
		return res;
	}

	/**
	 * {"status":1} and {"status":"1"} both give 1, because the value goes through toString before
	 * parseInt. A missing key or bad JSON gives Integer.MIN_VALUE, which never equals SUCCESS.
	 */
	private int getStatus(String str) {
		int res = Integer.MIN_VALUE;
		try {
			JSONObject jsonObj = new JSONObject(str);
			res = Integer.parseInt(jsonObj.get("status").toString());
		} catch (JSONException e) {
		}
		return res;
	}

	/**
	 * The default "JSONException" stays as the message whenever the JSON or its "msg" key is
	 * missing.
	 */
	private String getMessage(String str) {
		String res = "JSONException";
		try {
			JSONObject jsonObj = new JSONObject(str);
			res = jsonObj.get("msg").toString();
		} catch (JSONException e) {
		}
		return res;
	}

	/**
	 * Same fallback as getMessage, but for the "token" key.
	 */
	private String getToken(String str) {
		String res = "JSONException";
		try {
			JSONObject jsonObj = new JSONObject(str);
			res = jsonObj.get("token").toString();
		} catch (JSONException e) {
		}
		return res;
	}

	/**
	 * Each array element must have type, name and icon_image. The first element missing one ends
	 * the loop and keeps the cards built so far: with three entries where the second lacks
	 * "icon_image", one card is returned.
	 */
	static List<Card> getListCard(String str) {
		List<Card> list = new ArrayList<Card>();

		try {
			JSONObject jsonObj = new JSONObject(str);
			JSONArray data = jsonObj.getJSONArray("data");

			for (int i = 0; i < data.length(); i++) {
				Card card = new Card();
				JSONObject jsonObjectCard = data.getJSONObject(i);
				card.setType(jsonObjectCard.getString("type"));
				card.setName(jsonObjectCard.getString("name"));
				card.setIcon(jsonObjectCard.getString("icon_image"));
				list.add(card);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	public abstract void onRegisterSuccess(String username, long time,
			String token);

	public abstract void onRegisterFail(long time, String token);

	public abstract void onChangePassSuccess(String username, long time, String token);

	public abstract void onChangePassFail(long time, String token);

	public abstract void error(String error);

	/**
	 * type is 1 for scratch-card broadcasts. On fallback, amount and status are 0, time is the
	 * local clock in milliseconds, and transId and serverId are placeholder literals.
	 */
	public abstract void onRechargeSuccess(int type, String username,
			int amount, int status, String msg, long time, String token,
			String transId, String serverId);

	public abstract void onRechargeFail(int type, String username, int amount,
			int status, String msg, long time, String token, String transId,
			String serverId);

	public abstract void onListCardTypeSuccess(List<Card> cardList);

	public abstract void onLoginSuccess(String username, long time,
			String token);

	public abstract void onLoginFail(long time, String token);

	public abstract void onGetNewsDetail(String response);

	public abstract void onGetNewsList(String response);

	public abstract void onGetExternalLink(String response);

	public abstract void onOnOffService(String response);

	

    public abstract void onOpenRechargeCreditcard(String url);
    
    
	/**
	 * Unlike onRechargeSuccess, username comes from the response's data object except on fallback
	 * paths.
	 */
	public abstract void onRechargeCreditSuccess(int type, String username,
			int amount, int status, String msg, long time, String token,
			String transId, String serverId);

	public abstract void onRechargeCreditFail(int type, String username, int amount,
			int status, String msg, long time, String token, String transId,
			String serverId);
	
	
	/**
	 * Called with type 10. The fallback paths pass "serverID", while the fail fallbacks pass
	 * "serverId".
	 */
	public abstract void onRechargeMCSuccess(int type, String username,
			int amount, int status, String msg, long time, String token,
			String transId, String serverId);

	public abstract void onRechargeMCFail(int type, String username, int amount,
			int status, String msg, long time, String token, String transId,
			String serverId);


}
