/*
 * A thin wrapper over WristbandManager. Scanning waits for the location permission callback and
 * starts only when location is enabled. Connection and sync calls pass straight through, and every
 * Record received during a sync is also stored as a Connector in one shared list. That list only
 * grows here; getConnectors hands out the list itself, so callers can read or clear it.
 */
package com.obdarex.watch

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.htsmart.wristband2.WristbandManager
import com.htsmart.wristband2.bean.ConnectionState

/**
 * The app's wristband, on the HTSmart wristband2 SDK: scans for it once location may be used, connects,
 * syncs its health data and keeps each synced record as a Connector until it is uploaded.
 */
object WatchManager {
    /**
     * Scan length in milliseconds, 15 seconds.
     */
    private const val SCAN_PERIOD = 15_000L
    private val connectors = mutableListOf<Connector>()

    /** One synced record (the SDK's data type, time and values); the uploader tags it with the user and the watch's owner. */
    class Connector(val dataType: Int, val time: Long, val values: IntArray) {
        // Zero until the uploader sets them.
        private var uid = 0
        private var bindUid = 0

        fun setUid(uid: Int) {
            this.uid = uid
        }

        fun setBindUid(bindUid: Int) {
            this.bindUid = bindUid
        }
    }

    /** Each wristband seen goes to onScan; onEnd follows when the scan period is over, unless stopScan came first. */
    fun startScan(activity: Activity, onScan: (WristbandManager.ScanResult) -> Unit, onEnd: () -> Unit) {
        // The activity must be an AppCompatActivity or this cast throws. If the location check
        // fails, no scan starts and neither callback ever runs.
        AndPermissionHelper.requestLocation(activity as AppCompatActivity) {
            if (Utils.checkLocationEnabled(activity)) {
                WristbandManager.startScan(SCAN_PERIOD, object : WristbandManager.ScanCallback {
                    override fun onScan(result: WristbandManager.ScanResult) = onScan(result)
                    override fun onEnd() = onEnd()
                })
            }
        }
    }

    fun stopScan() = WristbandManager.stopScan()

    fun connect(device: WristbandManager.Device, listener: (ConnectionState, String) -> Unit) =
        WristbandManager.connect(device) { state, msg -> listener(state, msg) }

    fun disconnect() = WristbandManager.close()

    /** Syncs the connected wristband: each record is kept for upload and handed on with its type; the day's summary comes last. */
    fun observeData(onSync: (syncState: Int, msg: String) -> Unit, onData: (dataType: Int, data: Any) -> Unit) =
        WristbandManager.syncData(object : WristbandManager.SyncListener {
            override fun onSyncState(state: Int, msg: String) = onSync(state, msg)

            override fun onData(type: Int, data: Any) {
                // Non-Record data reach onData but are not stored.
                if (data is WristbandManager.Record) connectors.add(Connector(type, data.time, data.values))
                onData(type, data)
            }
        })

    fun configUser(uid: Int, male: Boolean, age: Int, heightCm: Float, weightKg: Float) =
        WristbandManager.setUser(uid, male, age, heightCm, weightKg)

    /** Prefs key of the bound watch (BindWatchInfo as JSON). */
    fun getSaveKey() = "bind_watch_info"

    /**
     * Returns the same list that sync fills, not a copy, so changes made through it show up here.
     */
    fun getConnectors(): MutableList<Connector> = connectors
}
