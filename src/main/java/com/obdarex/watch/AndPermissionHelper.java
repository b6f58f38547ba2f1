/*
 * Requests runtime location permissions through the AndPermission library and reports back only
 * when every requested permission ends up granted. requestLocation builds a PermissionRequest,
 * which wraps the library's runtime option for the activity; the library calls back into it on
 * grant, on denial, or when a rationale is due. Granted and denied results both go to
 * checkPermissions, which rechecks the live permission state. A full grant fires the caller's
 * callback, while a permission denied for good leads to SettingDialog. Rationale text is assembled
 * from string resources keyed by permission and shown in RationaleDialog, whose buttons resume or
 * cancel the pending request.
 */
package com.obdarex.watch;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.runtime.option.RuntimeOption;
import com.yanzhenjie.permission.source.ContextSource;
import com.yanzhenjie.permission.source.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AndPermissionHelper {
    private static final String TAG = "AndPermissionHelper";

    /**
     * Only the fine-location permission has a rationale message; coarse location is requested too
     * but never adds text to the rationale dialog.
     */
    public static void requestLocation(AppCompatActivity context, PermissionCallback callback) {
        String[] locationPerms = new String[] {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
        };

        HashMap<String, Integer> rationaleIds = new HashMap<>();
        rationaleIds.put(Manifest.permission.ACCESS_FINE_LOCATION, R.string.permission_dialog_rationale_location);

        PermissionRequest.of(context)
                .setPermissions(locationPerms)
                .setRationaleIds(rationaleIds)
                .setCallback(callback)
                .start();
    }

    /**
     * Invoked only after a recheck finds no requested permission denied; there is no callback for
     * the denied case.
     */
    public interface PermissionCallback {
        void onSuccess();
    }

    /**
     * One-shot request holder: the setters must run before start, since start hands the
     * permissions to the library and the later callbacks read permissions, rationaleIds and
     * callback.
     */
    private static class PermissionRequest {
        private String[] permissions;
        private RuntimeOption permissionRequest;
        private Source source;
        private HashMap<String, Integer> rationaleIds;
        private PermissionCallback callback;
        private FragmentManager fragmentManager;

        public static PermissionRequest of(FragmentActivity context) {
            return new PermissionRequest(context);
        }

        /**
         * The library option, the context source used for rationale checks and string lookup, and
         * the fragment manager for the dialogs all come from the same activity.
         */
        private PermissionRequest(FragmentActivity context) {
            permissionRequest = AndPermission.with(context).runtime();
            source = new ContextSource(context);
            fragmentManager = context.getSupportFragmentManager();
        }

        public PermissionRequest setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public PermissionRequest setRationaleIds(HashMap<String, Integer> rationaleIds) {
            this.rationaleIds = rationaleIds;
            return this;
        }

        public PermissionRequest setCallback(PermissionCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Grant and denial are handled the same way because the library's lists are ignored;
         * checkPermissions asks the system again for the state of the whole set.
         */
        public void start() {
            permissionRequest
                    .permission(permissions)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> list) {
                            checkPermissions();
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> list) {
                            checkPermissions();
                        }
                    })
                    .rationale(new Rationale<List<String>>() {
                        @Override
                        public void showRationale(Context context, List<String> list, RequestExecutor executor) {
                            PermissionRequest.this.showRationale(executor);
                        }
                    })
                    .start();
        }

        /**
         * Builds one message from the rationale map. A permission contributes only if the system
         * says a rationale should be shown and it has a non-zero message id, and a message id
         * already used is added once. Messages are joined with line breaks. Example: fine and
         * coarse both flagged, only fine mapped, so the text is the single location message. If
         * nothing qualifies, the dialog still appears with an empty message.
         */
        private void showRationale(RequestExecutor executor) {
            // Returns without calling executor, so neither execute() nor cancel() runs for this request.
            if (rationaleIds == null || rationaleIds.size() <= 0 || fragmentManager == null) {
                return;
            }

            List<Integer> ids = new ArrayList<>(rationaleIds.size());
            String tips = "";
            for (String permission : permissions) {
                if (!source.isShowRationalePermission(permission)) {
                    continue;
                }

                Integer msgId = rationaleIds.get(permission);
                if (msgId == null || msgId == 0) {
                    continue;
                }

                boolean contains = false;
                // Compares int values, so distinct Integer objects holding equal ids count as
                // duplicates.
                for (int i = 0; i < ids.size(); i++) {
                    if (ids.get(i).intValue() == msgId.intValue()) {
                        contains = true;
                        break;
                    }
                }
                if (contains) {
                    continue;
                }
                ids.add(msgId);

                if (!TextUtils.isEmpty(tips)) {
                    tips += "\n";
                }
                tips += source.getContext().getString(msgId);
            }

            // Positive resumes the paused request through execute; negative abandons it through
            // cancel.
            RationaleDialog dialog = RationaleDialog.newInstance(tips);
            dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    executor.execute();
                }
            });
            dialog.setNegativeListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    executor.cancel();
                }
            });
            dialog.show(fragmentManager, null);
        }

        /**
         * Offers to open the app's permission settings. The positive button starts the library's
         * settings screen with request code 0, and the negative button only dismisses.
         */
        private void showSettingDialog() {
            if (fragmentManager == null) {
                return;
            }

            SettingDialog dialog = SettingDialog.newInstance();
            dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    permissionRequest.setting().start(0);
                }
            });
            dialog.show(fragmentManager, null);
        }

        /**
         * A null result from getDeniedPermissions counts as success, so an empty permission array
         * or a missing context also fires onSuccess. When some permissions remain denied, the
         * settings dialog appears only if the library reports one of them as permanently denied;
         * otherwise nothing further happens.
         */
        private void checkPermissions() {
            List<String> deniedPerms = getDeniedPermissions(source.getContext(), permissions);
            if (deniedPerms == null || deniedPerms.size() <= 0) {
                if (callback != null) {
                    callback.onSuccess();
                }
                return;
            }

            // check never ask again
            boolean neverAskAgainAvailable = false;
            // The always-denied check takes an Activity; any other context never shows the settings dialog
            // and gets no callback.
            if (source.getContext() instanceof Activity) {
                neverAskAgainAvailable = AndPermission.hasAlwaysDeniedPermission(
                        (Activity)source.getContext(), deniedPerms
                );
            }
            if (neverAskAgainAvailable) {
                showSettingDialog();
            }
        }


        /**
         * Collects the permissions the system reports as not granted, in request order. Blank
         * names are skipped, and a check that throws is printed and its permission is not counted
         * as denied. Returns null, not an empty list, for a null context or an empty input.
         */
        private static List<String> getDeniedPermissions(Context context, List<String> permissions) {
            if (context == null || permissions == null || permissions.size() <= 0) {
                return null;
            }
            List<String> deniedPerms = new ArrayList<>(permissions.size());
            for (String perm : permissions) {
                if (TextUtils.isEmpty(perm)) {
                    continue;
                }
                try {
                    if (PermissionChecker.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                        deniedPerms.add(perm);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return deniedPerms;
        }

        /**
         * Null or empty arrays yield null; otherwise the array's list view goes to the list
         * overload.
         */
        private static List<String> getDeniedPermissions(Context context, String[] permissions) {
            if (permissions == null || permissions.length <= 0) {
                return null;
            }
            return getDeniedPermissions(context, Arrays.asList(permissions));
        }
    }

    /**
     * Two-button rationale dialog. The message travels in the fragment arguments under the key
     * message, while the button listeners live only in fields set before show.
     */
    public static class RationaleDialog extends AppCompatDialogFragment {
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;

        public static RationaleDialog newInstance(String message) {
            RationaleDialog dialog = new RationaleDialog();
            Bundle bundle = new Bundle();
            bundle.putString("message", message);
            dialog.setArguments(bundle);
            return dialog;
        }

        public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
            this.positiveListener = positiveListener;
        }

        public void setNegativeListener(DialogInterface.OnClickListener negativeListener) {
            this.negativeListener = negativeListener;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.permission_dialog_title)
                    .setMessage(getArguments().getString("message"))
                    .setPositiveButton(R.string.permission_dialog_rationale_sure, positiveListener)
                    .setNegativeButton(R.string.permission_dialog_rationale_cancel, negativeListener);
            return builder.create();
        }
    }

    /**
     * Single-message dialog pointing the user to settings; only the positive button has a
     * listener, and the negative one just dismisses.
     */
    public static class SettingDialog extends AppCompatDialogFragment {
        public DialogInterface.OnClickListener positiveListener;

        public static SettingDialog newInstance() {
            return new SettingDialog();
        }

        public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
            this.positiveListener = positiveListener;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.permission_dialog_title)
                    .setMessage(R.string.permission_dialog_setting_message)
                    .setPositiveButton(R.string.permission_dialog_setting_sure, positiveListener)
                    .setNegativeButton(R.string.permission_dialog_setting_cancel, null);
            return builder.create();
        }
    }

}
