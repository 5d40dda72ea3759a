/*
 * Room database holding the FileData table at schema version 2; dao() yields the FileDao that
 * FileDBManager queries.
 */
package com.selsarix.miitee.cloud;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.selsarix.miitee.data.cloud.FileData;

@Database(entities = FileData.class,version = 2)
public abstract class FileDb extends RoomDatabase {
    public abstract FileDao dao();
}
