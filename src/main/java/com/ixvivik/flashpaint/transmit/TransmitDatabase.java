/*
 * Keeps one Room database at a time in static fields and opens a new one whenever StorageHelper
 * reports a different path for the current user.
 */
package com.ixvivik.flashpaint.transmit;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.ixvivik.flashpaint.StorageHelper;

/**
 * The current user's transfer records, kept in the user's Transmit.db. TransmitManager looks
 * records up on the main thread, so main-thread queries are allowed.
 */
@Database(entities = {TransmitRecordItem.class}, version = 1, exportSchema = false)
public abstract class TransmitDatabase extends RoomDatabase {
    private static TransmitDatabase instance;
    private static String instancePath;

    public abstract TransmitRecordItemDao getTransmitRecordItemDao();

    /**
     * A new database is opened when the current user's database path changes.
     */
    public static synchronized TransmitDatabase getInstance(Context context) {
        // The method is synchronized on the class, so two threads cannot both build a database for
        // the same path.
        String path = StorageHelper.getCurrentUserTransmitDatabasePath(context);
        // The path string is compared on every call; after a switch to a path not seen before, a
        // new database is built and replaces the static one.
        if (instance == null || !path.equals(instancePath)) {
            // The application context is passed so the database does not hold on to a
            // shorter-lived context.
            instance = Room.databaseBuilder(context.getApplicationContext(), TransmitDatabase.class, path)
                    .allowMainThreadQueries()
                    .build();
            instancePath = path;
        }
        return instance;
    }
}
