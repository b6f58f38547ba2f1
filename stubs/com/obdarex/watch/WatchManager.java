// Stand-in for the app's wrapper of the HTSmart wristband2 SDK, which no registry serves: with no
// SDK there is no watch to find, so a scan ends at once, a connect reports DISCONNECTED, and no
// data ever arrives.
package com.obdarex.watch;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

import com.htsmart.wristband2.bean.ConnectionState;

import java.util.ArrayList;
import java.util.List;

public class WatchManager {
    private static final List<Connector> connectors = new ArrayList<>();

    public interface ScanListener {
        void onScan(ScanResult result);
    }

    public interface ConnectListener {
        void onState(ConnectionState state, String msg);
    }

    public interface SyncListener {
        void onSync(int syncState, String msg);
    }

    public interface DataListener {
        void onData(int dataType, Object data);
    }

    /** One synced record, tagged with the user and the watch owner before upload. */
    public static class Connector {
        private int uid;
        private int bindUid;

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setBindUid(int bindUid) {
            this.bindUid = bindUid;
        }
    }

    public static void startScan(Activity activity, ScanListener listener, Runnable onEnd) {
        onEnd.run();
    }

    public static void stopScan() {
    }

    public static void connect(BluetoothDevice device, ConnectListener listener) {
        listener.onState(ConnectionState.DISCONNECTED, "no wristband SDK");
    }

    public static void disconnect() {
    }

    public static void observeData(SyncListener syncListener, DataListener dataListener) {
    }

    public static void configUser(int uid, boolean male, int age, float heightCm, float weightKg) {
    }

    /** Prefs key of the bound watch (BindWatchInfo as JSON). */
    public static String getSaveKey() {
        return "bind_watch_info";
    }

    public static List<Connector> getConnectors() {
        return connectors;
    }
}
