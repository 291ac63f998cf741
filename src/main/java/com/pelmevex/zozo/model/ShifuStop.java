/*
 * Holds the cancellation details of an order, which fromJson reads from the globalkey, reasonid,
 * reasonmsg and money keys. getReasonString maps a reason id to its localized text.
 */
package com.pelmevex.zozo.model;

import android.content.Context;

import com.pelmevex.zozo.R;

import java.io.Serializable;

import org.json.JSONObject;

public class ShifuStop implements Serializable {

	// 参考 shifucancelactivity"reason_a1"
	public static String getReasonString(int reason, Context context) {
		// Ids 0 to 3 map to the a1 to a4 texts and 10 to 12 map to b1 to b3. Any other id, such as
		// 4 or 13, falls to the othera text. context must be non-null, since getString is called
		// on it directly.
		String reasonStr = "";

		switch (reason) {
		case 0:
			reasonStr = context.getString(R.string.shifu_cancel_order_reason_a1);
			break;

		case 1:
			reasonStr = context
					.getString(R.string.shifu_cancel_order_reason_a2);
			break;
		case 2:
			reasonStr = context
					.getString(R.string.shifu_cancel_order_reason_a3);
			break;
		case 3:
			reasonStr = context
					.getString(R.string.shifu_cancel_order_reason_a4);
			break;
		case 10:
			reasonStr = context
					.getString(R.string.shifu_cancel_order_reason_b1);
			break;
		case 11:
			reasonStr = context
					.getString(R.string.shifu_cancel_order_reason_b2);
			break;
		case 12:
			reasonStr = context
					.getString(R.string.shifu_cancel_order_reason_b3);
			break;
		default:
			reasonStr = context
			.getString(R.string.shifu_cancel_order_reason_othera);
			break;
		}
		return reasonStr;
	}

	public long globalkey; /** 用户globalkey */
	public int reason; /** 原因id */
	public String msg = ""; /** 原因 */
	public int money;
	/**	冻结金额，用于计费	type: int	*/

	
	public void fromJson(JSONObject json ){
		// A null object leaves every field unchanged.
		if(json == null){
			return;
		}
		globalkey = json.optLong("globalkey");
		reason = json.optInt("reasonid");
		msg = json.optString("reasonmsg");
		money = json.optInt("money");
	}
}
