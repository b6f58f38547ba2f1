/*
 * Shows and edits the info card of the device cached in LoginManager: background image, avatar,
 * nickname, sex, birthday, blood type and memorial days. Each edit goes through submitUserField,
 * which sends a numbered field to CameraApi.editInfoCard; on success applyEditedValue writes the
 * value into the cached device info on the UI thread, redraws through refreshUserInfo and posts an
 * edit-success event. A background change first picks an image, uploads it, then submits the
 * returned data as field 2. The views take their state only from LoginManager and are refreshed on
 * every resume.
 */
package com.obdarex.homecamera.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;
import com.gyf.immersionbar.ImmersionBar;
import com.obdarex.common.util.Logger;
import com.obdarex.homecamera.R;
import com.obdarex.homecamera.adapter.EditDeviceDataMemorialDayAdapter;
import com.obdarex.homecamera.api.CameraApi;
import com.obdarex.homecamera.bean.Anniversary;
import com.obdarex.homecamera.dialog.BirthdayDialog;
import com.obdarex.homecamera.dialog.BottomSelectDialog;
import com.obdarex.homecamera.util.ImagePicker;
import com.obdarex.homecamera.util.LoginManager;
import com.obdarex.homecamera.util.slides.RecyclerSlideHelper;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.utils.DateUtils;
import com.tencent.liteav.ActionImEvent;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 编辑信息卡及绑定用户信息
 */
public class EditDeviceDataActivity extends BaseActivity {

    /**
     * Header background, which is also the tap target that starts the image picker.
     */
    private ImageView headerBgView;
    private TextView headerNickText;
    private ShapeableImageView avatarView;
    private TextView nickNameText;
    private TextView sexText;
    private TextView birthdayText;
    private TextView bloodTypeText;
    private LinearLayout memorialDayLayout;

    private BirthdayDialog birthdayDialog;

    /**
     * Shared by the sex and blood-type dialogs: it is refilled before each dialog opens and read
     * again when an item is clicked, so the position picked maps to the options last put in it.
     */
    private List<String> optionList = new ArrayList<>();
    private View memorialDayListView;
    private EditDeviceDataMemorialDayAdapter memorialDayAdapter;

    /**
     * Passes the picker result to ImagePicker first, then uploads only the first item's compressed
     * path; an empty or null result, or a cancel, changes nothing.
     */
    private OnResultCallbackListener imageResultListener = new OnResultCallbackListener<LocalMedia>() {
        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            ImagePicker.INSTANCE.handleResult(result);
            if (result != null && result.size() > 0) {
                imagePath = result.get(0).getCompressPath();
                uploadBackground();
            }
        }

