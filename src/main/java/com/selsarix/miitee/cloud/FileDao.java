/*
 * Room DAO for the file table that FileDBManager calls. Several lookups compare with LIKE, which
 * in SQLite ignores ASCII letter case and treats % and _ in the argument as wildcards, so they are
 * not strict equality. Methods returning a single FileData yield one row, or null when none match.
 */
package com.selsarix.miitee.cloud;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.selsarix.miitee.data.cloud.FileData;

import java.util.List;

@Dao
public interface  FileDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)  //插入方法，如果插入的数据已经存在则改为更新
    void addFileData(FileData fileData);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addFileDatas(List<FileData> fileDataList);

    @Delete
    void deleteFileData(FileData fileData);

    @Delete
    void deleteFileDatas(List<FileData> fileDataList);

    /**
     * Matches the row by primary key; REPLACE resolves a unique-constraint conflict raised by the
     * new values by removing the conflicting row.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateFileData(FileData fileData);

    @Query("select * from file where path like :path limit 1")   //查找数据路径为path的数据
    FileData getFileDataByPath(String path);

    /**
     * Returns 0 when no row has this file_id, which FileDBManager.updateFileData relies on.
     */
    @Query("select id from file where file_id =:file_id limit 1")
    int getFileDataId(String file_id);


    @Query("select * from file where name like :name limit 1")
    FileData getFileDataByName(String name);

    @Query("select * from file where state =:state")
    List<FileData> getAllFileDataByState(int state);

    @Query("select * from file where file_id like :fileId limit 1")
    FileData getFileDataByFileId(String fileId);


    /**
     * No limit: when several rows match, Room returns the first one it reads.
     */
    @Query("select * from file where category=:category and name like :name ")
    FileData getFileDataByCategoryAndName(String category,String name);

    @Query("select count(*) from file where md5 like :md5 and file_size like :file_size")
    int getSameFileCount(String md5, String file_size);

    @Query("select * from file order by add_time desc")
    List<FileData> getAllFileData();

    @Query("select * from file where category like :category order by add_time desc")
    List<FileData> getFileDataByCategory(String category);

    @Query("select * from file where category like :category and state = :state order by add_time desc")
    List<FileData> getFileDataByCategoryAndSyncState(String category,int state);


    /**
     * Bit test: rows whose state has the FileData.STATE_NOT_SYNC bit set, oldest first.
     */
    @Query("select * from file where category like :category and (state & " + FileData.STATE_NOT_SYNC +")"  +" != 0 order by add_time asc") // 需要传云端
    List<FileData> getPushFileDataByCategory(String category);


    /**
     * Only rows with delete_sign equal to 0 are removed.
     */
    @Query("delete from file where delete_sign = 0 and file_id like :fileId")
    void delFileDataByFileId(String fileId);

    @Query("delete from file where name = :name")
    void delFileDataByName(String name);

    @Query("select * from file where category like :category and (state = :state or state = :state2) order by add_time desc")
    List<FileData> getFileDataByCategoryAndMultiState(String category, int state, int state2);

    @Query("delete from file")
    void deleteAllFileData();

    /**
     * Rows with a NULL file_id also drop out, since NULL != '' is not true in SQL.
     */
    @Query("select count(*) from file where file_id != ''")
    int getLocalFileData();
}
