/*
 * Stores FileData objects as rows of the file_data table through Room and reads them back. Writes
 * go through three entity adapters (insert-or-replace, delete by id, update by id) and three
 * reusable delete statements. Each write runs in its own transaction, which commits only when the
 * statement finishes without throwing. Reads bind their arguments into a pooled RoomSQLiteQuery
 * and run it through DBUtil.query. They look up column positions by name, then copy each row's 27
 * columns into a new FileData. All methods run synchronously on the one __db handle and close each
 * cursor and pooled statement in a finally block.
 */
package com.selsarix.miitee.cloud;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.selsarix.miitee.data.cloud.FileData;

import java.util.ArrayList;
import java.util.List;

/**
 * Suppressing these warnings has no effect at run time. Every method below reaches the database
 * only through __db and the adapters and shared statements built in the constructor.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FileDao_Impl implements FileDao {
  // Database handle used by every method: it opens and ends transactions, runs the guard against
  // suspending transactions, and is the database each adapter and shared statement compiles its
  // SQL against. The field is final, so one FileDao_Impl always works on one database.
  private final RoomDatabase __db;

  // Insert adapter used by both addFileData and addFileDatas, which differ only in passing one
  // entity or a list. Its statement is INSERT OR REPLACE, so writing an entity whose key already
  // exists overwrites that row instead of failing.
  private final EntityInsertionAdapter<FileData> __insertionAdapterOfFileData;

  // Delete adapter that finds the row by id alone; every other field of the FileData passed in is
  // ignored. Shared by deleteFileData and deleteFileDatas.
  private final EntityDeletionOrUpdateAdapter<FileData> __deletionAdapterOfFileData;

  // Update adapter that rewrites all 27 columns of the row whose id equals the entity's id; only
  // updateFileData uses it.
  private final EntityDeletionOrUpdateAdapter<FileData> __updateAdapterOfFileData;

  // Reusable statement that empties file_data; deleteAllFileData acquires it and hands it back on
  // each call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllFileData;

  // Reusable one-argument delete keyed on fileName; delFileDataByName binds a new value into it on
  // every call.
  private final SharedSQLiteStatement __preparedStmtOfDelFileDataByName;

  // Reusable one-argument delete keyed on fileId; delFileDataByFileId binds a new value into it on
  // every call.
  private final SharedSQLiteStatement __preparedStmtOfDelFileDataByFileId;

  // Connects the six write helpers to the given database without running any SQL. Each helper
  // keeps the text returned by its createQuery and compiles it only when a statement is first
  // acquired, so building the DAO costs no database work.
  public FileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFileData = new EntityInsertionAdapter<FileData>(__db) {
      @Override
      public String createQuery() {
        // Columns and placeholders match by position: the n-th column gets bind index n in bind()
        // below. Adding, removing or moving a column means changing the SQL and every index after
        // it. The id slot is wrapped in nullif(?, 0), so an id of 0 is written as NULL, which lets
        // SQLite pick a new key when id is the integer primary key. Any non-zero id is stored as
        // given and, through OR REPLACE, takes the place of an existing row with that key.
        return "INSERT OR REPLACE INTO `file_data` (`fileCategory`,`cover`,`file_key`,`file_size`,`file_type`,`content_type`,`create_time`,`creator`,`item_count`,`space_id`,`meta_data`,`diff_type`,`id`,`title`,`size`,`path`,`addTime`,`md5`,`fileName`,`fileId`,`syncState`,`duration`,`suffix`,`format`,`content`,`webUrl`,`lastPushTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Called once per entity each time the adapter inserts. The 27 bind positions here must stay
      // in step with the 27 placeholders of createQuery above.
      @Override
      public void bind(SupportSQLiteStatement stmt, FileData value) {
        // Every nullable String column follows this pattern. A null field is bound with bindNull,
        // so the column holds SQL NULL instead of a string, while an empty string is stored as an
        // empty string. Index 1 is fileCategory, the first column of the INSERT list.
        if (value.fileCategory == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.fileCategory);
        }
        if (value.cover == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.cover);
        }
        if (value.file_key == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.file_key);
        }
        // Primitive fields cannot be null, so they are always bound. file_size goes straight to
        // slot 4, and the int file_type in slot 5 is widened to long by bindLong, which keeps
        // every int value intact.
        stmt.bindLong(4, value.file_size);
        stmt.bindLong(5, value.file_type);
        if (value.content_type == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.content_type);
        }
        if (value.create_time == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.create_time);
        }
        if (value.creator == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.creator);
        }
        // item_count, like diff_type, syncState and the other int fields, is bound as a long.
        // Reading it back with getInt gives the same number for any value that started as an int.
        stmt.bindLong(9, value.item_count);
        if (value.space_id == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.space_id);
        }
        if (value.meta_data == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.meta_data);
        }
        stmt.bindLong(12, value.diff_type);
        // The raw id is bound here and the nullif in the SQL decides what is stored: an id of 0
        // becomes NULL at insert time, while an id of 42 is inserted as 42.
        stmt.bindLong(13, value.id);
        if (value.title == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.title);
        }
        stmt.bindLong(15, value.size);
        if (value.path == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.path);
        }
        // addTime is stored as a plain integer. The list queries below sort on this column from
        // largest to smallest, so the value written here sets where the row appears in their
        // results.
        stmt.bindLong(17, value.addTime);
        if (value.md5 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.md5);
        }
        if (value.fileName == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.fileName);
        }
        if (value.fileId == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.fileId);
        }
        // syncState in slot 21 is the column the state-filtered reads compare with syncState=?, so
        // the exact int written here decides which of those queries return the row.
        stmt.bindLong(21, value.syncState);
        stmt.bindLong(22, value.duration);
        if (value.suffix == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.suffix);
        }
        if (value.format == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.format);
        }
        if (value.content == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.content);
        }
        if (value.webUrl == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.webUrl);
        }
        // lastPushTime fills the 27th and last placeholder. getPushFileDataByCategory returns only
        // rows where this value is greater than 0, so writing 0 keeps the row out of that query.
        stmt.bindLong(27, value.lastPushTime);
      }
    };
    this.__deletionAdapterOfFileData = new EntityDeletionOrUpdateAdapter<FileData>(__db) {
      @Override
      public String createQuery() {
        // Only the id locates the row. Two FileData objects that carry the same id delete the same
        // row, and an id that is not in the table deletes nothing without raising an error.
        return "DELETE FROM `file_data` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileData value) {
        // The statement has a single placeholder, so the id goes to index 1 and no other field of
        // the entity is read.
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfFileData = new EntityDeletionOrUpdateAdapter<FileData>(__db) {
      @Override
      public String createQuery() {
        // Sets all 27 columns, id included, then matches the row by id in the WHERE clause. OR
        // REPLACE comes into play when the new values clash with a uniqueness constraint held by
        // another row: that other row is deleted so the update can go through.
        return "UPDATE OR REPLACE `file_data` SET `fileCategory` = ?,`cover` = ?,`file_key` = ?,`file_size` = ?,`file_type` = ?,`content_type` = ?,`create_time` = ?,`creator` = ?,`item_count` = ?,`space_id` = ?,`meta_data` = ?,`diff_type` = ?,`id` = ?,`title` = ?,`size` = ?,`path` = ?,`addTime` = ?,`md5` = ?,`fileName` = ?,`fileId` = ?,`syncState` = ?,`duration` = ?,`suffix` = ?,`format` = ?,`content` = ?,`webUrl` = ?,`lastPushTime` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileData value) {
        // Slots 1 to 27 are bound exactly as in the insert adapter. A column added to one
        // statement has to be added to the other at the same position.
        if (value.fileCategory == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.fileCategory);
        }
        if (value.cover == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.cover);
        }
        if (value.file_key == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.file_key);
        }
        stmt.bindLong(4, value.file_size);
        stmt.bindLong(5, value.file_type);
        if (value.content_type == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.content_type);
        }
        if (value.create_time == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.create_time);
        }
        if (value.creator == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.creator);
        }
        stmt.bindLong(9, value.item_count);
        if (value.space_id == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.space_id);
        }
        if (value.meta_data == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.meta_data);
        }
        stmt.bindLong(12, value.diff_type);
        // Unlike the insert statement there is no nullif here, so slot 13 writes the entity's id
        // back unchanged, 0 included.
        stmt.bindLong(13, value.id);
        if (value.title == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.title);
        }
        stmt.bindLong(15, value.size);
        if (value.path == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.path);
        }
        stmt.bindLong(17, value.addTime);
        if (value.md5 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.md5);
        }
        if (value.fileName == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.fileName);
        }
        if (value.fileId == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.fileId);
        }
        stmt.bindLong(21, value.syncState);
        stmt.bindLong(22, value.duration);
        if (value.suffix == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.suffix);
        }
        if (value.format == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.format);
        }
        if (value.content == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.content);
        }
        if (value.webUrl == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.webUrl);
        }
        stmt.bindLong(27, value.lastPushTime);
        // Slot 28 is the WHERE id = ? placeholder and gets the same id as slot 13. Example: an
        // entity with id 7 produces SET …, id = 7, … WHERE id = 7, so the row keeps its key and
        // only the other columns change. An id with no matching row updates nothing.
        stmt.bindLong(28, value.id);
      }
    };
    this.__preparedStmtOfDeleteAllFileData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so one execution removes every row of file_data.
        final String _query = "delete from file_data";
        return _query;
      }
    };
    this.__preparedStmtOfDelFileDataByName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Equality on fileName removes every row with that exact name in all categories, not only
        // one of them.
        final String _query = "delete from file_data WHERE fileName=?";
        return _query;
      }
    };
    this.__preparedStmtOfDelFileDataByFileId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Equality on fileId removes every row that carries this id string; if several rows share
        // it, all of them go.
        final String _query = "delete from file_data WHERE fileId=?";
        return _query;
      }
    };
  }

  @Override
  public void addFileData(FileData fileData) {
    // Throws at once when called inside a suspending transaction, where this blocking call must
    // not run. The same guard starts every method in this class.
    __db.assertNotSuspendingTransaction();
    // Even a single insert runs in a transaction, so the write and its commit happen as one step.
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the change
    // back.
    __db.beginTransaction();
    try {
      // Binds the entity through the insert adapter and runs it once. Because of INSERT OR
      // REPLACE, calling this twice with the same non-zero id leaves one row holding the later
      // values.
      __insertionAdapterOfFileData.insert(fileData);
      __db.setTransactionSuccessful();
    } finally {
      // Reached on every path, including after an exception. It commits when the transaction was
      // marked successful and rolls back otherwise; any exception then carries on to the caller.
      __db.endTransaction();
    }
  }

  @Override
  public void addFileDatas(List<FileData> files) {
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole list, so the insert is all or nothing. If the third of five
    // rows throws, the first two are rolled back as well. An empty list runs no insert and commits
    // an empty transaction.
    __db.beginTransaction();
    try {
      // The adapter binds and runs its compiled statement once per element, in list order. If two
      // elements share a non-zero id, the later one overwrites the earlier.
      __insertionAdapterOfFileData.insert(files);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFileData(FileData fileData) {
    __db.assertNotSuspendingTransaction();
    // The transaction wraps a single delete, so a failure leaves the table as it was.
    __db.beginTransaction();
    try {
      // handle returns how many rows were removed, but the value is dropped here, so callers
      // cannot tell whether the row existed.
      __deletionAdapterOfFileData.handle(fileData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFileDatas(List<FileData> fileData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All deletions in the list commit together or not at all, and the delete runs once per
      // element by id. An element whose id is missing removes nothing and does not stop the
      // remaining ones.
      __deletionAdapterOfFileData.handleMultiple(fileData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateFileData(FileData fileData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of updated rows is dropped, as in deleteFileData. An entity whose id matches no
      // row leaves the table unchanged and raises no error.
      __updateAdapterOfFileData.handle(fileData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllFileData() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction starts and handed back in the finally
    // block. While one call holds it, another caller gets a separately compiled statement, so two
    // concurrent calls never bind into the same object.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllFileData.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns how many rows it removed, and that count is discarded here. On
      // an empty table it deletes zero rows and still commits.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction and must happen on every path. Without it the shared
      // statement would stay marked busy, and later calls would compile fresh ones each time.
      __preparedStmtOfDeleteAllFileData.release(_stmt);
    }
  }

  @Override
  public void delFileDataByName(String fileName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelFileDataByName.acquire();
    int _argIndex = 1;
    // A null name is bound as SQL NULL, and fileName = NULL is never true in SQL. Passing null
    // therefore deletes no rows, not even those whose name is NULL.
    if (fileName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fileName);
    }
    __db.beginTransaction();
    try {
      // Example: three rows named a.txt in different categories are all removed by
      // delFileDataByName("a.txt"), since the filter ignores category.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelFileDataByName.release(_stmt);
    }
  }

  @Override
  public void delFileDataByFileId(String fileId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelFileDataByFileId.acquire();
    int _argIndex = 1;
    // Same null rule as the name variant: fileId = NULL matches nothing, so a null argument leaves
    // the table unchanged.
    if (fileId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fileId);
    }
    __db.beginTransaction();
    try {
      // Removes every row that shares the given fileId in this one execution; the number removed
      // is not reported back.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelFileDataByFileId.release(_stmt);
    }
  }

  @Override
  public int getFileDataId(String fileId) {
    // Looks up the local row id for a fileId. The query has neither LIMIT nor ORDER BY, so when
    // several rows share the fileId the id of whichever row SQLite returns first comes back.
    final String _sql = "SELECT id FROM file_data WHERE fileId=?";
    // Takes a pooled query object sized for one argument; it must go back to the pool through
    // release, which the finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (fileId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileId);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the bound query on __db and gets back a cursor that stays open until the finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // An unmatched or null fileId leaves the cursor empty, and the method returns 0. A caller
      // cannot tell that case apart from a row whose stored id is 0.
      if(_cursor.moveToFirst()) {
        // Column 0 is the only column the query selects, so it is read by position instead of by
        // name.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, both on success and when an
      // exception is thrown.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FileData> getAllFileData() {
    // Returns every row with the largest addTime first. Rows with equal addTime come back in no
    // fixed order relative to each other.
    final String _sql = "SELECT * FROM file_data ORDER BY addTime DESC";
    // Zero bind arguments, since this SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, not once per row.
      // getColumnIndexOrThrow throws if the result has no column of that name, so a table missing
      // one of these 27 names fails here instead of returning half-filled objects.
      final int _cursorIndexOfFileCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "fileCategory");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfFileKey = CursorUtil.getColumnIndexOrThrow(_cursor, "file_key");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
      final int _cursorIndexOfItemCount = CursorUtil.getColumnIndexOrThrow(_cursor, "item_count");
      final int _cursorIndexOfSpaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "space_id");
      final int _cursorIndexOfMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "meta_data");
      final int _cursorIndexOfDiffType = CursorUtil.getColumnIndexOrThrow(_cursor, "diff_type");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "addTime");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "suffix");
      final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "webUrl");
      final int _cursorIndexOfLastPushTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPushTime");
      // The list is sized with getCount to avoid regrowth while rows are copied. An empty table
      // gives a list of capacity 0, and the method returns that empty list, never null.
      final List<FileData> _result = new ArrayList<FileData>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once and the
      // loop ends when it moves past the last.
      while(_cursor.moveToNext()) {
        final FileData _item;
        // Each row gets a new FileData, so entities in the returned list never share an instance
        // with each other or with results of earlier calls.
        _item = new FileData();
        final String _tmpFileCategory;
        // getString returns null for SQL NULL, so a string column written as null comes back as
        // null in the entity.
        _tmpFileCategory = _cursor.getString(_cursorIndexOfFileCategory);
        _item.fileCategory = _tmpFileCategory;
        final String _tmpCover;
        _tmpCover = _cursor.getString(_cursorIndexOfCover);
        _item.cover = _tmpCover;
        final String _tmpFile_key;
        _tmpFile_key = _cursor.getString(_cursorIndexOfFileKey);
        _item.file_key = _tmpFile_key;
        final long _tmpFile_size;
        _tmpFile_size = _cursor.getLong(_cursorIndexOfFileSize);
        _item.file_size = _tmpFile_size;
        final int _tmpFile_type;
        _tmpFile_type = _cursor.getInt(_cursorIndexOfFileType);
        _item.file_type = _tmpFile_type;
        final String _tmpContent_type;
        _tmpContent_type = _cursor.getString(_cursorIndexOfContentType);
        _item.content_type = _tmpContent_type;
        final String _tmpCreate_time;
        _tmpCreate_time = _cursor.getString(_cursorIndexOfCreateTime);
        _item.create_time = _tmpCreate_time;
        final String _tmpCreator;
        _tmpCreator = _cursor.getString(_cursorIndexOfCreator);
        _item.creator = _tmpCreator;
        final int _tmpItem_count;
        _tmpItem_count = _cursor.getInt(_cursorIndexOfItemCount);
        _item.item_count = _tmpItem_count;
        final String _tmpSpace_id;
        _tmpSpace_id = _cursor.getString(_cursorIndexOfSpaceId);
        _item.space_id = _tmpSpace_id;
        final String _tmpMeta_data;
        _tmpMeta_data = _cursor.getString(_cursorIndexOfMetaData);
        _item.meta_data = _tmpMeta_data;
        final int _tmpDiff_type;
        _tmpDiff_type = _cursor.getInt(_cursorIndexOfDiffType);
        _item.diff_type = _tmpDiff_type;
        final long _tmpId;
        // id is read as a long into the entity; the delete and update adapters later bind this
        // same value to find the row again.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.id = _tmpId;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.title = _tmpTitle;
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _item.size = _tmpSize;
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.path = _tmpPath;
        final long _tmpAddTime;
        _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
        _item.addTime = _tmpAddTime;
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _item.md5 = _tmpMd5;
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.fileName = _tmpFileName;
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        _item.fileId = _tmpFileId;
        final int _tmpSyncState;
        _tmpSyncState = _cursor.getInt(_cursorIndexOfSyncState);
        _item.syncState = _tmpSyncState;
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.duration = _tmpDuration;
        final String _tmpSuffix;
        _tmpSuffix = _cursor.getString(_cursorIndexOfSuffix);
        _item.suffix = _tmpSuffix;
        final String _tmpFormat;
        _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
        _item.format = _tmpFormat;
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.content = _tmpContent;
        final String _tmpWebUrl;
        _tmpWebUrl = _cursor.getString(_cursorIndexOfWebUrl);
        _item.webUrl = _tmpWebUrl;
        final long _tmpLastPushTime;
        _tmpLastPushTime = _cursor.getLong(_cursorIndexOfLastPushTime);
        _item.lastPushTime = _tmpLastPushTime;
        // The item is added only after all 27 fields are copied. If a read fails partway, the list
        // gets no half-filled entry, and the exception passes on after the finally block cleans
        // up.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getLocalFileData() {
    // Counts rows whose path is set and not empty. Example: paths NULL, '' and '/data/a' give a
    // count of 1, because only the last passes both tests.
    final String _sql = "SELECT COUNT(*) FROM file_data WHERE path is not NULL AND path != ''";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) yields exactly one row even on an empty table, where it is 0, so the query itself
      // never reaches the else branch.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FileData> getFileDataByCategory(String category) {
    // Same row mapping as getAllFileData, limited to one fileCategory and still ordered by addTime
    // from largest to smallest.
    final String _sql = "SELECT * FROM file_data WHERE fileCategory=? ORDER BY addTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null category binds NULL, and fileCategory = NULL never matches. Rows stored with a null
    // category are not returned, and the result is an empty list.
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "fileCategory");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfFileKey = CursorUtil.getColumnIndexOrThrow(_cursor, "file_key");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
      final int _cursorIndexOfItemCount = CursorUtil.getColumnIndexOrThrow(_cursor, "item_count");
      final int _cursorIndexOfSpaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "space_id");
      final int _cursorIndexOfMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "meta_data");
      final int _cursorIndexOfDiffType = CursorUtil.getColumnIndexOrThrow(_cursor, "diff_type");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "addTime");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "suffix");
      final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "webUrl");
      final int _cursorIndexOfLastPushTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPushTime");
      final List<FileData> _result = new ArrayList<FileData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileData _item;
        _item = new FileData();
        final String _tmpFileCategory;
        _tmpFileCategory = _cursor.getString(_cursorIndexOfFileCategory);
        _item.fileCategory = _tmpFileCategory;
        final String _tmpCover;
        _tmpCover = _cursor.getString(_cursorIndexOfCover);
        _item.cover = _tmpCover;
        final String _tmpFile_key;
        _tmpFile_key = _cursor.getString(_cursorIndexOfFileKey);
        _item.file_key = _tmpFile_key;
        final long _tmpFile_size;
        _tmpFile_size = _cursor.getLong(_cursorIndexOfFileSize);
        _item.file_size = _tmpFile_size;
        final int _tmpFile_type;
        _tmpFile_type = _cursor.getInt(_cursorIndexOfFileType);
        _item.file_type = _tmpFile_type;
        final String _tmpContent_type;
        _tmpContent_type = _cursor.getString(_cursorIndexOfContentType);
        _item.content_type = _tmpContent_type;
        final String _tmpCreate_time;
        _tmpCreate_time = _cursor.getString(_cursorIndexOfCreateTime);
        _item.create_time = _tmpCreate_time;
        final String _tmpCreator;
        _tmpCreator = _cursor.getString(_cursorIndexOfCreator);
        _item.creator = _tmpCreator;
        final int _tmpItem_count;
        _tmpItem_count = _cursor.getInt(_cursorIndexOfItemCount);
        _item.item_count = _tmpItem_count;
        final String _tmpSpace_id;
        _tmpSpace_id = _cursor.getString(_cursorIndexOfSpaceId);
        _item.space_id = _tmpSpace_id;
        final String _tmpMeta_data;
        _tmpMeta_data = _cursor.getString(_cursorIndexOfMetaData);
        _item.meta_data = _tmpMeta_data;
        final int _tmpDiff_type;
        _tmpDiff_type = _cursor.getInt(_cursorIndexOfDiffType);
        _item.diff_type = _tmpDiff_type;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.id = _tmpId;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.title = _tmpTitle;
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _item.size = _tmpSize;
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.path = _tmpPath;
        final long _tmpAddTime;
        _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
        _item.addTime = _tmpAddTime;
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _item.md5 = _tmpMd5;
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.fileName = _tmpFileName;
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        _item.fileId = _tmpFileId;
        final int _tmpSyncState;
        _tmpSyncState = _cursor.getInt(_cursorIndexOfSyncState);
        _item.syncState = _tmpSyncState;
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.duration = _tmpDuration;
        final String _tmpSuffix;
        _tmpSuffix = _cursor.getString(_cursorIndexOfSuffix);
        _item.suffix = _tmpSuffix;
        final String _tmpFormat;
        _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
        _item.format = _tmpFormat;
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.content = _tmpContent;
        final String _tmpWebUrl;
        _tmpWebUrl = _cursor.getString(_cursorIndexOfWebUrl);
        _item.webUrl = _tmpWebUrl;
        final long _tmpLastPushTime;
        _tmpLastPushTime = _cursor.getLong(_cursorIndexOfLastPushTime);
        _item.lastPushTime = _tmpLastPushTime;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FileData> getPushFileDataByCategory(String category) {
    // Narrows the category query to rows whose lastPushTime is greater than 0. Example: with
    // lastPushTime values 0, 1200 and NULL in the same category, only the 1200 row is returned. 0
    // fails the comparison, and a comparison with NULL is never true.
    final String _sql = "SELECT * FROM file_data WHERE fileCategory=? AND lastPushTime > 0 ORDER BY addTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "fileCategory");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfFileKey = CursorUtil.getColumnIndexOrThrow(_cursor, "file_key");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
      final int _cursorIndexOfItemCount = CursorUtil.getColumnIndexOrThrow(_cursor, "item_count");
      final int _cursorIndexOfSpaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "space_id");
      final int _cursorIndexOfMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "meta_data");
      final int _cursorIndexOfDiffType = CursorUtil.getColumnIndexOrThrow(_cursor, "diff_type");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "addTime");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "suffix");
      final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "webUrl");
      final int _cursorIndexOfLastPushTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPushTime");
      // SQLite has already applied the lastPushTime filter by the time the cursor is read, so the
      // loop copies every row it sees without skipping any.
      final List<FileData> _result = new ArrayList<FileData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileData _item;
        _item = new FileData();
        final String _tmpFileCategory;
        _tmpFileCategory = _cursor.getString(_cursorIndexOfFileCategory);
        _item.fileCategory = _tmpFileCategory;
        final String _tmpCover;
        _tmpCover = _cursor.getString(_cursorIndexOfCover);
        _item.cover = _tmpCover;
        final String _tmpFile_key;
        _tmpFile_key = _cursor.getString(_cursorIndexOfFileKey);
        _item.file_key = _tmpFile_key;
        final long _tmpFile_size;
        _tmpFile_size = _cursor.getLong(_cursorIndexOfFileSize);
        _item.file_size = _tmpFile_size;
        final int _tmpFile_type;
        _tmpFile_type = _cursor.getInt(_cursorIndexOfFileType);
        _item.file_type = _tmpFile_type;
        final String _tmpContent_type;
        _tmpContent_type = _cursor.getString(_cursorIndexOfContentType);
        _item.content_type = _tmpContent_type;
        final String _tmpCreate_time;
        _tmpCreate_time = _cursor.getString(_cursorIndexOfCreateTime);
        _item.create_time = _tmpCreate_time;
        final String _tmpCreator;
        _tmpCreator = _cursor.getString(_cursorIndexOfCreator);
        _item.creator = _tmpCreator;
        final int _tmpItem_count;
        _tmpItem_count = _cursor.getInt(_cursorIndexOfItemCount);
        _item.item_count = _tmpItem_count;
        final String _tmpSpace_id;
        _tmpSpace_id = _cursor.getString(_cursorIndexOfSpaceId);
        _item.space_id = _tmpSpace_id;
        final String _tmpMeta_data;
        _tmpMeta_data = _cursor.getString(_cursorIndexOfMetaData);
        _item.meta_data = _tmpMeta_data;
        final int _tmpDiff_type;
        _tmpDiff_type = _cursor.getInt(_cursorIndexOfDiffType);
        _item.diff_type = _tmpDiff_type;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.id = _tmpId;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.title = _tmpTitle;
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _item.size = _tmpSize;
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.path = _tmpPath;
        final long _tmpAddTime;
        _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
        _item.addTime = _tmpAddTime;
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _item.md5 = _tmpMd5;
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.fileName = _tmpFileName;
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        _item.fileId = _tmpFileId;
        final int _tmpSyncState;
        _tmpSyncState = _cursor.getInt(_cursorIndexOfSyncState);
        _item.syncState = _tmpSyncState;
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.duration = _tmpDuration;
        final String _tmpSuffix;
        _tmpSuffix = _cursor.getString(_cursorIndexOfSuffix);
        _item.suffix = _tmpSuffix;
        final String _tmpFormat;
        _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
        _item.format = _tmpFormat;
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.content = _tmpContent;
        final String _tmpWebUrl;
        _tmpWebUrl = _cursor.getString(_cursorIndexOfWebUrl);
        _item.webUrl = _tmpWebUrl;
        final long _tmpLastPushTime;
        _tmpLastPushTime = _cursor.getLong(_cursorIndexOfLastPushTime);
        _item.lastPushTime = _tmpLastPushTime;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FileData> getFileDataByCategoryAndSyncState(String category, int syncState) {
    // Two placeholders: fileCategory at index 1 and syncState at index 2, filled in that order
    // below.
    final String _sql = "SELECT * FROM file_data WHERE fileCategory=? AND syncState=? ORDER BY addTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    // The index is set outright, not incremented, and must equal the position of the second ? in
    // the SQL.
    _argIndex = 2;
    // syncState is an int, so there is no null case. The value is widened to long and compared for
    // exact equality.
    _statement.bindLong(_argIndex, syncState);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "fileCategory");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfFileKey = CursorUtil.getColumnIndexOrThrow(_cursor, "file_key");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
      final int _cursorIndexOfItemCount = CursorUtil.getColumnIndexOrThrow(_cursor, "item_count");
      final int _cursorIndexOfSpaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "space_id");
      final int _cursorIndexOfMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "meta_data");
      final int _cursorIndexOfDiffType = CursorUtil.getColumnIndexOrThrow(_cursor, "diff_type");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "addTime");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "suffix");
      final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "webUrl");
      final int _cursorIndexOfLastPushTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPushTime");
      // Each row in the cursor already has the requested category and syncState, so the loop
      // copies rows without checking them again.
      final List<FileData> _result = new ArrayList<FileData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileData _item;
        _item = new FileData();
        final String _tmpFileCategory;
        _tmpFileCategory = _cursor.getString(_cursorIndexOfFileCategory);
        _item.fileCategory = _tmpFileCategory;
        final String _tmpCover;
        _tmpCover = _cursor.getString(_cursorIndexOfCover);
        _item.cover = _tmpCover;
        final String _tmpFile_key;
        _tmpFile_key = _cursor.getString(_cursorIndexOfFileKey);
        _item.file_key = _tmpFile_key;
        final long _tmpFile_size;
        _tmpFile_size = _cursor.getLong(_cursorIndexOfFileSize);
        _item.file_size = _tmpFile_size;
        final int _tmpFile_type;
        _tmpFile_type = _cursor.getInt(_cursorIndexOfFileType);
        _item.file_type = _tmpFile_type;
        final String _tmpContent_type;
        _tmpContent_type = _cursor.getString(_cursorIndexOfContentType);
        _item.content_type = _tmpContent_type;
        final String _tmpCreate_time;
        _tmpCreate_time = _cursor.getString(_cursorIndexOfCreateTime);
        _item.create_time = _tmpCreate_time;
        final String _tmpCreator;
        _tmpCreator = _cursor.getString(_cursorIndexOfCreator);
        _item.creator = _tmpCreator;
        final int _tmpItem_count;
        _tmpItem_count = _cursor.getInt(_cursorIndexOfItemCount);
        _item.item_count = _tmpItem_count;
        final String _tmpSpace_id;
        _tmpSpace_id = _cursor.getString(_cursorIndexOfSpaceId);
        _item.space_id = _tmpSpace_id;
        final String _tmpMeta_data;
        _tmpMeta_data = _cursor.getString(_cursorIndexOfMetaData);
        _item.meta_data = _tmpMeta_data;
        final int _tmpDiff_type;
        _tmpDiff_type = _cursor.getInt(_cursorIndexOfDiffType);
        _item.diff_type = _tmpDiff_type;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.id = _tmpId;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.title = _tmpTitle;
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _item.size = _tmpSize;
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.path = _tmpPath;
        final long _tmpAddTime;
        _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
        _item.addTime = _tmpAddTime;
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _item.md5 = _tmpMd5;
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.fileName = _tmpFileName;
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        _item.fileId = _tmpFileId;
        final int _tmpSyncState;
        _tmpSyncState = _cursor.getInt(_cursorIndexOfSyncState);
        _item.syncState = _tmpSyncState;
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.duration = _tmpDuration;
        final String _tmpSuffix;
        _tmpSuffix = _cursor.getString(_cursorIndexOfSuffix);
        _item.suffix = _tmpSuffix;
        final String _tmpFormat;
        _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
        _item.format = _tmpFormat;
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.content = _tmpContent;
        final String _tmpWebUrl;
        _tmpWebUrl = _cursor.getString(_cursorIndexOfWebUrl);
        _item.webUrl = _tmpWebUrl;
        final long _tmpLastPushTime;
        _tmpLastPushTime = _cursor.getLong(_cursorIndexOfLastPushTime);
        _item.lastPushTime = _tmpLastPushTime;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FileData getFileDataByName(String fileName) {
    // Unlike getFileDataByCategoryAndName, this query has no category filter and no LIMIT. The
    // cursor may hold several rows, but only the first one is read.
    final String _sql = "SELECT * FROM file_data WHERE fileName=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (fileName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "fileCategory");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfFileKey = CursorUtil.getColumnIndexOrThrow(_cursor, "file_key");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
      final int _cursorIndexOfItemCount = CursorUtil.getColumnIndexOrThrow(_cursor, "item_count");
      final int _cursorIndexOfSpaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "space_id");
      final int _cursorIndexOfMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "meta_data");
      final int _cursorIndexOfDiffType = CursorUtil.getColumnIndexOrThrow(_cursor, "diff_type");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "addTime");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "suffix");
      final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "webUrl");
      final int _cursorIndexOfLastPushTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPushTime");
      final FileData _result;
      // moveToFirst is true only when at least one row matched. With several rows of the same
      // name, which one comes first is not fixed, since the query has no ORDER BY.
      if(_cursor.moveToFirst()) {
        _result = new FileData();
        final String _tmpFileCategory;
        _tmpFileCategory = _cursor.getString(_cursorIndexOfFileCategory);
        _result.fileCategory = _tmpFileCategory;
        final String _tmpCover;
        _tmpCover = _cursor.getString(_cursorIndexOfCover);
        _result.cover = _tmpCover;
        final String _tmpFile_key;
        _tmpFile_key = _cursor.getString(_cursorIndexOfFileKey);
        _result.file_key = _tmpFile_key;
        final long _tmpFile_size;
        _tmpFile_size = _cursor.getLong(_cursorIndexOfFileSize);
        _result.file_size = _tmpFile_size;
        final int _tmpFile_type;
        _tmpFile_type = _cursor.getInt(_cursorIndexOfFileType);
        _result.file_type = _tmpFile_type;
        final String _tmpContent_type;
        _tmpContent_type = _cursor.getString(_cursorIndexOfContentType);
        _result.content_type = _tmpContent_type;
        final String _tmpCreate_time;
        _tmpCreate_time = _cursor.getString(_cursorIndexOfCreateTime);
        _result.create_time = _tmpCreate_time;
        final String _tmpCreator;
        _tmpCreator = _cursor.getString(_cursorIndexOfCreator);
        _result.creator = _tmpCreator;
        final int _tmpItem_count;
        _tmpItem_count = _cursor.getInt(_cursorIndexOfItemCount);
        _result.item_count = _tmpItem_count;
        final String _tmpSpace_id;
        _tmpSpace_id = _cursor.getString(_cursorIndexOfSpaceId);
        _result.space_id = _tmpSpace_id;
        final String _tmpMeta_data;
        _tmpMeta_data = _cursor.getString(_cursorIndexOfMetaData);
        _result.meta_data = _tmpMeta_data;
        final int _tmpDiff_type;
        _tmpDiff_type = _cursor.getInt(_cursorIndexOfDiffType);
        _result.diff_type = _tmpDiff_type;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.id = _tmpId;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.title = _tmpTitle;
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _result.size = _tmpSize;
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _result.path = _tmpPath;
        final long _tmpAddTime;
        _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
        _result.addTime = _tmpAddTime;
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _result.md5 = _tmpMd5;
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.fileName = _tmpFileName;
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        _result.fileId = _tmpFileId;
        final int _tmpSyncState;
        _tmpSyncState = _cursor.getInt(_cursorIndexOfSyncState);
        _result.syncState = _tmpSyncState;
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _result.duration = _tmpDuration;
        final String _tmpSuffix;
        _tmpSuffix = _cursor.getString(_cursorIndexOfSuffix);
        _result.suffix = _tmpSuffix;
        final String _tmpFormat;
        _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
        _result.format = _tmpFormat;
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _result.content = _tmpContent;
        final String _tmpWebUrl;
        _tmpWebUrl = _cursor.getString(_cursorIndexOfWebUrl);
        _result.webUrl = _tmpWebUrl;
        final long _tmpLastPushTime;
        _tmpLastPushTime = _cursor.getLong(_cursorIndexOfLastPushTime);
        _result.lastPushTime = _tmpLastPushTime;
      } else {
        // No matching row, which includes any call with a null fileName, gives null; callers must
        // check the result before using it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FileData getFileDataByCategoryAndName(String category, String fileName) {
    // Matches both category and name and stops after one row. A pair that appears several times
    // still returns a single entity, and which one is not defined without ORDER BY.
    final String _sql = "SELECT * FROM file_data WHERE fileCategory=? AND fileName=? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    // The second placeholder takes the name; a null here makes the whole WHERE false even when the
    // category matched.
    _argIndex = 2;
    if (fileName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "fileCategory");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfFileKey = CursorUtil.getColumnIndexOrThrow(_cursor, "file_key");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
      final int _cursorIndexOfItemCount = CursorUtil.getColumnIndexOrThrow(_cursor, "item_count");
      final int _cursorIndexOfSpaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "space_id");
      final int _cursorIndexOfMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "meta_data");
      final int _cursorIndexOfDiffType = CursorUtil.getColumnIndexOrThrow(_cursor, "diff_type");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "addTime");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "suffix");
      final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "webUrl");
      final int _cursorIndexOfLastPushTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPushTime");
      final FileData _result;
      // Without a row the method returns null, not an empty FileData.
      if(_cursor.moveToFirst()) {
        _result = new FileData();
        final String _tmpFileCategory;
        _tmpFileCategory = _cursor.getString(_cursorIndexOfFileCategory);
        _result.fileCategory = _tmpFileCategory;
        final String _tmpCover;
        _tmpCover = _cursor.getString(_cursorIndexOfCover);
        _result.cover = _tmpCover;
        final String _tmpFile_key;
        _tmpFile_key = _cursor.getString(_cursorIndexOfFileKey);
        _result.file_key = _tmpFile_key;
        final long _tmpFile_size;
        _tmpFile_size = _cursor.getLong(_cursorIndexOfFileSize);
        _result.file_size = _tmpFile_size;
        final int _tmpFile_type;
        _tmpFile_type = _cursor.getInt(_cursorIndexOfFileType);
        _result.file_type = _tmpFile_type;
        final String _tmpContent_type;
        _tmpContent_type = _cursor.getString(_cursorIndexOfContentType);
        _result.content_type = _tmpContent_type;
        final String _tmpCreate_time;
        _tmpCreate_time = _cursor.getString(_cursorIndexOfCreateTime);
        _result.create_time = _tmpCreate_time;
        final String _tmpCreator;
        _tmpCreator = _cursor.getString(_cursorIndexOfCreator);
        _result.creator = _tmpCreator;
        final int _tmpItem_count;
        _tmpItem_count = _cursor.getInt(_cursorIndexOfItemCount);
        _result.item_count = _tmpItem_count;
        final String _tmpSpace_id;
        _tmpSpace_id = _cursor.getString(_cursorIndexOfSpaceId);
        _result.space_id = _tmpSpace_id;
        final String _tmpMeta_data;
        _tmpMeta_data = _cursor.getString(_cursorIndexOfMetaData);
        _result.meta_data = _tmpMeta_data;
        final int _tmpDiff_type;
        _tmpDiff_type = _cursor.getInt(_cursorIndexOfDiffType);
        _result.diff_type = _tmpDiff_type;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.id = _tmpId;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.title = _tmpTitle;
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _result.size = _tmpSize;
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _result.path = _tmpPath;
        final long _tmpAddTime;
        _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
        _result.addTime = _tmpAddTime;
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _result.md5 = _tmpMd5;
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.fileName = _tmpFileName;
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        _result.fileId = _tmpFileId;
        final int _tmpSyncState;
        _tmpSyncState = _cursor.getInt(_cursorIndexOfSyncState);
        _result.syncState = _tmpSyncState;
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _result.duration = _tmpDuration;
        final String _tmpSuffix;
        _tmpSuffix = _cursor.getString(_cursorIndexOfSuffix);
        _result.suffix = _tmpSuffix;
        final String _tmpFormat;
        _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
        _result.format = _tmpFormat;
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _result.content = _tmpContent;
        final String _tmpWebUrl;
        _tmpWebUrl = _cursor.getString(_cursorIndexOfWebUrl);
        _result.webUrl = _tmpWebUrl;
        final long _tmpLastPushTime;
        _tmpLastPushTime = _cursor.getLong(_cursorIndexOfLastPushTime);
        _result.lastPushTime = _tmpLastPushTime;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FileData getFileDataByFileId(String fileId) {
    // Single-row lookup by fileId that returns every column, whereas getFileDataId reads only the
    // id.
    final String _sql = "SELECT * FROM file_data WHERE fileId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (fileId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "fileCategory");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfFileKey = CursorUtil.getColumnIndexOrThrow(_cursor, "file_key");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
      final int _cursorIndexOfItemCount = CursorUtil.getColumnIndexOrThrow(_cursor, "item_count");
      final int _cursorIndexOfSpaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "space_id");
      final int _cursorIndexOfMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "meta_data");
      final int _cursorIndexOfDiffType = CursorUtil.getColumnIndexOrThrow(_cursor, "diff_type");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "addTime");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "suffix");
      final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "webUrl");
      final int _cursorIndexOfLastPushTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPushTime");
      final FileData _result;
      // Only the first row is mapped; any further rows with the same fileId stay unread in the
      // cursor.
      if(_cursor.moveToFirst()) {
        _result = new FileData();
        final String _tmpFileCategory;
        _tmpFileCategory = _cursor.getString(_cursorIndexOfFileCategory);
        _result.fileCategory = _tmpFileCategory;
        final String _tmpCover;
        _tmpCover = _cursor.getString(_cursorIndexOfCover);
        _result.cover = _tmpCover;
        final String _tmpFile_key;
        _tmpFile_key = _cursor.getString(_cursorIndexOfFileKey);
        _result.file_key = _tmpFile_key;
        final long _tmpFile_size;
        _tmpFile_size = _cursor.getLong(_cursorIndexOfFileSize);
        _result.file_size = _tmpFile_size;
        final int _tmpFile_type;
        _tmpFile_type = _cursor.getInt(_cursorIndexOfFileType);
        _result.file_type = _tmpFile_type;
        final String _tmpContent_type;
        _tmpContent_type = _cursor.getString(_cursorIndexOfContentType);
        _result.content_type = _tmpContent_type;
        final String _tmpCreate_time;
        _tmpCreate_time = _cursor.getString(_cursorIndexOfCreateTime);
        _result.create_time = _tmpCreate_time;
        final String _tmpCreator;
        _tmpCreator = _cursor.getString(_cursorIndexOfCreator);
        _result.creator = _tmpCreator;
        final int _tmpItem_count;
        _tmpItem_count = _cursor.getInt(_cursorIndexOfItemCount);
        _result.item_count = _tmpItem_count;
        final String _tmpSpace_id;
        _tmpSpace_id = _cursor.getString(_cursorIndexOfSpaceId);
        _result.space_id = _tmpSpace_id;
        final String _tmpMeta_data;
        _tmpMeta_data = _cursor.getString(_cursorIndexOfMetaData);
        _result.meta_data = _tmpMeta_data;
        final int _tmpDiff_type;
        _tmpDiff_type = _cursor.getInt(_cursorIndexOfDiffType);
        _result.diff_type = _tmpDiff_type;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.id = _tmpId;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.title = _tmpTitle;
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _result.size = _tmpSize;
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _result.path = _tmpPath;
        final long _tmpAddTime;
        _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
        _result.addTime = _tmpAddTime;
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _result.md5 = _tmpMd5;
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.fileName = _tmpFileName;
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        _result.fileId = _tmpFileId;
        final int _tmpSyncState;
        _tmpSyncState = _cursor.getInt(_cursorIndexOfSyncState);
        _result.syncState = _tmpSyncState;
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _result.duration = _tmpDuration;
        final String _tmpSuffix;
        _tmpSuffix = _cursor.getString(_cursorIndexOfSuffix);
        _result.suffix = _tmpSuffix;
        final String _tmpFormat;
        _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
        _result.format = _tmpFormat;
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _result.content = _tmpContent;
        final String _tmpWebUrl;
        _tmpWebUrl = _cursor.getString(_cursorIndexOfWebUrl);
        _result.webUrl = _tmpWebUrl;
        final long _tmpLastPushTime;
        _tmpLastPushTime = _cursor.getLong(_cursorIndexOfLastPushTime);
        _result.lastPushTime = _tmpLastPushTime;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FileData getFileDataByPath(String path) {
    // A null path binds NULL, and path = NULL is never true, so rows with no path cannot be found
    // here. getLocalFileData likewise leaves those NULL rows out of its count.
    final String _sql = "SELECT * FROM file_data WHERE path=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "fileCategory");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfFileKey = CursorUtil.getColumnIndexOrThrow(_cursor, "file_key");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
      final int _cursorIndexOfItemCount = CursorUtil.getColumnIndexOrThrow(_cursor, "item_count");
      final int _cursorIndexOfSpaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "space_id");
      final int _cursorIndexOfMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "meta_data");
      final int _cursorIndexOfDiffType = CursorUtil.getColumnIndexOrThrow(_cursor, "diff_type");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "addTime");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "suffix");
      final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "webUrl");
      final int _cursorIndexOfLastPushTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPushTime");
      final FileData _result;
      // An empty result yields null; a match copies all 27 columns the same way as the other
      // single-row readers.
      if(_cursor.moveToFirst()) {
        _result = new FileData();
        final String _tmpFileCategory;
        _tmpFileCategory = _cursor.getString(_cursorIndexOfFileCategory);
        _result.fileCategory = _tmpFileCategory;
        final String _tmpCover;
        _tmpCover = _cursor.getString(_cursorIndexOfCover);
        _result.cover = _tmpCover;
        final String _tmpFile_key;
        _tmpFile_key = _cursor.getString(_cursorIndexOfFileKey);
        _result.file_key = _tmpFile_key;
        final long _tmpFile_size;
        _tmpFile_size = _cursor.getLong(_cursorIndexOfFileSize);
        _result.file_size = _tmpFile_size;
        final int _tmpFile_type;
        _tmpFile_type = _cursor.getInt(_cursorIndexOfFileType);
        _result.file_type = _tmpFile_type;
        final String _tmpContent_type;
        _tmpContent_type = _cursor.getString(_cursorIndexOfContentType);
        _result.content_type = _tmpContent_type;
        final String _tmpCreate_time;
        _tmpCreate_time = _cursor.getString(_cursorIndexOfCreateTime);
        _result.create_time = _tmpCreate_time;
        final String _tmpCreator;
        _tmpCreator = _cursor.getString(_cursorIndexOfCreator);
        _result.creator = _tmpCreator;
        final int _tmpItem_count;
        _tmpItem_count = _cursor.getInt(_cursorIndexOfItemCount);
        _result.item_count = _tmpItem_count;
        final String _tmpSpace_id;
        _tmpSpace_id = _cursor.getString(_cursorIndexOfSpaceId);
        _result.space_id = _tmpSpace_id;
        final String _tmpMeta_data;
        _tmpMeta_data = _cursor.getString(_cursorIndexOfMetaData);
        _result.meta_data = _tmpMeta_data;
        final int _tmpDiff_type;
        _tmpDiff_type = _cursor.getInt(_cursorIndexOfDiffType);
        _result.diff_type = _tmpDiff_type;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.id = _tmpId;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.title = _tmpTitle;
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _result.size = _tmpSize;
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _result.path = _tmpPath;
        final long _tmpAddTime;
        _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
        _result.addTime = _tmpAddTime;
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _result.md5 = _tmpMd5;
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.fileName = _tmpFileName;
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        _result.fileId = _tmpFileId;
        final int _tmpSyncState;
        _tmpSyncState = _cursor.getInt(_cursorIndexOfSyncState);
        _result.syncState = _tmpSyncState;
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _result.duration = _tmpDuration;
        final String _tmpSuffix;
        _tmpSuffix = _cursor.getString(_cursorIndexOfSuffix);
        _result.suffix = _tmpSuffix;
        final String _tmpFormat;
        _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
        _result.format = _tmpFormat;
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _result.content = _tmpContent;
        final String _tmpWebUrl;
        _tmpWebUrl = _cursor.getString(_cursorIndexOfWebUrl);
        _result.webUrl = _tmpWebUrl;
        final long _tmpLastPushTime;
        _tmpLastPushTime = _cursor.getLong(_cursorIndexOfLastPushTime);
        _result.lastPushTime = _tmpLastPushTime;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getSameFileCount(String category, String fileName) {
    // Counts rows with the given category and name. Example: two rows (Music, a.mp3) and one
    // (Video, a.mp3) give 2 for Music and a.mp3, and 0 for Photo and a.mp3.
    final String _sql = "SELECT COUNT(*) FROM file_data WHERE fileCategory=? AND fileName=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    _argIndex = 2;
    if (fileName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) returns one row even when nothing matches, so the result is the counted number, 0
      // included; a null argument also gives 0.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FileData> getFileDataByCategoryAndMultiState(String category, int syncState,
      int otherSyncState) {
    // The parentheses keep the OR inside the category test. Without them AND would bind first, the
    // query would read (category AND state) OR otherState, and it would return rows from other
    // categories.
    final String _sql = "SELECT * FROM file_data WHERE fileCategory=? AND (syncState=? OR syncState =?) ORDER BY addTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    _argIndex = 2;
    // Example: syncState 1 and otherSyncState 3 return the category's rows whose state is 1 or 3.
    // Passing the same value twice behaves like getFileDataByCategoryAndSyncState.
    _statement.bindLong(_argIndex, syncState);
    _argIndex = 3;
    _statement.bindLong(_argIndex, otherSyncState);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "fileCategory");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfFileKey = CursorUtil.getColumnIndexOrThrow(_cursor, "file_key");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
      final int _cursorIndexOfItemCount = CursorUtil.getColumnIndexOrThrow(_cursor, "item_count");
      final int _cursorIndexOfSpaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "space_id");
      final int _cursorIndexOfMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "meta_data");
      final int _cursorIndexOfDiffType = CursorUtil.getColumnIndexOrThrow(_cursor, "diff_type");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "addTime");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "suffix");
      final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "webUrl");
      final int _cursorIndexOfLastPushTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPushTime");
      // Rows of both states are mixed together by addTime order, not grouped by state.
      final List<FileData> _result = new ArrayList<FileData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileData _item;
        _item = new FileData();
        final String _tmpFileCategory;
        _tmpFileCategory = _cursor.getString(_cursorIndexOfFileCategory);
        _item.fileCategory = _tmpFileCategory;
        final String _tmpCover;
        _tmpCover = _cursor.getString(_cursorIndexOfCover);
        _item.cover = _tmpCover;
        final String _tmpFile_key;
        _tmpFile_key = _cursor.getString(_cursorIndexOfFileKey);
        _item.file_key = _tmpFile_key;
        final long _tmpFile_size;
        _tmpFile_size = _cursor.getLong(_cursorIndexOfFileSize);
        _item.file_size = _tmpFile_size;
        final int _tmpFile_type;
        _tmpFile_type = _cursor.getInt(_cursorIndexOfFileType);
        _item.file_type = _tmpFile_type;
        final String _tmpContent_type;
        _tmpContent_type = _cursor.getString(_cursorIndexOfContentType);
        _item.content_type = _tmpContent_type;
        final String _tmpCreate_time;
        _tmpCreate_time = _cursor.getString(_cursorIndexOfCreateTime);
        _item.create_time = _tmpCreate_time;
        final String _tmpCreator;
        _tmpCreator = _cursor.getString(_cursorIndexOfCreator);
        _item.creator = _tmpCreator;
        final int _tmpItem_count;
        _tmpItem_count = _cursor.getInt(_cursorIndexOfItemCount);
        _item.item_count = _tmpItem_count;
        final String _tmpSpace_id;
        _tmpSpace_id = _cursor.getString(_cursorIndexOfSpaceId);
        _item.space_id = _tmpSpace_id;
        final String _tmpMeta_data;
        _tmpMeta_data = _cursor.getString(_cursorIndexOfMetaData);
        _item.meta_data = _tmpMeta_data;
        final int _tmpDiff_type;
        _tmpDiff_type = _cursor.getInt(_cursorIndexOfDiffType);
        _item.diff_type = _tmpDiff_type;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.id = _tmpId;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.title = _tmpTitle;
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _item.size = _tmpSize;
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.path = _tmpPath;
        final long _tmpAddTime;
        _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
        _item.addTime = _tmpAddTime;
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _item.md5 = _tmpMd5;
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.fileName = _tmpFileName;
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        _item.fileId = _tmpFileId;
        final int _tmpSyncState;
        _tmpSyncState = _cursor.getInt(_cursorIndexOfSyncState);
        _item.syncState = _tmpSyncState;
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.duration = _tmpDuration;
        final String _tmpSuffix;
        _tmpSuffix = _cursor.getString(_cursorIndexOfSuffix);
        _item.suffix = _tmpSuffix;
        final String _tmpFormat;
        _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
        _item.format = _tmpFormat;
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.content = _tmpContent;
        final String _tmpWebUrl;
        _tmpWebUrl = _cursor.getString(_cursorIndexOfWebUrl);
        _item.webUrl = _tmpWebUrl;
        final long _tmpLastPushTime;
        _tmpLastPushTime = _cursor.getLong(_cursorIndexOfLastPushTime);
        _item.lastPushTime = _tmpLastPushTime;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FileData> getAllFileDataByState(int syncState) {
    // Filters on syncState across all categories; the double space in the SQL has no effect on the
    // query.
    final String _sql = "SELECT * FROM file_data WHERE syncState=?  ORDER BY addTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The only placeholder, bound as a long from the int argument.
    _statement.bindLong(_argIndex, syncState);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "fileCategory");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfFileKey = CursorUtil.getColumnIndexOrThrow(_cursor, "file_key");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
      final int _cursorIndexOfItemCount = CursorUtil.getColumnIndexOrThrow(_cursor, "item_count");
      final int _cursorIndexOfSpaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "space_id");
      final int _cursorIndexOfMetaData = CursorUtil.getColumnIndexOrThrow(_cursor, "meta_data");
      final int _cursorIndexOfDiffType = CursorUtil.getColumnIndexOrThrow(_cursor, "diff_type");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfAddTime = CursorUtil.getColumnIndexOrThrow(_cursor, "addTime");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "suffix");
      final int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfWebUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "webUrl");
      final int _cursorIndexOfLastPushTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPushTime");
      final List<FileData> _result = new ArrayList<FileData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileData _item;
        _item = new FileData();
        final String _tmpFileCategory;
        _tmpFileCategory = _cursor.getString(_cursorIndexOfFileCategory);
        _item.fileCategory = _tmpFileCategory;
        final String _tmpCover;
        _tmpCover = _cursor.getString(_cursorIndexOfCover);
        _item.cover = _tmpCover;
        final String _tmpFile_key;
        _tmpFile_key = _cursor.getString(_cursorIndexOfFileKey);
        _item.file_key = _tmpFile_key;
        final long _tmpFile_size;
        _tmpFile_size = _cursor.getLong(_cursorIndexOfFileSize);
        _item.file_size = _tmpFile_size;
        final int _tmpFile_type;
        _tmpFile_type = _cursor.getInt(_cursorIndexOfFileType);
        _item.file_type = _tmpFile_type;
        final String _tmpContent_type;
        _tmpContent_type = _cursor.getString(_cursorIndexOfContentType);
        _item.content_type = _tmpContent_type;
        final String _tmpCreate_time;
        _tmpCreate_time = _cursor.getString(_cursorIndexOfCreateTime);
        _item.create_time = _tmpCreate_time;
        final String _tmpCreator;
        _tmpCreator = _cursor.getString(_cursorIndexOfCreator);
        _item.creator = _tmpCreator;
        final int _tmpItem_count;
        _tmpItem_count = _cursor.getInt(_cursorIndexOfItemCount);
        _item.item_count = _tmpItem_count;
        final String _tmpSpace_id;
        _tmpSpace_id = _cursor.getString(_cursorIndexOfSpaceId);
        _item.space_id = _tmpSpace_id;
        final String _tmpMeta_data;
        _tmpMeta_data = _cursor.getString(_cursorIndexOfMetaData);
        _item.meta_data = _tmpMeta_data;
        final int _tmpDiff_type;
        _tmpDiff_type = _cursor.getInt(_cursorIndexOfDiffType);
        _item.diff_type = _tmpDiff_type;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.id = _tmpId;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.title = _tmpTitle;
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _item.size = _tmpSize;
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.path = _tmpPath;
        final long _tmpAddTime;
        _tmpAddTime = _cursor.getLong(_cursorIndexOfAddTime);
        _item.addTime = _tmpAddTime;
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _item.md5 = _tmpMd5;
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.fileName = _tmpFileName;
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        _item.fileId = _tmpFileId;
        final int _tmpSyncState;
        _tmpSyncState = _cursor.getInt(_cursorIndexOfSyncState);
        _item.syncState = _tmpSyncState;
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.duration = _tmpDuration;
        final String _tmpSuffix;
        _tmpSuffix = _cursor.getString(_cursorIndexOfSuffix);
        _item.suffix = _tmpSuffix;
        final String _tmpFormat;
        _tmpFormat = _cursor.getString(_cursorIndexOfFormat);
        _item.format = _tmpFormat;
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.content = _tmpContent;
        final String _tmpWebUrl;
        _tmpWebUrl = _cursor.getString(_cursorIndexOfWebUrl);
        _item.webUrl = _tmpWebUrl;
        final long _tmpLastPushTime;
        _tmpLastPushTime = _cursor.getLong(_cursorIndexOfLastPushTime);
        _item.lastPushTime = _tmpLastPushTime;
        _result.add(_item);
      }
      // Empty when no row holds the state. Otherwise the list runs from the largest addTime down,
      // like the other list readers.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
