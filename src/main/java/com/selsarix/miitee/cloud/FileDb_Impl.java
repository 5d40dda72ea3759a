/*
 * Room database with one table, file_data, whose rows map to FileData, at schema version 2.
 * createOpenHelper wires a RoomOpenHelper delegate that creates, drops, opens and validates the
 * table. Its open callback stores the live database and starts the invalidation tracker that
 * watches file_data. dao() lazily builds a single FileDao_Impl bound to this database, and
 * clearAllTables empties the table and compacts the file. The CREATE statement, the column list
 * checked in onValidateSchema and the identity hashes describe one schema and must change
 * together, or the check fails on open.
 */
package com.selsarix.miitee.cloud;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's implementation of FileDb, in the generated form of FileDao_Impl: the file_data table
 * with the 27 columns FileDao_Impl reads and writes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FileDb_Impl extends FileDb {
  // Built on the first dao() call. It is volatile so that a thread reading it without the lock
  // sees a fully constructed object.
  private volatile FileDao _fileDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The 2 is the schema version: a stored database at another version goes through Room's
    // migration path before use. The two trailing hash arguments are what Room compares with the
    // hash stored in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Column names, types and NOT NULL flags here must mirror the TableInfo built in
        // onValidateSchema. id is the only key and is AUTOINCREMENT, so SQLite never hands out the
        // id of a deleted row again.
        db.execSQL("CREATE TABLE IF NOT EXISTS `file_data` (`fileCategory` TEXT, `cover` TEXT, `file_key` TEXT, `file_size` INTEGER NOT NULL, `file_type` INTEGER NOT NULL, `content_type` TEXT, `create_time` TEXT, `creator` TEXT, `item_count` INTEGER NOT NULL, `space_id` TEXT, `meta_data` TEXT, `diff_type` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `size` INTEGER NOT NULL, `path` TEXT, `addTime` INTEGER NOT NULL, `md5` TEXT, `fileName` TEXT, `fileId` TEXT, `syncState` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `suffix` TEXT, `format` TEXT, `content` TEXT, `webUrl` TEXT, `lastPushTime` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores this schema's identity hash. On later opens Room compares it with the hashes
        // passed to RoomOpenHelper to tell whether the stored schema is this one. INSERT OR
        // REPLACE keeps it to a single row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ab7b8bf4df4e66321e74bffb346b141a')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Called when migration falls back to dropping and recreating. The rows are lost, and
        // registered callbacks hear onDestructiveMigration after the drop.
        db.execSQL("DROP TABLE IF EXISTS `file_data`");
        // The list may be null, in which case no callback runs.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The open database is stored before the tracker and callbacks run, so they can already
        // query through this RoomDatabase.
        mDatabase = db;
        // Without this, observers of file_data would not hear about writes made through this
        // connection.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Room's FTS sync triggers are dropped before a migration. onPostMigrate adds nothing
        // back, since this schema declares no FTS table.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Expected shape of file_data. Each Column gives the name, type affinity, NOT NULL flag
        // and primary-key position, with 0 meaning not part of the key.
        final HashMap<String, TableInfo.Column> _columnsFileData = new HashMap<String, TableInfo.Column>(27);
        _columnsFileData.put("fileCategory", new TableInfo.Column("fileCategory", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileData.put("cover", new TableInfo.Column("cover", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileData.put("file_key", new TableInfo.Column("file_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileData.put("file_size", new TableInfo.Column("file_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileData.put("file_type", new TableInfo.Column("file_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileData.put("content_type", new TableInfo.Column("content_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileData.put("create_time", new TableInfo.Column("create_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileData.put("creator", new TableInfo.Column("creator", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileData.put("item_count", new TableInfo.Column("item_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileData.put("space_id", new TableInfo.Column("space_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileData.put("meta_data", new TableInfo.Column("meta_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileData.put("diff_type", new TableInfo.Column("diff_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The only column with key position 1, matching PRIMARY KEY in the CREATE statement.
        _columnsFileData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileData.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileData.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileData.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileData.put("addTime", new TableInfo.Column("addTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileData.put("md5", new TableInfo.Column("md5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileData.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileData.put("fileId", new TableInfo.Column("fileId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileData.put("syncState", new TableInfo.Column("syncState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileData.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileData.put("suffix", new TableInfo.Column("suffix", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileData.put("format", new TableInfo.Column("format", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileData.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileData.put("webUrl", new TableInfo.Column("webUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileData.put("lastPushTime", new TableInfo.Column("lastPushTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets: the table is expected to have no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysFileData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFileData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFileData = new TableInfo("file_data", _columnsFileData, _foreignKeysFileData, _indicesFileData);
        // Reads the actual shape of file_data from the open database.
        final TableInfo _existingFileData = TableInfo.read(db, "file_data");
        // Any difference in a column's type, nullability or key position gives an invalid result.
        // Its message lists the expected and found shapes, and Room refuses to open the database
        // with it.
        if (!_infoFileData.equals(_existingFileData)) {
          return new RoomOpenHelper.ValidationResult(false, "file_data(com.selsarix.miitee.data.cloud.FileData).\n"
                  + " Expected:\n" + _infoFileData + "\n"
                  + " Found:\n" + _existingFileData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "ab7b8bf4df4e66321e74bffb346b141a", "ab7b8bf4df4e66321e74bffb346b141a");
    // The file name comes from the builder's configuration; a null name gives an in-memory
    // database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only file_data is observed; there are no FTS shadow tables or views to map onto it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "file_data");
  }

  @Override
  public void clearAllTables() {
    // Must run off the main thread, because the delete, the checkpoint and VACUUM all work on the
    // file.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs inside Room's transaction, so a failure rolls it back. endTransaction in
      // finally closes the transaction either way.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `file_data`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction has ended, a full WAL checkpoint writes pending pages into the main
      // file so that VACUUM can shrink it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so this step is skipped while the caller still
      // holds one open around this call.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // FileDao needs no type converters, so its list is empty.
    _typeConvertersMap.put(FileDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto migrations exist, so any version change must be handled by migrations given to the
    // builder or by destructive fallback.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public FileDao dao() {
    // Double-checked locking. The unlocked read returns an already built DAO cheaply, and the
    // second check inside the lock keeps two racing first callers from building two instances.
    if (_fileDao != null) {
      return _fileDao;
    } else {
      synchronized(this) {
        if(_fileDao == null) {
          _fileDao = new FileDao_Impl(this);
        }
        return _fileDao;
      }
    }
  }
}
