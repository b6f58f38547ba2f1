/*
 * Backs the abstract sync database with Room's plumbing: it defines the eight health-data tables
 * at schema version 2, checks an opened file against that schema, and wipes the data on request.
 * Room calls createOpenHelper and createInvalidationTracker while the database is built; the open
 * helper then drives the delegate's callbacks. On a fresh file that means createAllTables, and on
 * each open it means schema validation and onOpen. The table names appear in four places (create,
 * drop, validate, invalidation and clear), and every list must change together. The DAO is created
 * lazily on first request and shared by every later caller.
 */
package com.obdarex.watch.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SyncDataDb_Impl extends SyncDataDb {
  // Cached DAO; volatile so that a thread reading it outside the lock in syncDao sees a fully
  // built instance published by another thread.
  private volatile SyncDao _syncDao;

  // Wraps the schema delegate in a RoomOpenHelper and asks the configured factory for the SQLite
  // helper that will own the file named in the configuration.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's constructor argument 2 is the schema version. The first hash string passed
    // after the delegate must equal the one written into room_master_table by createAllTables, or
    // the stored identity will not match on later opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every single-reading table is keyed by its text time column, so at most one row exists
        // per distinct time string; what a second insert at the same time does depends on the
        // DAO's conflict strategy.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `StepItem` (`time` TEXT NOT NULL, `step` INTEGER NOT NULL, PRIMARY KEY(`time`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SleepRecord` (`date` TEXT NOT NULL, `deepSleep` INTEGER NOT NULL, `lightSleep` INTEGER NOT NULL, `soberSleep` INTEGER NOT NULL, `detail` TEXT, PRIMARY KEY(`date`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `HeartRateItem` (`time` TEXT NOT NULL, `heartRate` INTEGER NOT NULL, PRIMARY KEY(`time`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OxygenItem` (`time` TEXT NOT NULL, `oxygen` INTEGER NOT NULL, PRIMARY KEY(`time`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BloodPressureItem` (`time` TEXT NOT NULL, `sbp` INTEGER NOT NULL, `dbp` INTEGER NOT NULL, PRIMARY KEY(`time`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RespiratoryRateItem` (`time` TEXT NOT NULL, `rate` INTEGER NOT NULL, PRIMARY KEY(`time`))");
        // Unlike time in the reading tables, time and detail here may be NULL; only the id and
        // sample count are required.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `EcgRecord` (`ecgId` TEXT NOT NULL, `time` TEXT, `detail` TEXT, `sample` INTEGER NOT NULL, PRIMARY KEY(`ecgId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SportRecord` (`sportId` TEXT NOT NULL, `time` TEXT, `duration` INTEGER NOT NULL, `distance` REAL NOT NULL, `calorie` REAL NOT NULL, `step` INTEGER NOT NULL, `sportType` INTEGER NOT NULL, `heartRates` TEXT, PRIMARY KEY(`sportId`))");
        // Room's own bookkeeping table holds one row with id 42 carrying the schema identity hash;
        // INSERT OR REPLACE keeps it at exactly one row across repeated creation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9e59c40933b3f09c52ee1905390f47fe')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `StepItem`");
        _db.execSQL("DROP TABLE IF EXISTS `SleepRecord`");
        _db.execSQL("DROP TABLE IF EXISTS `HeartRateItem`");
        _db.execSQL("DROP TABLE IF EXISTS `OxygenItem`");
        _db.execSQL("DROP TABLE IF EXISTS `BloodPressureItem`");
        _db.execSQL("DROP TABLE IF EXISTS `RespiratoryRateItem`");
        _db.execSQL("DROP TABLE IF EXISTS `EcgRecord`");
        _db.execSQL("DROP TABLE IF EXISTS `SportRecord`");
        // mCallbacks may be null when no callbacks were registered with the builder, so each loop
        // over it is guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the invalidation tracker is initialised and before user
        // callbacks run, since both may use the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Map capacities equal the column counts, for example 2 here for time and step and 8 for
        // SportRecord.
        final HashMap<String, TableInfo.Column> _columnsStepItem = new HashMap<String, TableInfo.Column>(2);
        // Column arguments are name, declared type, NOT NULL flag, position in the primary key (1
        // for the key column, 0 otherwise) and default value (none).
        _columnsStepItem.put("time", new TableInfo.Column("time", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStepItem.put("step", new TableInfo.Column("step", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStepItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStepItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStepItem = new TableInfo("StepItem", _columnsStepItem, _foreignKeysStepItem, _indicesStepItem);
        // Reads the live table's columns, foreign keys and indices from the database so they can
        // be compared field by field with the expected description.
        final TableInfo _existingStepItem = TableInfo.read(_db, "StepItem");
        // A table whose nullability, type or key position differs even in one column fails here;
        // for instance, a StepItem created with a nullable step column would produce an unequal
        // TableInfo.
        if (! _infoStepItem.equals(_existingStepItem)) {
          return new RoomOpenHelper.ValidationResult(false, "StepItem(com.obdarex.watch.db.StepItem).\n"
                  + " Expected:\n" + _infoStepItem + "\n"
                  + " Found:\n" + _existingStepItem);
        }
        final HashMap<String, TableInfo.Column> _columnsSleepRecord = new HashMap<String, TableInfo.Column>(5);
        _columnsSleepRecord.put("date", new TableInfo.Column("date", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepRecord.put("deepSleep", new TableInfo.Column("deepSleep", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepRecord.put("lightSleep", new TableInfo.Column("lightSleep", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSleepRecord.put("soberSleep", new TableInfo.Column("soberSleep", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // detail is the only nullable SleepRecord column, matching its CREATE statement without
        // NOT NULL.
        _columnsSleepRecord.put("detail", new TableInfo.Column("detail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSleepRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSleepRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSleepRecord = new TableInfo("SleepRecord", _columnsSleepRecord, _foreignKeysSleepRecord, _indicesSleepRecord);
        final TableInfo _existingSleepRecord = TableInfo.read(_db, "SleepRecord");
        if (! _infoSleepRecord.equals(_existingSleepRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "SleepRecord(com.obdarex.watch.db.SleepRecord).\n"
                  + " Expected:\n" + _infoSleepRecord + "\n"
                  + " Found:\n" + _existingSleepRecord);
        }
        final HashMap<String, TableInfo.Column> _columnsHeartRateItem = new HashMap<String, TableInfo.Column>(2);
        _columnsHeartRateItem.put("time", new TableInfo.Column("time", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHeartRateItem.put("heartRate", new TableInfo.Column("heartRate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHeartRateItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHeartRateItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHeartRateItem = new TableInfo("HeartRateItem", _columnsHeartRateItem, _foreignKeysHeartRateItem, _indicesHeartRateItem);
        final TableInfo _existingHeartRateItem = TableInfo.read(_db, "HeartRateItem");
        if (! _infoHeartRateItem.equals(_existingHeartRateItem)) {
          return new RoomOpenHelper.ValidationResult(false, "HeartRateItem(com.obdarex.watch.db.HeartRateItem).\n"
                  + " Expected:\n" + _infoHeartRateItem + "\n"
                  + " Found:\n" + _existingHeartRateItem);
        }
        final HashMap<String, TableInfo.Column> _columnsOxygenItem = new HashMap<String, TableInfo.Column>(2);
        _columnsOxygenItem.put("time", new TableInfo.Column("time", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOxygenItem.put("oxygen", new TableInfo.Column("oxygen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOxygenItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOxygenItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOxygenItem = new TableInfo("OxygenItem", _columnsOxygenItem, _foreignKeysOxygenItem, _indicesOxygenItem);
        final TableInfo _existingOxygenItem = TableInfo.read(_db, "OxygenItem");
        if (! _infoOxygenItem.equals(_existingOxygenItem)) {
          return new RoomOpenHelper.ValidationResult(false, "OxygenItem(com.obdarex.watch.db.OxygenItem).\n"
                  + " Expected:\n" + _infoOxygenItem + "\n"
                  + " Found:\n" + _existingOxygenItem);
        }
        final HashMap<String, TableInfo.Column> _columnsBloodPressureItem = new HashMap<String, TableInfo.Column>(3);
        _columnsBloodPressureItem.put("time", new TableInfo.Column("time", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBloodPressureItem.put("sbp", new TableInfo.Column("sbp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBloodPressureItem.put("dbp", new TableInfo.Column("dbp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBloodPressureItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBloodPressureItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBloodPressureItem = new TableInfo("BloodPressureItem", _columnsBloodPressureItem, _foreignKeysBloodPressureItem, _indicesBloodPressureItem);
        final TableInfo _existingBloodPressureItem = TableInfo.read(_db, "BloodPressureItem");
        if (! _infoBloodPressureItem.equals(_existingBloodPressureItem)) {
          return new RoomOpenHelper.ValidationResult(false, "BloodPressureItem(com.obdarex.watch.db.BloodPressureItem).\n"
                  + " Expected:\n" + _infoBloodPressureItem + "\n"
                  + " Found:\n" + _existingBloodPressureItem);
        }
        final HashMap<String, TableInfo.Column> _columnsRespiratoryRateItem = new HashMap<String, TableInfo.Column>(2);
        _columnsRespiratoryRateItem.put("time", new TableInfo.Column("time", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRespiratoryRateItem.put("rate", new TableInfo.Column("rate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRespiratoryRateItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRespiratoryRateItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRespiratoryRateItem = new TableInfo("RespiratoryRateItem", _columnsRespiratoryRateItem, _foreignKeysRespiratoryRateItem, _indicesRespiratoryRateItem);
        final TableInfo _existingRespiratoryRateItem = TableInfo.read(_db, "RespiratoryRateItem");
        if (! _infoRespiratoryRateItem.equals(_existingRespiratoryRateItem)) {
          return new RoomOpenHelper.ValidationResult(false, "RespiratoryRateItem(com.obdarex.watch.db.RespiratoryRateItem).\n"
                  + " Expected:\n" + _infoRespiratoryRateItem + "\n"
                  + " Found:\n" + _existingRespiratoryRateItem);
        }
        final HashMap<String, TableInfo.Column> _columnsEcgRecord = new HashMap<String, TableInfo.Column>(4);
        _columnsEcgRecord.put("ecgId", new TableInfo.Column("ecgId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Nullable (false) to match the CREATE statement, where time has no NOT NULL; the two
        // definitions must agree or every open fails validation.
        _columnsEcgRecord.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEcgRecord.put("detail", new TableInfo.Column("detail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEcgRecord.put("sample", new TableInfo.Column("sample", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEcgRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEcgRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEcgRecord = new TableInfo("EcgRecord", _columnsEcgRecord, _foreignKeysEcgRecord, _indicesEcgRecord);
        final TableInfo _existingEcgRecord = TableInfo.read(_db, "EcgRecord");
        if (! _infoEcgRecord.equals(_existingEcgRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "EcgRecord(com.obdarex.watch.db.EcgRecord).\n"
                  + " Expected:\n" + _infoEcgRecord + "\n"
                  + " Found:\n" + _existingEcgRecord);
        }
        final HashMap<String, TableInfo.Column> _columnsSportRecord = new HashMap<String, TableInfo.Column>(8);
        _columnsSportRecord.put("sportId", new TableInfo.Column("sportId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSportRecord.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSportRecord.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSportRecord.put("distance", new TableInfo.Column("distance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSportRecord.put("calorie", new TableInfo.Column("calorie", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSportRecord.put("step", new TableInfo.Column("step", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSportRecord.put("sportType", new TableInfo.Column("sportType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // heartRates is stored as a single nullable TEXT value in this table rather than in a
        // child table, so no foreign keys are expected.
        _columnsSportRecord.put("heartRates", new TableInfo.Column("heartRates", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSportRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSportRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSportRecord = new TableInfo("SportRecord", _columnsSportRecord, _foreignKeysSportRecord, _indicesSportRecord);
        final TableInfo _existingSportRecord = TableInfo.read(_db, "SportRecord");
        if (! _infoSportRecord.equals(_existingSportRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "SportRecord(com.obdarex.watch.db.SportRecord).\n"
                  + " Expected:\n" + _infoSportRecord + "\n"
                  + " Found:\n" + _existingSportRecord);
        }
        // Reached only when all eight tables matched, so the open proceeds without a migration
        // error.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "9e59c40933b3f09c52ee1905390f47fe", "667ac7c49b5fbb2825178f354ca2d204");
    // The file name and the open callback come from the builder's configuration; the callback is
    // what routes creation, migration and open events into the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The concrete helper comes from whatever factory the configuration supplies, so this class
    // never opens the file itself.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "StepItem","SleepRecord","HeartRateItem","OxygenItem","BloodPressureItem","RespiratoryRateItem","EcgRecord","SportRecord");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread because the deletes, checkpoint and VACUUM all block on
    // disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Grouping the deletes means a failure part way through rolls back, leaving either all
      // tables cleared or none.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `StepItem`");
      _db.execSQL("DELETE FROM `SleepRecord`");
      _db.execSQL("DELETE FROM `HeartRateItem`");
      _db.execSQL("DELETE FROM `OxygenItem`");
      _db.execSQL("DELETE FROM `BloodPressureItem`");
      _db.execSQL("DELETE FROM `RespiratoryRateItem`");
      _db.execSQL("DELETE FROM `EcgRecord`");
      _db.execSQL("DELETE FROM `SportRecord`");
      // Marks the transaction to commit; if any DELETE throws first, endTransaction in finally
      // rolls everything back.
      super.setTransactionSuccessful();
    } finally {
      // Runs even after an exception, so the transaction is always closed before the clean-up
      // steps below.
      super.endTransaction();
      // Forces a full write-ahead-log checkpoint so the deletions reach the main file before
      // compaction; the returned cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller had an outer
      // transaction open, and the file then keeps its free pages until a later clear.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SyncDao syncDao() {
    if (_syncDao != null) {
      return _syncDao;
    } else {
      synchronized(this) {
        // Re-check under the lock because another thread may have created the DAO between the
        // first null test and acquiring the monitor.
        if(_syncDao == null) {
          _syncDao = new SyncDaoImpl(this);
        }
        return _syncDao;
      }
    }
  }
}