        @Override
        public void onCancel() {

        }
    };
    /**
     * Local compressed path of the last picked image, read by uploadBackground.
     */
    private String imagePath;


    @Override
    public void applyImmersionBar() {
        ImmersionBar
                .with(this)
                .keyboardEnable(true)
                .statusBarColor(R.color.transparent)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.edit_device_data_bottom_color)
                .navigationBarDarkIcon(true)
                .init();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_device_data;
    }

    @Override
    public void initViews() {
        super.initViews();
        headerBgView = findViewById(R.id.behavior_header_bg_iv);
        // A chosen date is submitted as field 4 in milliseconds, boxed as a Long, which
        // applyEditedValue casts back.
        birthdayDialog = new BirthdayDialog(this, new BirthdayDialog.DateSelectListener() {
            @Override
            public void onDateSelected(long timeInMillis) {
                submitUserField(4, timeInMillis);
            }
        });

        headerNickText = findViewById(R.id.header_nick_name_tv);
        // The header shows only the friend nickname, while refreshUserInfo puts the remark first
        // for the nickname row.
        if (LoginManager.INSTANCE.getDeviceInfo() == null || TextUtils.isEmpty(LoginManager.INSTANCE.getDeviceInfo().getFriendNick())) {
            headerNickText.setText("");
        } else {
            headerNickText.setText(LoginManager.INSTANCE.getDeviceInfo().getFriendNick());
        }

        avatarView = findViewById(R.id.avatar_iv);
        nickNameText = findViewById(R.id.nick_name_tv);
        sexText = findViewById(R.id.sex_tv);
        birthdayText = findViewById(R.id.birthday_tv);
        bloodTypeText = findViewById(R.id.blood_type_tv);
        memorialDayLayout = findViewById(R.id.memorial_day_ly);
        memorialDayListView = findViewById(R.id.rcy_show_view);
        findViewById(R.id.back_tv).setOnClickListener(this);
        headerBgView.setOnClickListener(this);
        findViewById(R.id.nick_name_ly).setOnClickListener(this);
        findViewById(R.id.sex_ly).setOnClickListener(this);
        findViewById(R.id.birthday_ly).setOnClickListener(this);
        findViewById(R.id.blood_type_ly).setOnClickListener(this);
        findViewById(R.id.add_memorial_day_ly).setOnClickListener(this);

        // The memorial-day list is a RecyclerView built here and added into memorialDayLayout; a
        // slide helper with direction START is attached to it and handed to the adapter as its
        // swipe notifier.
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        memorialDayAdapter = new EditDeviceDataMemorialDayAdapter();
        memorialDayAdapter.setListener(new EditDeviceDataMemorialDayAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(int index) {
                // Opens the memorial-day editor for the entry at this position; the add row passes
                // -1 instead.
                EditMemorialDayActivity.launch(EditDeviceDataActivity.this, index);
            }

            @Override
            public void onDeleteClick(int index) {
                // Does nothing when there is no device info or no entries. Otherwise it removes
                // the entry at index from a copy and submits that as field 6; the shown list
                // changes once the server has it.
                if (LoginManager.INSTANCE.getDeviceInfo() == null || LoginManager.INSTANCE.getDeviceInfo().getAnniversaryDay() == null || LoginManager.INSTANCE.getDeviceInfo().getAnniversaryDay().size() <= 0) {
                    return;
                } else {
                    List<Anniversary> anniversaries = new ArrayList<>(LoginManager.INSTANCE.getDeviceInfo().getAnniversaryDay());
                    anniversaries.remove(index);
                    submitUserField(6, anniversaries);
                }
            }
        });
        RecyclerSlideHelper slideHelper = RecyclerSlideHelper.attach(recyclerView).setDirection(RecyclerSlideHelper.START);
        memorialDayAdapter.setSwipeNotifier(slideHelper);
        recyclerView.setAdapter(memorialDayAdapter);
        memorialDayLayout.addView(recyclerView);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Dispatches by view id after the base class handles the click; nickname editing opens
        // EditUserNickActivity with isDeviceUpdate set to true.
        if (v.getId() == R.id.back_tv) {
            onBackPressed();
        } else if (v.getId() == R.id.behavior_header_bg_iv) {
            showBackgroundPicker();
        } else if (v.getId() == R.id.nick_name_ly) {
            Intent intent = new Intent(v.getContext(), EditUserNickActivity.class);
            intent.putExtra("isDeviceUpdate", true);
            startActivity(intent);
        } else if (v.getId() == R.id.sex_ly) {
            optionList.clear();
            optionList.add("男");
            optionList.add("女");
            BottomSelectDialog bottomSelectDialog = new BottomSelectDialog(this, optionList);
            bottomSelectDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    bottomSelectDialog.dismiss();
                    // Sends 1 for "男" and 0 otherwise; refreshUserInfo shows 0 as "女" and any
                    // other value as "男".
                    if (optionList.get(position).equals("男")) {
                        submitUserField(3, 1);
                    } else {
                        submitUserField(3, 0);
                    }
                }
            });
            bottomSelectDialog.show();
        } else if (v.getId() == R.id.birthday_ly) {
            // Opens only if not already showing, then presets the dialog to the stored birthday
            // when there is one.
            if (birthdayDialog != null && !birthdayDialog.isShowing()) {
                birthdayDialog.show();
                if (LoginManager.INSTANCE.getDeviceInfo() != null && LoginManager.INSTANCE.getDeviceInfo().getBirthday() != null) {
                    birthdayDialog.setTime(LoginManager.INSTANCE.getDeviceInfo().getBirthday());
                }

            }
        } else if (v.getId() == R.id.blood_type_ly) {
            optionList.clear();
            optionList.add("A型");
            optionList.add("B型");
            optionList.add("O型");
            optionList.add("AB型");
            BottomSelectDialog bottomSelectDialog = new BottomSelectDialog(this, optionList);
            bottomSelectDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    bottomSelectDialog.dismiss();
                    // The blood type is stored as the option text itself, such as "AB型".
                    submitUserField(5, optionList.get(position));
                }
            });
            bottomSelectDialog.show();
        } else if (v.getId() == R.id.add_memorial_day_ly) {
            EditMemorialDayActivity.launch(this, -1);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the cached device info each time the screen returns to the front, including
        // after the nickname and memorial-day screens it starts.
        refreshUserInfo();
    }

    /**
     * Each text row falls back to empty text when device info or its value is missing, but the two
     * images load only for a non-empty URL, so a missing URL leaves whatever image was already
     * shown.
     */
    private void refreshUserInfo() {
        if (LoginManager.INSTANCE.getDeviceInfo() != null && !TextUtils.isEmpty(LoginManager.INSTANCE.getDeviceInfo().getBackgroundImgUrl())) {
            Glide.with(this)
                    .load(LoginManager.INSTANCE.getDeviceInfo().getBackgroundImgUrl())
                    .placeholder(R.color.gray_400).into(headerBgView);
        }

        if (LoginManager.INSTANCE.getDeviceInfo() != null && !TextUtils.isEmpty(LoginManager.INSTANCE.getDeviceInfo().getFriendAvatar())) {
            Glide.with(this)
                    .load(LoginManager.INSTANCE.getDeviceInfo().getFriendAvatar())
                    .placeholder(R.color.gray_400).into(avatarView);
        }

        // The remark takes priority over the friend nickname; with neither, the row is blank.
        if (LoginManager.INSTANCE.getDeviceInfo() != null && !TextUtils.isEmpty(LoginManager.INSTANCE.getDeviceInfo().getRemark())) {
            nickNameText.setText(LoginManager.INSTANCE.getDeviceInfo().getRemark());
        } else if (LoginManager.INSTANCE.getDeviceInfo() != null && !TextUtils.isEmpty(LoginManager.INSTANCE.getDeviceInfo().getFriendNick())) {
            nickNameText.setText(LoginManager.INSTANCE.getDeviceInfo().getFriendNick());
        } else {
            nickNameText.setText("");
        }

        if (LoginManager.INSTANCE.getDeviceInfo() != null && LoginManager.INSTANCE.getDeviceInfo().getSex() != null) {
            sexText.setText(LoginManager.INSTANCE.getDeviceInfo().getSex() == 0 ? "女" : "男");
        } else {
            sexText.setText("");
        }

        if (LoginManager.INSTANCE.getDeviceInfo() != null && LoginManager.INSTANCE.getDeviceInfo().getBirthday() != null) {
            birthdayText.setText(DateUtils.getYearDataFormat(LoginManager.INSTANCE.getDeviceInfo().getBirthday()));
        } else {
            birthdayText.setText("");
        }

        if (LoginManager.INSTANCE.getDeviceInfo() != null && !TextUtils.isEmpty(LoginManager.INSTANCE.getDeviceInfo().getBloodType())) {
            bloodTypeText.setText(LoginManager.INSTANCE.getDeviceInfo().getBloodType());
        } else {
            bloodTypeText.setText("");
        }

        // A missing or empty list hides rcy_show_view and clears the adapter; otherwise the
        // adapter gets the cached list as it is.
        if (LoginManager.INSTANCE.getDeviceInfo() == null || LoginManager.INSTANCE.getDeviceInfo().getAnniversaryDay() == null || LoginManager.INSTANCE.getDeviceInfo().getAnniversaryDay().size() <= 0) {
            memorialDayListView.setVisibility(View.GONE);
            if (memorialDayAdapter != null) {
                memorialDayAdapter.setItems(null);
                memorialDayAdapter.notifyDataSetChanged();
            }
        } else {
            memorialDayListView.setVisibility(View.VISIBLE);
            if (memorialDayAdapter != null) {
                memorialDayAdapter.setItems(LoginManager.INSTANCE.getDeviceInfo().getAnniversaryDay());
                memorialDayAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Field numbers used here: 2 background image URL, 3 sex, 4 birthday, 5 blood type, 6 memorial
     * days. The value's runtime type must match the cast for that number in applyEditedValue, or
     * applying it throws ClassCastException.
     */
    private void submitUserField(int field, Object value) {
        CameraApi.editInfoCard(field, value, response -> applyEditedValue(field, value, response), (errorMessage, errorCode) -> onEditFailed(errorMessage, errorCode));
    }

    /**
     * Moves the update onto the UI thread, where the views are touched, and stores the value that
     * was sent into the cached device info. A field number without a case still refreshes, hides
     * loading and posts the success event.
     */
    private Unit applyEditedValue(int field, Object value, Object data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (field) {
                    case 2:
                        LoginManager.INSTANCE.getDeviceInfo().setBackgroundImgUrl((String) value);
                        break;
                    case 3:
                        LoginManager.INSTANCE.getDeviceInfo().setSex((Integer) value);
                        break;
                    case 4:
                        LoginManager.INSTANCE.getDeviceInfo().setBirthday((Long) value);
                        break;
                    case 5:
                        LoginManager.INSTANCE.getDeviceInfo().setBloodType((String) value);
                        break;
                    case 6:
                        LoginManager.INSTANCE.getDeviceInfo().setAnniversaryDay((List<Anniversary>) value);
                        break;
                }
                refreshUserInfo();
                hideLoading();
                // Announces the successful edit on the default EventBus so other subscribers can
                // react.
                EventBus.getDefault().post(new ActionImEvent(ActionImEvent.ActionType.TYPE_INFO_EDIT_SUCC, ""));
            }
        });

        // Returns null in place of Unit to satisfy the Kotlin function type of the callback.
        return null;
    }

    /**
     * Hides any loading indicator and shows the server message and code in a toast.
     */
    private Unit onEditFailed(String errorMessage, Integer errorCode) {
        hideLoading();
        showToast("修改信息失败：" + errorMessage + " : " + errorCode);
        return null;
    }


    /**
     * Position 0 of this dialog opens the camera and position 1 the gallery; both report to
     * imageResultListener.
     */
    private void showBackgroundPicker() {
        ArrayList<String> list = new ArrayList<>();
        list.add("拍照");
        list.add("从手机相册选择");
        BottomSelectDialog bottomSelectDialog = new BottomSelectDialog(this, list);
        bottomSelectDialog.setOnItemClickListener((parent, view, position, id) -> onBackgroundOptionSelected(bottomSelectDialog, parent, view, position, id));
        bottomSelectDialog.show();
    }

    private void onBackgroundOptionSelected(BottomSelectDialog bottomSelectDialog, AdapterView<?> parent, View view, int position, long id) {
        bottomSelectDialog.dismiss();
        if (position == 0) {
            ImagePicker.INSTANCE.openCamera(this, 2.0F, 1.0F, imageResultListener);
        } else if (position == 1) {
            ImagePicker.INSTANCE.openGallery(this, 2.0F, 1.0F, imageResultListener);
        }
    }

    /**
     * Shows the picked local image in the header at once, before the upload, while the loading
     * indicator stays up until the edit succeeds or either request fails.
     */
    private void uploadBackground() {
        Logger.debug("图片地址：" + imagePath);
        loading("更新中...");
        Glide.with(this)
                .load(imagePath)
                .placeholder(R.color.gray_400).into(headerBgView);
        refreshUserInfo();

        CameraApi.uploadFile(imagePath, data -> onUploadSuccess(data), (errorMessage, errorCode) -> onUploadFailed(errorMessage, errorCode));
    }

    private Unit onUploadSuccess(Object data) {
        Logger.debug("上传完成: " + data);
        // The upload result is submitted unchanged as field 2, where applyEditedValue casts it to
        // String as the background URL.
        submitUserField(2, data);
        return null;
    }

    /**
     * An upload failure ends the flow here, so field 2 is not submitted.
     */
    private Unit onUploadFailed(String errorMessage, Integer errorCode) {
        hideLoading();
        showToast("error: " + errorCode + " :: " + errorMessage);
        return null;
    }

}
