/*
 * Holds what a user typed into the real-name form and turns it into a save request.
 * SaveIdCardRequest copies all six fields into the request parameters under their own names and
 * posts them to the save path. It expects an HHModel of HHEmptyModel back, which is a result with
 * no payload.
 */
package com.galmenix.android.sdk.module.drug.rx;

import com.galmenix.android.sdk.base.model.HHEmptyModel;
import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.base.net.request.BaseRequest;
import com.galmenix.android.sdk.base.utils.MapUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * A user's real name and identity card, as entered.
 */
public class RealName {
    public String name;
    public String idCard;
    public String phoneNum;
    public String certificateType;
    public String memberUserToken;
    public String scene;

    /** Where the real name was asked for. */
    public enum SCENE {
        CALL("call"), MORE("more");

        /**
         * The string form of the scene, such as "call" for CALL.
         */
        public final String value;

        SCENE(String value) {
            this.value = value;
        }
    }

    public static class SaveIdCardRequest extends BaseRequest {
        public SaveIdCardRequest(RealName realName) {
            super(MapUtils.of("name", realName.name, "idCard", realName.idCard, "phoneNum", realName.phoneNum,
                    "certificateType", realName.certificateType, "memberUserToken", realName.memberUserToken,
                    "scene", realName.scene), null);
        }

        @Override
        public String getPath() {
            return "/realName/save";
        }

        @Override
        public Type getResponseType() {
            // The anonymous TypeToken keeps the nested generic type at runtime so Gson can decode
            // the reply.
            return new TypeToken<HHModel<HHEmptyModel>>() {
            }.getType();
        }
    }
}
