/*
 * Stores and reads transfer records in the SQLite table transmit_records through Room, mapping
 * each TransmitRecordItem field to one column and back. Writes use three entity adapters and three
 * shared DELETE statements, all built once in the constructor, and each write runs in its own
 * transaction that commits only if the statement finishes without throwing. Reads take a pooled
 * RoomSQLiteQuery, bind arguments by position, walk the cursor to build fresh items, and close the
 * cursor and release the query in a finally block. Booleans are stored as 0 or 1 and read back as
 * true for any nonzero value. Single deletes and updates find rows by guid, and the per-peer
 * queries and deletes find them by peer_name.
 */
package com.ixvivik.flashpaint.transmit;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method blocks the calling thread until its SQL has run; none of them starts work on
 * another thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TransmitRecordItemDao_Impl implements TransmitRecordItemDao {
  // The database that every method opens transactions and runs queries on; all adapters and
  // statements below are bound to it.
  private final RoomDatabase __db;

  // Insert adapter shared by insert and insertAll; its statement binds sixteen values in the
  // column order of its INSERT text.
  private final EntityInsertionAdapter<TransmitRecordItem> __insertionAdapterOfTransmitRecordItem;

  // Deletion adapter keyed on guid alone, so no other field of the passed item affects which row
  // is removed.
  private final EntityDeletionOrUpdateAdapter<TransmitRecordItem> __deletionAdapterOfTransmitRecordItem;

  // Update adapter that rewrites all sixteen columns of the row whose guid equals the item's guid.
  private final EntityDeletionOrUpdateAdapter<TransmitRecordItem> __updateAdapterOfTransmitRecordItem;

  // Each shared statement holds one compiled DELETE; acquire hands it out, and release must follow
  // so that later calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByGUID;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPeerName;

  public TransmitRecordItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTransmitRecordItem = new EntityInsertionAdapter<TransmitRecordItem>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a row that breaks a table constraint makes the statement throw instead of
        // replacing or skipping the row, and the caller's transaction then rolls back.
        return "INSERT OR ABORT INTO `transmit_records` (`guid`,`as_receiver`,`create_datetime`,`file_desc`,`file_name`,`file_size`,`file_url`,`remote_file_url`,`modified_datetime`,`peer_name`,`avatar`,`result`,`send_type`,`status`,`transfering`,`isSelected`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TransmitRecordItem value) {
        // Reference fields are checked and bound with bindNull when null, while primitive fields
        // such as createDateTime are bound directly and so can never be NULL in the row.
        if (value.guid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.guid);
        }
        final int _tmp;
        // asReceiver is stored as an integer, true as 1 and false as 0, and the queries below
        // compare as_receiver against those two values.
        _tmp = value.asReceiver ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.createDateTime);
        if (value.fileDesc == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.fileDesc);
        }
        if (value.fileName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.fileName);
        }
        stmt.bindLong(6, value.fileSize);
        if (value.fileUrl == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.fileUrl);
        }
        if (value.remoteFileUrl == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.remoteFileUrl);
        }
        stmt.bindLong(9, value.modifiedDateTime);
        if (value.peerName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.peerName);
        }
        if (value.avatar == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.avatar);
        }
        // result, sendType and status are ints widened to long with no mapping, so the stored
        // number is the field value as it is.
        stmt.bindLong(12, value.result);
        stmt.bindLong(13, value.sendType);
        stmt.bindLong(14, value.status);
        final int _tmp_1;
        _tmp_1 = value.transfering ? 1 : 0;
        stmt.bindLong(15, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isSelected ? 1 : 0;
        stmt.bindLong(16, _tmp_2);
      }
    };
    this.__deletionAdapterOfTransmitRecordItem = new EntityDeletionOrUpdateAdapter<TransmitRecordItem>(__db) {
      @Override
      public String createQuery() {
        // Only guid is bound; a null guid gives guid = NULL, which SQL never treats as true, so no
        // row is deleted.
        return "DELETE FROM `transmit_records` WHERE `guid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TransmitRecordItem value) {
        if (value.guid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.guid);
        }
      }
    };
    this.__updateAdapterOfTransmitRecordItem = new EntityDeletionOrUpdateAdapter<TransmitRecordItem>(__db) {
      @Override
      public String createQuery() {
        // guid appears both in SET and in WHERE, bound from the same field, so an update can only
        // rewrite the row already holding this guid and cannot move a record to another key.
        return "UPDATE OR ABORT `transmit_records` SET `guid` = ?,`as_receiver` = ?,`create_datetime` = ?,`file_desc` = ?,`file_name` = ?,`file_size` = ?,`file_url` = ?,`remote_file_url` = ?,`modified_datetime` = ?,`peer_name` = ?,`avatar` = ?,`result` = ?,`send_type` = ?,`status` = ?,`transfering` = ?,`isSelected` = ? WHERE `guid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TransmitRecordItem value) {
        if (value.guid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.guid);
        }
        final int _tmp;
        _tmp = value.asReceiver ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.createDateTime);
        if (value.fileDesc == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.fileDesc);
        }
        if (value.fileName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.fileName);
        }
        stmt.bindLong(6, value.fileSize);
        if (value.fileUrl == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.fileUrl);
        }
        if (value.remoteFileUrl == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.remoteFileUrl);
        }
        stmt.bindLong(9, value.modifiedDateTime);
        if (value.peerName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.peerName);
        }
        if (value.avatar == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.avatar);
        }
        stmt.bindLong(12, value.result);
        stmt.bindLong(13, value.sendType);
        stmt.bindLong(14, value.status);
        final int _tmp_1;
        _tmp_1 = value.transfering ? 1 : 0;
        stmt.bindLong(15, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isSelected ? 1 : 0;
        stmt.bindLong(16, _tmp_2);
        // Position 17 is the WHERE key; if no row has this guid, the update changes nothing and
        // raises no error.
        if (value.guid == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.guid);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so this removes every row of the table.
        final String _query = "DELETE FROM transmit_records";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByGUID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // In SQLite, == means the same as =, so this matches rows whose guid equals the bound
        // value exactly.
        final String _query = "DELETE FROM transmit_records WHERE guid == ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByPeerName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A null argument bound here matches no row, including rows whose peer_name is NULL, since
        // NULL == NULL is not true in SQL.
        final String _query = "DELETE FROM transmit_records WHERE peer_name == ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(TransmitRecordItem item) {
    // Room's guard against calling this blocking method inside a suspending transaction; it runs
    // before a transaction is opened, so a failed check leaves nothing to roll back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // setTransactionSuccessful is reached only if the insert did not throw, and endTransaction
      // in the finally block then commits, or rolls back when that flag was never set.
      __insertionAdapterOfTransmitRecordItem.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(TransmitRecordItem... items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items share one transaction, so if the third of five breaks a constraint, the first
      // two are rolled back too and none are stored; with no items, an empty transaction commits.
      __insertionAdapterOfTransmitRecordItem.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(TransmitRecordItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows removed, and this method drops it, so deleting an item
      // whose guid is absent passes silently.
      __deletionAdapterOfTransmitRecordItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(TransmitRecordItem... items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the guid DELETE once per item inside this single transaction, so
      // either the whole batch commits or none of it does.
      __deletionAdapterOfTransmitRecordItem.handleMultiple(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(List<TransmitRecordItem> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same as the array form; each delete stands alone, so the order of the list does not change
      // the outcome.
      __deletionAdapterOfTransmitRecordItem.handleMultiple(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(TransmitRecordItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of updated rows is dropped, so a caller cannot tell from this method whether the
      // guid existed.
      __updateAdapterOfTransmitRecordItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction opens and released only after it ends, so
    // no other caller reuses it while it runs.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed, which is not passed back to the
      // caller.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteByGUID(String guid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByGUID.acquire();
    // The argument is bound before the transaction starts; a null guid binds NULL, which matches
    // no row, so nothing is deleted.
    int _argIndex = 1;
    if (guid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, guid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction so the statement returns to the shared pool only once
      // its work has committed or rolled back.
      __preparedStmtOfDeleteByGUID.release(_stmt);
    }
  }

  @Override
  public void deleteByPeerName(String peerName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPeerName.acquire();
    int _argIndex = 1;
    // A null peerName binds NULL and deletes nothing, even rows whose peer_name is itself NULL.
    if (peerName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, peerName);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByPeerName.release(_stmt);
    }
  }

  @Override
  public List<TransmitRecordItem> queryByPeerName(String peerName, int offset, int limit) {
    // Rows come back newest first by create_datetime, and the placeholders run peer name, limit,
    // offset, which is not the order of the Java parameters; for example offset 20 and limit 10
    // skip the twenty newest records and return the next ten.
    final String _sql = "SELECT * FROM transmit_records WHERE peer_name == ? ORDER BY create_datetime DESC limit ? offset ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (peerName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, peerName);
    }
    _argIndex = 2;
    // In SQLite a negative LIMIT sets no upper bound, so a limit of -1 returns every row after the
    // offset.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 3;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    // Passing false and null means the cursor is not first copied into memory and no cancellation
    // signal is attached.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop, and getColumnIndexOrThrow
      // throws if a column is missing, so a renamed column shows up as an exception here rather
      // than as wrong data.
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfAsReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "as_receiver");
      final int _cursorIndexOfCreateDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_datetime");
      final int _cursorIndexOfFileDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "file_desc");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
      final int _cursorIndexOfRemoteFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_file_url");
      final int _cursorIndexOfModifiedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_datetime");
      final int _cursorIndexOfPeerName = CursorUtil.getColumnIndexOrThrow(_cursor, "peer_name");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      final int _cursorIndexOfSendType = CursorUtil.getColumnIndexOrThrow(_cursor, "send_type");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTransfering = CursorUtil.getColumnIndexOrThrow(_cursor, "transfering");
      final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
      // The list is sized to the row count up front, so it never grows while being filled.
      final List<TransmitRecordItem> _result = new ArrayList<TransmitRecordItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TransmitRecordItem _item;
        _item = new TransmitRecordItem();
        // getString yields null for a NULL column, so nullable text fields come back as null
        // rather than as empty strings.
        _item.guid = _cursor.getString(_cursorIndexOfGuid);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAsReceiver);
        // Any nonzero stored value reads as true, so values other than 0 and 1 still map to a
        // boolean.
        _item.asReceiver = _tmp != 0;
        _item.createDateTime = _cursor.getLong(_cursorIndexOfCreateDateTime);
        _item.fileDesc = _cursor.getString(_cursorIndexOfFileDesc);
        _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        _item.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.fileUrl = _cursor.getString(_cursorIndexOfFileUrl);
        _item.remoteFileUrl = _cursor.getString(_cursorIndexOfRemoteFileUrl);
        _item.modifiedDateTime = _cursor.getLong(_cursorIndexOfModifiedDateTime);
        _item.peerName = _cursor.getString(_cursorIndexOfPeerName);
        _item.avatar = _cursor.getString(_cursorIndexOfAvatar);
        _item.result = _cursor.getInt(_cursorIndexOfResult);
        _item.sendType = _cursor.getInt(_cursorIndexOfSendType);
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfTransfering);
        _item.transfering = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSelected);
        _item.isSelected = _tmp_2 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query returns to the pool, and both steps run even if
      // reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public TransmitRecordItem queryByGUID(String guid) {
    // A null guid binds NULL, matches nothing and makes the method return null.
    final String _sql = "SELECT * FROM transmit_records WHERE guid == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (guid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, guid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfAsReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "as_receiver");
      final int _cursorIndexOfCreateDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_datetime");
      final int _cursorIndexOfFileDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "file_desc");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
      final int _cursorIndexOfRemoteFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_file_url");
      final int _cursorIndexOfModifiedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_datetime");
      final int _cursorIndexOfPeerName = CursorUtil.getColumnIndexOrThrow(_cursor, "peer_name");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      final int _cursorIndexOfSendType = CursorUtil.getColumnIndexOrThrow(_cursor, "send_type");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTransfering = CursorUtil.getColumnIndexOrThrow(_cursor, "transfering");
      final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
      final TransmitRecordItem _result;
      // Only the first matching row is read; when no row matches, the method returns null, so
      // callers must check for it.
      if(_cursor.moveToFirst()) {
        _result = new TransmitRecordItem();
        _result.guid = _cursor.getString(_cursorIndexOfGuid);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAsReceiver);
        _result.asReceiver = _tmp != 0;
        _result.createDateTime = _cursor.getLong(_cursorIndexOfCreateDateTime);
        _result.fileDesc = _cursor.getString(_cursorIndexOfFileDesc);
        _result.fileName = _cursor.getString(_cursorIndexOfFileName);
        _result.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _result.fileUrl = _cursor.getString(_cursorIndexOfFileUrl);
        _result.remoteFileUrl = _cursor.getString(_cursorIndexOfRemoteFileUrl);
        _result.modifiedDateTime = _cursor.getLong(_cursorIndexOfModifiedDateTime);
        _result.peerName = _cursor.getString(_cursorIndexOfPeerName);
        _result.avatar = _cursor.getString(_cursorIndexOfAvatar);
        _result.result = _cursor.getInt(_cursorIndexOfResult);
        _result.sendType = _cursor.getInt(_cursorIndexOfSendType);
        _result.status = _cursor.getInt(_cursorIndexOfStatus);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfTransfering);
        _result.transfering = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSelected);
        _result.isSelected = _tmp_2 != 0;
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
  public List<TransmitRecordItem> getAllGroupByPeerName() {
    // With a MAX aggregate, SQLite fills the bare columns from the row holding the largest
    // create_datetime in each group, so each item is the newest record of its peer; for example a
    // peer with rows created at 100 and 250 yields the row at 250. Rows with NULL peer_name form
    // one group, and the groups are ordered newest first.
    final String _sql = "SELECT *, MAX(create_datetime) FROM transmit_records GROUP BY peer_name ORDER BY create_datetime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The extra MAX(create_datetime) column carries its own expression name, so the
      // create_datetime lookup still finds the table column, and the extra value is never read.
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfAsReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "as_receiver");
      final int _cursorIndexOfCreateDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_datetime");
      final int _cursorIndexOfFileDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "file_desc");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
      final int _cursorIndexOfRemoteFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_file_url");
      final int _cursorIndexOfModifiedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_datetime");
      final int _cursorIndexOfPeerName = CursorUtil.getColumnIndexOrThrow(_cursor, "peer_name");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      final int _cursorIndexOfSendType = CursorUtil.getColumnIndexOrThrow(_cursor, "send_type");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTransfering = CursorUtil.getColumnIndexOrThrow(_cursor, "transfering");
      final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
      final List<TransmitRecordItem> _result = new ArrayList<TransmitRecordItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TransmitRecordItem _item;
        _item = new TransmitRecordItem();
        _item.guid = _cursor.getString(_cursorIndexOfGuid);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAsReceiver);
        _item.asReceiver = _tmp != 0;
        _item.createDateTime = _cursor.getLong(_cursorIndexOfCreateDateTime);
        _item.fileDesc = _cursor.getString(_cursorIndexOfFileDesc);
        _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        _item.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.fileUrl = _cursor.getString(_cursorIndexOfFileUrl);
        _item.remoteFileUrl = _cursor.getString(_cursorIndexOfRemoteFileUrl);
        _item.modifiedDateTime = _cursor.getLong(_cursorIndexOfModifiedDateTime);
        _item.peerName = _cursor.getString(_cursorIndexOfPeerName);
        _item.avatar = _cursor.getString(_cursorIndexOfAvatar);
        _item.result = _cursor.getInt(_cursorIndexOfResult);
        _item.sendType = _cursor.getInt(_cursorIndexOfSendType);
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfTransfering);
        _item.transfering = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSelected);
        _item.isSelected = _tmp_2 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Integer queryItemCountForPeerName(String peerName) {
    // COUNT(*) always yields exactly one row, so a peer with no records, or a null peerName, gives
    // 0.
    final String _sql = "SELECT COUNT(*) FROM transmit_records WHERE peer_name == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (peerName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, peerName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      if (_cursor.moveToFirst()) {
        final Integer _tmp_1;
        if (_cursor.isNull(0)) {
          _tmp_1 = null;
        } else {
          // Column 0 is the single value of COUNT(*).
          _tmp_1 = _cursor.getInt(0);
        }
        _result = _tmp_1;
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
  public List<TransmitRecordItem> getAllGroupByPeerNameAndReceived(boolean asReceiver) {
    // WHERE filters before GROUP BY, so each peer's newest record is picked only from rows in the
    // chosen direction; for example a peer with a received record at 300 and a sent one at 400
    // yields the record at 300 when asReceiver is true.
    final String _sql = "SELECT *, MAX(create_datetime) FROM transmit_records WHERE as_receiver == ? GROUP BY peer_name ORDER BY create_datetime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    // true binds 1 and false binds 0, matching how as_receiver is written by the insert and update
    // adapters.
    _tmp = asReceiver ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfAsReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "as_receiver");
      final int _cursorIndexOfCreateDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_datetime");
      final int _cursorIndexOfFileDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "file_desc");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
      final int _cursorIndexOfRemoteFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_file_url");
      final int _cursorIndexOfModifiedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_datetime");
      final int _cursorIndexOfPeerName = CursorUtil.getColumnIndexOrThrow(_cursor, "peer_name");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      final int _cursorIndexOfSendType = CursorUtil.getColumnIndexOrThrow(_cursor, "send_type");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTransfering = CursorUtil.getColumnIndexOrThrow(_cursor, "transfering");
      final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
      final List<TransmitRecordItem> _result = new ArrayList<TransmitRecordItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TransmitRecordItem _item;
        _item = new TransmitRecordItem();
        _item.guid = _cursor.getString(_cursorIndexOfGuid);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfAsReceiver);
        _item.asReceiver = _tmp_1 != 0;
        _item.createDateTime = _cursor.getLong(_cursorIndexOfCreateDateTime);
        _item.fileDesc = _cursor.getString(_cursorIndexOfFileDesc);
        _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        _item.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.fileUrl = _cursor.getString(_cursorIndexOfFileUrl);
        _item.remoteFileUrl = _cursor.getString(_cursorIndexOfRemoteFileUrl);
        _item.modifiedDateTime = _cursor.getLong(_cursorIndexOfModifiedDateTime);
        _item.peerName = _cursor.getString(_cursorIndexOfPeerName);
        _item.avatar = _cursor.getString(_cursorIndexOfAvatar);
        _item.result = _cursor.getInt(_cursorIndexOfResult);
        _item.sendType = _cursor.getInt(_cursorIndexOfSendType);
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfTransfering);
        _item.transfering = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsSelected);
        _item.isSelected = _tmp_3 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns one peer's received records if received is set, and its sent ones if sent is set.
  // There is no ORDER BY, so the order of the list is not defined.
  @Override
  public List<TransmitRecordItem> queryReceiveOrSend(String peerName, boolean received, boolean sent) {
    // Binding received as 1 and sent as 0 reduces the condition to rows with as_receiver == 1;
    // both 0 gives an empty list, both 1 gives all of the peer's rows stored as 0 or 1, and a
    // stored value other than 0 or 1 never matches either branch.
    final String _sql = "SELECT * FROM transmit_records WHERE peer_name == ? AND ((as_receiver == 1 AND ?) OR (as_receiver == 0 AND ?))";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (peerName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, peerName);
    }
    _argIndex = 2;
    final int _tmp;
    _tmp = received ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    final int _tmp_1;
    _tmp_1 = sent ? 1 : 0;
    // The second and third placeholders hold the two flags as 0 or 1, so SQL reads each flag as
    // false or true inside the OR.
    _statement.bindLong(_argIndex, _tmp_1);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfAsReceiver = CursorUtil.getColumnIndexOrThrow(_cursor, "as_receiver");
      final int _cursorIndexOfCreateDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_datetime");
      final int _cursorIndexOfFileDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "file_desc");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
      final int _cursorIndexOfRemoteFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_file_url");
      final int _cursorIndexOfModifiedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_datetime");
      final int _cursorIndexOfPeerName = CursorUtil.getColumnIndexOrThrow(_cursor, "peer_name");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      final int _cursorIndexOfSendType = CursorUtil.getColumnIndexOrThrow(_cursor, "send_type");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTransfering = CursorUtil.getColumnIndexOrThrow(_cursor, "transfering");
      final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
      final List<TransmitRecordItem> _result = new ArrayList<TransmitRecordItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TransmitRecordItem _item;
        _item = new TransmitRecordItem();
        _item.guid = _cursor.getString(_cursorIndexOfGuid);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfAsReceiver);
        _item.asReceiver = _tmp_2 != 0;
        _item.createDateTime = _cursor.getLong(_cursorIndexOfCreateDateTime);
        _item.fileDesc = _cursor.getString(_cursorIndexOfFileDesc);
        _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        _item.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.fileUrl = _cursor.getString(_cursorIndexOfFileUrl);
        _item.remoteFileUrl = _cursor.getString(_cursorIndexOfRemoteFileUrl);
        _item.modifiedDateTime = _cursor.getLong(_cursorIndexOfModifiedDateTime);
        _item.peerName = _cursor.getString(_cursorIndexOfPeerName);
        _item.avatar = _cursor.getString(_cursorIndexOfAvatar);
        _item.result = _cursor.getInt(_cursorIndexOfResult);
        _item.sendType = _cursor.getInt(_cursorIndexOfSendType);
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfTransfering);
        _item.transfering = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsSelected);
        _item.isSelected = _tmp_4 != 0;
        // Each row becomes a new item, so changing a returned item does not touch the database
        // until it is passed to update.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The same cleanup order as the other reads: close the cursor, then return the query to the
      // pool, even when a row fails to read.
      _cursor.close();
      _statement.release();
    }
  }
}
