/*
 * Declares the Room database whose abstract accessor hands out the single data-access object for
 * the synced watch data.
 */
package com.obdarex.watch.db;

import androidx.room.RoomDatabase;

public abstract class SyncDataDb extends RoomDatabase {
    public abstract SyncDao syncDao();
}
