/*
 * Stand-in for the HTSmart wristband2 SDK (no registry serves it). There is no Bluetooth: one
 * simulated wristband, whose MAC, name and health records a test or the launcher sets with
 * simulate(). A scan reports it when one is set and ends after the given period; connecting to its
 * MAC succeeds, to any other fails; a sync hands over its records one by one, then the day's summary
 * (TYPE_TOTAL) made from them, and the wristband keeps no record it has handed over. Every
 * callback arrives on the main thread, as the SDK's do.
 */
package com.htsmart.wristband2;

import android.os.Handler;
import android.os.Looper;

import com.htsmart.wristband2.bean.ConnectionState;
import com.htsmart.wristband2.bean.data.TotalData;

import java.util.ArrayList;
import java.util.List;

public class WristbandManager {
    public static final int TYPE_STEP = 1, TYPE_HEART_RATE = 2, TYPE_SLEEP = 3, TYPE_BLOOD_PRESSURE = 4, TYPE_OXYGEN = 5;
    public static final int TYPE_TOTAL = 0xFFFFFFFF;
    public static final int SYNC_START = 0, SYNC_SUCCESS = 1, SYNC_FAILED = -1;

    /** A wristband as a scan sees it. */
    public static class Device {
        private final String name, address;

        public Device(String name, String address) {
            this.name = name;
            this.address = address;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }
    }

    public static class ScanResult {
        private final Device device;

        ScanResult(Device device) {
            this.device = device;
        }

        public Device getDevice() {
            return device;
        }
    }

    /** One measurement: steps {count}, heart rate {bpm}, sleep {deep, light, awake minutes}, blood pressure {sbp, dbp}, oxygen {percent}. */
    public static class Record {
        public final int type;
        public final long time;
        public final int[] values;

        public Record(int type, long time, int... values) {
            this.type = type;
            this.time = time;
            this.values = values;
        }
    }

    public interface ScanCallback {
        void onScan(ScanResult result);

        void onEnd();
    }

    public interface ConnectionListener {
        void onState(ConnectionState state, String msg);
    }

    public interface SyncListener {
        void onSyncState(int state, String msg);

        void onData(int type, Object data);
    }

    private static Device simulated;
    private static final List<Record> stored = new ArrayList<>();
    private static Handler scanHandler;
    private static Runnable scanEnd;
    private static Device connected;
    private static ConnectionListener connectionListener;
    private static float heightCm, weightKg;

    /** Puts one wristband in range with these records on it; a null MAC takes it away. */
    public static synchronized void simulate(String mac, String name, List<Record> records) {
        simulated = mac == null ? null : new Device(name, mac);
        stored.clear();
        if (records != null) stored.addAll(records);
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    public static void startScan(long periodMillis, ScanCallback callback) {
        stopScan();
        Device device = simulated;
        scanHandler = main();
        if (device != null) scanHandler.post(() -> callback.onScan(new ScanResult(device)));
        scanEnd = callback::onEnd;
        scanHandler.postDelayed(scanEnd, periodMillis);
    }

    public static void stopScan() {
        if (scanEnd != null) scanHandler.removeCallbacks(scanEnd);
        scanEnd = null;
    }

    public static void connect(Device device, ConnectionListener listener) {
        connectionListener = listener;
        main().post(() -> {
            listener.onState(ConnectionState.CONNECTING, device.getAddress());
            Device in = simulated;
            if (in != null && in.getAddress().equals(device.getAddress())) {
                connected = in;
                listener.onState(ConnectionState.CONNECTED, device.getAddress());
            } else {
                listener.onState(ConnectionState.DISCONNECTED, "no wristband " + device.getAddress() + " in range");
            }
        });
    }

    public static boolean isConnected() {
        return connected != null;
    }

    public static void close() {
        if (connected != null && connectionListener != null) {
            connectionListener.onState(ConnectionState.DISCONNECTED, connected.getAddress());
        }
        connected = null;
    }

    /** The wearer's size, from which the summary's distance (km) and calories (kcal) follow. */
    public static void setUser(int userId, boolean male, int age, float height, float weight) {
        heightCm = height;
        weightKg = weight;
    }

    public static void syncData(SyncListener listener) {
        main().post(() -> {
            if (connected == null) {
                listener.onSyncState(SYNC_FAILED, "not connected");
                return;
            }
            listener.onSyncState(SYNC_START, connected.getAddress());
            List<Record> records;
            synchronized (WristbandManager.class) {
                records = new ArrayList<>(stored);
                stored.clear();
            }
            TotalData total = new TotalData();
            for (Record r : records) {
                listener.onData(r.type, r);
                if (r.type == TYPE_STEP) total.step += r.values[0];
            }
            total.distance = total.step * heightCm * 0.415f / 100000f;
            total.calorie = weightKg * total.distance * 1.036f;
            listener.onData(TYPE_TOTAL, total);
            listener.onSyncState(SYNC_SUCCESS, records.size() + " records");
        });
    }
}
