// Stand-in for the TUICalling module's TUICallingImpl: opens the app's call screen, the activity
// that the app's manifest declares for ACTION_CALL, with the extras "type" (Type), "role" (Role),
// "userIDs" (String[]) and "sponsorID": role CALL for a call to place, which the screen places, as
// TUICalling's own call screen does; role CALLED with the sponsor when the logged-in user is invited.
// An app that declares no call screen gets the call placed through TRTCCalling (stand-in), without a screen.
package com.tencent.liteav.trtccalling;

import android.content.Context;
import android.content.Intent;

import com.tencent.liteav.trtccalling.model.TRTCCalling;
import com.tencent.liteav.trtccalling.model.TRTCCallingDelegate;

import java.util.Arrays;
import java.util.List;

public class TUICallingImpl implements TUICalling {
    public static final String ACTION_CALL = "com.tencent.liteav.trtccalling.action.CALL";
    private static TUICallingImpl instance;
    private final Context context;
    private final TRTCCallingDelegate incoming = new TRTCCallingDelegate() {
        @Override
        public void onInvited(String sponsor, List<String> userIdList, boolean isFromGroup, int callType) {
            Type type = callType == TRTCCalling.TYPE_VIDEO_CALL ? Type.VIDEO : Type.AUDIO;
            openCallScreen(userIdList.toArray(new String[0]), type, Role.CALLED, sponsor);
        }
    };

    private TUICallingImpl(Context context) {
        this.context = context;
        TRTCCalling.sharedInstance(context).addDelegate(incoming);
    }

    public static synchronized TUICallingImpl sharedInstance(Context context) {
        if (instance == null) {
            instance = new TUICallingImpl(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        if (instance != null) {
            TRTCCalling.sharedInstance(instance.context).removeDelegate(instance.incoming);
            instance = null;
        }
    }

    @Override
    public void call(String[] userIDs, Type type) {
        if (!openCallScreen(userIDs, type, Role.CALL, null)) {
            TRTCCalling.sharedInstance(context).call(Arrays.asList(userIDs),
                    type == Type.VIDEO ? TRTCCalling.TYPE_VIDEO_CALL : TRTCCalling.TYPE_AUDIO_CALL);
        }
    }

    private boolean openCallScreen(String[] userIDs, Type type, Role role, String sponsorID) {
        Intent intent = new Intent(ACTION_CALL).setPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("type", type)
                .putExtra("role", role)
                .putExtra("userIDs", userIDs)
                .putExtra("sponsorID", sponsorID);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}
