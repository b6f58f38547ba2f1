/*
 * Settings screen that lists rows in a RecyclerView and opens a route for the tapped row. The row
 * list is rebuilt from feature flags, the loaded user profile and the remote config each time
 * setupAdapter runs: once at creation, then again whenever either network request started in
 * onResume completes. buildItems fills the item list and the parallel settingTypes list in step,
 * so a click position can index settingTypes to choose the action.
 */
package com.galmenix.android.sdk.module.setting;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.base.net.request.NetExecutor;
import com.galmenix.android.sdk.base.user.UserExtension;
import com.galmenix.android.sdk.base.user.UserManager;
import com.galmenix.android.sdk.config.FeatureConfig;
import com.galmenix.android.sdk.module.SDKRoute;
import com.galmenix.android.sdk.module.url.MessageUrlBuilder;
import com.galmenix.android.sdk.module.account.HHUserPro;
import com.galmenix.android.sdk.module.account.UserInfoRequest;
import com.galmenix.android.sdk.module.remoteConfig.RemoteConfig;
import com.galmenix.android.sdk.module.remoteConfig.RemoteConfigRequest;
import com.galmenix.android.sdk.uikit.HHActivity;
import com.galmenix.android.sdk.uikit.adapter.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class SettingAct extends HHActivity {

    private RecyclerView recyclerView;
    /**
     * Kept index-aligned with the adapter's items: entry i is the type of row i, section rows
     * included.
     */
    private final List<SettingType> settingTypes = new ArrayList<>();

    /**
     * Both start null and are filled by network callbacks; while null, buildItems shows a fixed
     * VIP subtitle and leaves out the order and address rows.
     */
    private RemoteConfig remoteConfig;
    private HHUserPro userPro;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_hh_setting_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The first list is built before any network data arrives, so it reflects only the feature
        // flags.
        setupAdapter();
    }

    private void setupAdapter() {
        if (recyclerView != null) {
            // A new adapter replaces the old one on every call, which also re-runs buildItems and
            // resets settingTypes.
            SettingAdapter adapter = new SettingAdapter(buildItems());
            adapter.setOnItemClickListener(this::onItemClick);
            recyclerView.setAdapter(adapter);
        }
    }

    private void onItemClick(BaseAdapter adapter, View view, int position) {
        openItem(position);
    }

    // Item view types: 100 = read item, 101 = arrow item, 102 = section
    private List<SettingItem> buildItems() {
        List<SettingItem> list = new ArrayList<>();
        // Cleared so it matches the new list; appending without clearing would shift every
        // position after the first rebuild.
        settingTypes.clear();
        // For example, with showVip and showBuy on, medic records off, activate code on and no
        // remote config, rows are VIP, BUY_VIP, SECTION, CODE, so tapping position 3 opens the
        // activate screen.
        if (FeatureConfig.showVip) {
            SettingItem vip = new SettingItem(100, SettingType.VIP);
            if (userPro != null && userPro.product != null) {
                vip.setSubTitle(userPro.product.productStatusDescn);
            } else {
                vip.setSubTitle("没有开通会员");
            }
            list.add(vip);
            settingTypes.add(SettingType.VIP);
            if (FeatureConfig.vipSetting != null && FeatureConfig.vipSetting.showBuy) {
                list.add(new SettingItem(101, SettingType.BUY_VIP));
                settingTypes.add(SettingType.BUY_VIP);
            }
        }

        if (FeatureConfig.showMedicRecord) {
            list.add(new SettingItem(102, SettingType.SECTION));
            settingTypes.add(SettingType.SECTION);
            list.add(new SettingItem(101, SettingType.MEDIC));
            settingTypes.add(SettingType.MEDIC);
        }

        // This section row is added in every case, even when no rows follow it.
        list.add(new SettingItem(102, SettingType.SECTION));
        settingTypes.add(SettingType.SECTION);

        if (FeatureConfig.showActivateCode) {
            list.add(new SettingItem(101, SettingType.CODE));
            settingTypes.add(SettingType.CODE);
        }
        if (remoteConfig != null && remoteConfig.isBuyDrug) {
            list.add(new SettingItem(101, SettingType.ORDER));
            settingTypes.add(SettingType.ORDER);
            list.add(new SettingItem(101, SettingType.ADDRESS));
            settingTypes.add(SettingType.ADDRESS);
        }
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both requests run on each resume and each result triggers its own rebuild, so the list
        // can be rebuilt twice per resume.
        loadUserInfo();
        loadRemoteConfig();
    }

    private void loadUserInfo() {
        // Only the nested user object of the response is kept.
        NetExecutor.execute(this,
                new UserInfoRequest(),
                (UserExtension user) -> onUserInfoLoaded(user.user),
                null);
    }

    private void onUserInfoLoaded(HHUserPro hhUserPro) {
        this.userPro = hhUserPro;
        refresh();
    }

    private void refresh() {
        setupAdapter();
    }

    private void loadRemoteConfig() {
        // The config is requested until a value is stored; after that, later resumes reuse it for
        // the life of this activity.
        if (remoteConfig != null) return;
        NetExecutor.execute(this,
                new RemoteConfigRequest(),
                this::onRemoteConfigLoaded,
                null);
    }

    private void onRemoteConfigLoaded(RemoteConfig config) {
        remoteConfig = config;
        refresh();
    }

    private void openItem(int position) {
        // Ignores positions past the recorded types; section rows map to SECTION and reach the
        // default branch, doing nothing.
        if (position >= settingTypes.size()) return;
        SettingType type = settingTypes.get(position);
        switch (type) {
            case MEDIC:
                SDKRoute.browser(this, "档案库", MessageUrlBuilder.medicRecordUrl(this));
                break;
            case CODE:
                SDKRoute.activate(this);
                break;
            case BUY_VIP:
                SDKRoute.browser(this, MessageUrlBuilder.buyVipUrl(this));
                break;
            case ORDER:
                // Order and address URLs use the user token read at tap time, not when the list
                // was built.
                SDKRoute.browser(this, "我的订单", MessageUrlBuilder.orderUrl(UserManager.getUserToken(this)));
                break;
            case ADDRESS:
                SDKRoute.browser(this, "地址管理", MessageUrlBuilder.addressUrl(UserManager.getUserToken(this)));
                break;
            default:
                break;
        }
    }

}
