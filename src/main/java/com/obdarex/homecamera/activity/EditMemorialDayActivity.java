/*
 * Lets the user add a new anniversary or edit an existing one for the logged-in device, then saves
 * the device's whole anniversary list to the server. The screen works on a private copy of the
 * device's list, taken in initViews. A position of -1 means add; any other value picks the entry
 * to edit and fills in the title, the time and the date dialog. On confirm, onClick checks the
 * input, writes the entry into the copy and sends the full copy; only onSaveSuccess hands it to
 * the device info and closes the screen.
 */
package com.obdarex.homecamera.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdarex.homecamera.R;
import com.obdarex.homecamera.api.CameraApi;
import com.obdarex.homecamera.bean.Anniversary;
import com.obdarex.homecamera.dialog.BirthdayDialog;
import com.obdarex.homecamera.util.LoginManager;
import com.luck.picture.lib.utils.DateUtils;
import com.luck.picture.lib.utils.ToastUtils;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;

public class EditMemorialDayActivity extends BaseActivity {
    private TextView timeView;
    private EditText titleView;
    private BirthdayDialog timeDialog;
    /**
     * 0 means no date has been chosen yet, and onClick refuses to save while it stays 0.
     */
    private long selectedTime = 0;
    /**
     * Index into anniversaries of the entry being edited, or -1 when adding; it is read from the
     * intent and moves off -1 after the first add.
     */
    private int position;

    /**
     * Starts empty, so with no device info or no list a new entry becomes the only one.
     */
    private List<Anniversary> anniversaries = new ArrayList<>();

    /**
     * Pass -1 to add an anniversary, or an index into the device's current anniversary list to
     * edit that entry.
     */
    public static void launch(Context context, int position) {
        Intent intent = new Intent(context, EditMemorialDayActivity.class);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_memorial_day;
    }

    @Override
    public void initViews() {
        super.initViews();
        findViewById(R.id.back_tv).setOnClickListener(this);
        findViewById(R.id.conform_tv).setOnClickListener(this);
        findViewById(R.id.time_ly).setOnClickListener(this);
        timeView = findViewById(R.id.time_tv);
        titleView = findViewById(R.id.title_tv);
        // A copy: the device's list is replaced only once the server has saved the change.
        if (LoginManager.INSTANCE.getDeviceInfo() != null && LoginManager.INSTANCE.getDeviceInfo().getAnniversaryDay() != null) {
            anniversaries = new ArrayList<>(LoginManager.INSTANCE.getDeviceInfo().getAnniversaryDay());
        }
        // The default of -1 makes a launch without the extra behave as an add.
        position = getIntent().getIntExtra("position", -1);
        timeDialog = new BirthdayDialog(this, new BirthdayDialog.DateSelectListener() {
            @Override
            public void onDateSelected(long timeInMillis) {
                selectedTime = timeInMillis;
                timeView.setText(DateUtils.getYearDataFormat(timeInMillis));
            }
        });
        // Edit mode expects position to be a valid index into the copied list, since get is called
        // on it directly.
        if (position != -1) {
            titleView.setText(anniversaries.get(position).getAnniversaryName());
            selectedTime = anniversaries.get(position).getAnniversaryTime();
            timeDialog.setTime(selectedTime);
            timeView.setText(DateUtils.getYearDataFormat(anniversaries.get(position).getAnniversaryTime()));
        }
    }

    @Override
    public void applyImmersionBar() {
        super.applyImmersionBar();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.back_tv) {
            onBackPressed();
        } else if (v.getId() == R.id.conform_tv) {
            // Trimmed, so a title made only of spaces counts as empty and is rejected.
            String title = titleView.getText().toString().trim();
            if (TextUtils.isEmpty(title)) {
                ToastUtils.showToast(v.getContext(), "请输入您的纪念日名称");
                return;
            }

            if (selectedTime == 0) {
                ToastUtils.showToast(v.getContext(), "请输入您的纪念日时间");
                return;
            }

            if (position == -1) {
                Anniversary anniversary = new Anniversary();
                anniversary.setAnniversaryName(title);
                anniversary.setAnniversaryTime(selectedTime);
                anniversaries.add(anniversary);
                // A confirm after a failed save edits this entry instead of adding it again.
                position = anniversaries.size() - 1;
            } else {
                // A null slot is left as it is, but the list is still sent.
                if (anniversaries.get(position) != null) {
                    // A new entry in its place, so the device's own entry stays as it was.
                    Anniversary anniversary = new Anniversary();
                    anniversaries.set(position, anniversary);
                    anniversary.setAnniversaryName(title);
                    anniversary.setAnniversaryTime(selectedTime);
                }
            }

            // The whole list goes to the server, not just the changed entry.
            saveAnniversaries(anniversaries);
        } else if (v.getId() == R.id.time_ly) {
            if (timeDialog != null && !timeDialog.isShowing()) {
                timeDialog.show();
            }
        }
    }

    /**
     * Passes the list to CameraApi.editInfoCard with the two methods as callbacks; they return
     * Unit so they can stand as Kotlin function values.
     */
    private void saveAnniversaries(Object anniversaries) {
        CameraApi.editInfoCard(6, anniversaries,
                object -> onSaveSuccess(object),
                (msg, errorId) -> onSaveFailure(msg, errorId));
    }

    /**
     * Posts the store and close to the UI thread, and returns null as the Kotlin Unit result.
     */
    private Unit onSaveSuccess(Object object) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only now does the copy, with its new or replaced entry, become the device's
                // list.
                LoginManager.INSTANCE.getDeviceInfo().setAnniversaryDay(anniversaries);
                onBackPressed();
            }
        });
        return null;
    }

    private Unit onSaveFailure(String errorMsg, Integer errorId) {
        // Shows the server message and error id; the copy and position are kept, so confirming
        // again retries the same edit.
        showToast("保存失败：" + errorMsg + " : " + errorId);
        return null;
    }
}
