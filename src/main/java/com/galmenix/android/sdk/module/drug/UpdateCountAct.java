/*
 * A screen that updates a drug order's quantity and then opens the resulting page. start places an
 * RxData in the intent; initCountView reads it and labels the add button with its count and button
 * text. A tap posts the order's count and ids to /drug/order/updateDrugCount behind a loading
 * dialog. On success the reply's content is parsed into DrugJson, turned into EleData and opened
 * with EleLauncher; on failure a network error message is shown.
 */
package com.galmenix.android.sdk.module.drug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.base.net.NetErrorHelper;
import com.galmenix.android.sdk.base.net.request.BaseRequest;
import com.galmenix.android.sdk.base.net.request.NetExecutor;
import com.galmenix.android.sdk.base.net.volley.VolleyError;
import com.galmenix.android.sdk.base.utils.MapUtils;
import com.galmenix.android.sdk.module.card.DrugJson;
import com.galmenix.android.sdk.module.card.entity.CardMessageInfo;
import com.galmenix.android.sdk.module.drug.ele.EleData;
import com.galmenix.android.sdk.module.drug.ele.EleLauncher;
import com.galmenix.android.sdk.module.drug.rx.RxData;
import com.galmenix.android.sdk.uikit.HHActivity;
import com.galmenix.android.sdk.uikit.widget.LoadingDialog;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;

public class UpdateCountAct extends HHActivity {
    private LoadingDialog loadingDialog = new LoadingDialog();
    private RxData rxData;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_hh_drug_update_count_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setupToolbar(findViewById(R.id.toolbar));
        initCountView();
    }

    private void initCountView() {
        // If the extra is missing or not an RxData, the button is never wired and rxData stays
        // null.
        Serializable extra = getIntent().getSerializableExtra("data");
        if (extra instanceof RxData) {
            rxData = (RxData) extra;
        } else {
            return;
        }
        Button addButton = findViewById(R.id.add_btn);
        // The format string receives the drug count and the button text from rxData.
        addButton.setText(getString(R.string.hh_drug_add_count_btn_title, rxData.mDrugCount, rxData.mBtnStr));
        addButton.setOnClickListener(v -> onAddClick(v));
    }

    private void onAddClick(View v) {
        submitUpdate();
    }

    private void submitUpdate() {
        // Both the success callback and the error callback close this loading dialog.
        loadingDialog.show(this);
        NetExecutor.execute(this,
                new UpdateCountRequest(buildParams()),
                (CardMessageInfo info) -> onUpdateSuccess(info),
                error -> onUpdateError(error));
    }

    private void onUpdateSuccess(CardMessageInfo cardMessageInfo) {
        loadingDialog.dismiss(this);
        // A null reply or a missing rxData only closes the loading dialog and opens nothing.
        if (cardMessageInfo != null && rxData != null) {
            // The content field holds JSON text; the parsed result is stored back on rxData before
            // the page opens.
            DrugJson drugJson = new Gson().fromJson(cardMessageInfo.content, DrugJson.class);
            rxData.mEleData = EleData.getEleUrl(drugJson);
            EleLauncher.open(this, rxData.mEleData);
        }
    }

    private void onUpdateError(VolleyError error) {
        loadingDialog.dismiss(this);
        // The error is turned into readable text by NetErrorHelper and shown through the loading
        // dialog.
        loadingDialog.showMessage(this, NetErrorHelper.getErrorMessage(this, error));
    }

    private static class UpdateCountRequest extends BaseRequest {

        public UpdateCountRequest(HashMap<String, Object> params) {
            super(params, null);
        }

        @Override
        public Type getResponseType() {
            // Gson's TypeToken subclass keeps the generic argument, so the reply decodes as
            // HHModel wrapping a CardMessageInfo.
            return new TypeToken<HHModel<CardMessageInfo>>() {
            }.getType();
        }

        @Override
        public String getPath() {
            return "/drug/order/updateDrugCount";
        }
    }

    private HashMap<String, Object> buildParams() {
        if (rxData == null) {
            return MapUtils.of("", "");
        }
        // These three keys come straight from the RxData passed in at start.
        return MapUtils.of("drugCount", rxData.mDrugCount,
                "drugOrderId", rxData.mDrugOrderId,
                "informationId", rxData.mMessageId);
    }

    public static void start(Context context, RxData data) {
        Intent intent = new Intent(context, UpdateCountAct.class);
        // With null data the activity still opens, but initCountView returns early.
        if (data != null)
            intent.putExtra("data", data);
        context.startActivity(intent);
    }
}
