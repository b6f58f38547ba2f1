/*
 * Requests the detail of an order by sending the order id and the current user's uuid to
 * /order/orderDetail through the HHDataController request pipeline, which passes the outcome to
 * the given callback.
 */
package com.galmenix.android.sdk.module.video.data;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.galmenix.android.sdk.base.controller.HHDataController;
import com.galmenix.android.sdk.base.controller.ResultCallback;
import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.base.net.request.BaseRequest;
import com.galmenix.android.sdk.base.user.UserManager;
import com.galmenix.android.sdk.base.utils.MapUtils;
import com.galmenix.android.sdk.module.video.data.entity.ExpertDetailResult;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ExpertDetailDc extends HHDataController<ExpertDetailResult> {
	public ExpertDetailDc(Context context) {
		super(context);
	}

	public void expertDetail(String orderId, ResultCallback callback) {
		// No headers are passed; both identifiers travel in the parameter map.
		request(new ExpertDetailRequest(
				MapUtils.of(
						"orderId", orderId,
						"uuid", UserManager.getUuid(mContext))
				, null), callback);
	}

	public class ExpertDetailRequest extends BaseRequest {
		public ExpertDetailRequest(HashMap<String, Object> params, HashMap<String, Object> headers) {
			super(params, headers);
		}

		@Override
		public Type getResponseType() {
			// The anonymous TypeToken subclass keeps the full generic type
			// HHModel<ExpertDetailResult>, which erasure would drop from a plain class literal, so
			// the response can be parsed into the wrapped result.
			return new TypeToken<HHModel<ExpertDetailResult>>(){}.getType();
		}

		@Override
		public String getPath() {
			return "/order/orderDetail";
		}
	}
}
