package com.sytator.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import app.entity.ProfileEntity

/** room-compiler writes AppDatabase_Impl; the profile queries live in app.dao.ConnectionDatabase. */
@Database(entities = [ProfileEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase()
