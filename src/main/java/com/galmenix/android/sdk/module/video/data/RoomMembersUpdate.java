/*
 * Reports a call room's participant count, together with a calling or hangup status, to the
 * heartbeat endpoint. The two public methods build identical parameter maps that differ only in
 * the status value, and send them through the HHDataController request pipeline. The host switches
 * between the test and production URLs according to AppConfig.isTestEnv. The reply is parsed as an
 * HHModel wrapping an empty model.
 */
package com.galmenix.android.sdk.module.video.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.galmenix.android.sdk.base.AppConfig;
import com.galmenix.android.sdk.base.controller.HHDataController;
import com.galmenix.android.sdk.base.controller.ResultCallback;
import com.galmenix.android.sdk.base.model.HHEmptyModel;
import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.base.net.request.BaseRequest;
import com.galmenix.android.sdk.base.user.UserManager;
import com.galmenix.android.sdk.base.utils.MapUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 上传房间内人数
 */
public class RoomMembersUpdate extends HHDataController<HHEmptyModel> {
	/**
	 * These strings are sent verbatim as the status parameter.
	 */
	public static final String CALLING = "calling";
	public static final String HANGUP = "hangup";

	public RoomMembersUpdate(Context context) {
		super(context);
	}

	public void updateCalling(String sdkProductId,
							  String famOrderId,
							  int memberCount,
							  ResultCallback callback) {
		// A null or empty order id is sent as an empty string, so the famOrderId key always
		// carries a non-null value.
		if (TextUtils.isEmpty(famOrderId)) {
			famOrderId = "";
		}
		HashMap<String, Object> params = MapUtils.of(
				"sdkProductId", sdkProductId,
				"userToken", UserManager.getUserToken(mContext),
				"famOrderId", famOrderId,
				"status", CALLING);
		// The count is added after the map is built, and it is stored as a boxed Integer.
		params.put("patientCount", memberCount);
		request(new HeartbeatRequest(params), callback);
	}

	public void updateHangup(String sdkProductId,
							  String famOrderId,
							  int memberCount,
							  ResultCallback callback) {
		if (TextUtils.isEmpty(famOrderId)) {
			famOrderId = "";
		}
		HashMap<String, Object> params = MapUtils.of(
				"sdkProductId", sdkProductId,
				"userToken", UserManager.getUserToken(mContext),
				"famOrderId", famOrderId,
				"status", HANGUP);
		params.put("patientCount", memberCount);
		request(new HeartbeatRequest(params), callback);
	}

	private static class HeartbeatRequest extends BaseRequest {
		HeartbeatRequest(HashMap<String, Object> params) {
			super(params, null);
		}

		@Override
		public String getBaseUrl() {
			// The flag is read on each request, so changing AppConfig.isTestEnv at runtime affects
			// later calls.
			return AppConfig.isTestEnv ? AppConfig.wmpTestUrl : AppConfig.wmpUrl;
		}

		@Override
		public Type getResponseType() {
			return new TypeToken<HHModel<HHEmptyModel>>(){}.getType();
		}

		@Override
		public String getPath() {
			return "/wmp/trtc/orderHearbeat";
		}
	}
}
