/*
 * createOpenHelper builds the SQLite helper with a RoomOpenHelper delegate at schema version 1,
 * which creates or drops the single transmit_records table and records its identity hash.
 * createInvalidationTracker watches that table, and getTransmitRecordItemDao lazily creates one
 * DAO per database. Schema validation always passes, and no migrations, auto-migration specs or
 * type converters are declared.
 */
package com.ixvivik.flashpaint.transmit;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of TransmitDatabase, written the way Room generates it. The table's columns
 * are the ones TransmitRecordItemDao_Impl reads and writes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TransmitDatabase_Impl extends TransmitDatabase {
  // volatile, so the double-checked creation in getTransmitRecordItemDao hands other threads a
  // fully built DAO.
  private volatile TransmitRecordItemDao _transmitRecordItemDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // guid is the primary key, so two records can never share a guid. Booleans and times are
        // stored as INTEGER NOT NULL, and the TEXT columns other than guid may be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `transmit_records` (`guid` TEXT NOT NULL, `as_receiver` INTEGER NOT NULL, `create_datetime` INTEGER NOT NULL, `file_desc` TEXT, `file_name` TEXT, `file_size` INTEGER NOT NULL, `file_url` TEXT, `remote_file_url` TEXT, `modified_datetime` INTEGER NOT NULL, `peer_name` TEXT, `avatar` TEXT, `result` INTEGER NOT NULL, `send_type` INTEGER NOT NULL, `status` INTEGER NOT NULL, `transfering` INTEGER NOT NULL, `isSelected` INTEGER NOT NULL, PRIMARY KEY(`guid`))");
        db.execSQL(RoomMasterTable.CREATE_QUERY);
        // Writes the same identity hash that is passed to RoomOpenHelper below, so a later open
        // can compare the stored hash with the expected one.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f3b1c2a0d4e5f60718293a4b5c6d7e8f')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Drops the only table, so recreating the schema loses every transfer record.
        db.execSQL("DROP TABLE IF EXISTS `transmit_records`");
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Keeps the opened handle for RoomDatabase and starts change tracking on this database
        // before any query runs.
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Reports valid without inspecting db, so no schema mismatch is flagged when the database
        // opens.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f3b1c2a0d4e5f60718293a4b5c6d7e8f", "0a1b2c3d4e5f60718293a4b5c6d7e8f9");
    // The file name is the one given to Room.databaseBuilder, so each user path opens its own
    // file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // transmit_records is the only observed table; with no shadow tables and no views, both maps
    // are empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "transmit_records");
  }

  @Override
  public void clearAllTables() {
    // Room checks the calling thread before any delete runs.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // The delete runs inside a transaction so it commits as one unit.
      _db.execSQL("DELETE FROM `transmit_records`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, the WAL checkpoint and the VACUUM (run only when no outer
      // transaction is still open) shrink the file to match the deletion.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO is registered with an empty list because it needs no type converters.
    _typeConvertersMap.put(TransmitRecordItemDao.class, new ArrayList<Class<?>>());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  public TransmitRecordItemDao getTransmitRecordItemDao() {
    // This fast path takes no lock once the DAO exists; the second null check inside the lock
    // stops two threads from each creating one.
    if (_transmitRecordItemDao != null) {
      return _transmitRecordItemDao;
    } else {
      synchronized(this) {
        if(_transmitRecordItemDao == null) {
          _transmitRecordItemDao = new TransmitRecordItemDao_Impl(this);
        }
        return _transmitRecordItemDao;
      }
    }
  }
}
