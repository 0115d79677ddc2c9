/*
 * Room data-access interface over transmit_records. Inserts, updates and deletes of whole items
 * match rows by the guid primary key, while the queries list, count, page through or delete
 * records by peer name or by direction, ordered by modifieddatetime.
 */
package com.ixvivik.flashpaint.transmit;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import java.util.List;

@Dao
public interface TransmitRecordItemDao {

    /**
     * Room's default conflict strategy aborts, so inserting a guid that already exists throws.
     */
    @Insert
    public void insert(TransmitRecordItem item);

    @Insert
    public void insertAll(TransmitRecordItem... items);

    @Update
    public void update(TransmitRecordItem item);

    @Delete
    public void delete(TransmitRecordItem item);

    @Delete
    void deleteAll(TransmitRecordItem... items);

    @Delete
    void deleteAll(List<TransmitRecordItem> items);

    @Query("SELECT * FROM transmit_records where guid=:guid")
    TransmitRecordItem queryByGUID(String guid);

    /**
     * GROUP BY peername returns one row per peer. SQLite fills the other columns from a single row
     * of each group, which is not necessarily the newest one.
     */
    @Query("SELECT * FROM transmit_records GROUP BY peername ORDER BY modifieddatetime ASC")
    List<TransmitRecordItem> getAllGroupByPeerName();

    /**
     * Uses the same grouping, limited to received rows when asReceiver is true and to sent rows
     * when it is false.
     */
    @Query("SELECT * FROM transmit_records WHERE asreceiver = :asReceiver GROUP BY peername ORDER BY modifieddatetime ASC")
    @Transaction
    List<TransmitRecordItem> getAllGroupByPeerNameAndReceived(boolean asReceiver);


    // 查询文件传输记录（来自/发送给指定用户）
    @Query("SELECT * FROM transmit_records WHERE peername like :peerName ORDER BY modifieddatetime ASC LIMIT :page, :size")
    List<TransmitRecordItem> queryByPeerName(String peerName, int page, int size);

    // 查询与指定用户文件传输记录条数
    @Query("SELECT count(1) FROM transmit_records WHERE peername like :peerName ORDER BY modifieddatetime ASC")
    Integer queryItemCountForPeerName(String peerName);

    // 查询文件传输记录（来自/发送给指定用户）
    @Query("SELECT * FROM transmit_records WHERE peername like :peerName and ((asreceiver = 1 and :received) or (asreceiver = 0 and :sent)) ORDER BY modifieddatetime ASC")
    List<TransmitRecordItem> queryReceiveOrSend(String peerName, boolean received, boolean sent);

    /**
     * Because of LIKE, % and _ in the argument act as wildcards, so this can remove more than one
     * row.
     */
    @Query("DELETE FROM transmit_records WHERE guid like :guid")
    void deleteByGUID(String guid);

    /**
     * SQLite's LIKE ignores ASCII case, so peer names that differ only in case are deleted
     * together.
     */
    @Query("DELETE FROM transmit_records WHERE peername like :peerName")
    void deleteByPeerName(String peerName);

    /**
     * Removes every record, whatever its peer or direction.
     */
    @Query("DELETE FROM transmit_records")
    void deleteAll();


}
