/*
 * Hilt module whose @Singleton providers create one instance of each type per application
 * component. The chain runs from the Room database to ConnectionDatabase to the repository, which
 * also takes SecureStorage.
 */
package com.sytator.di

import android.content.Context
import androidx.room.Room
import app.connection.ConnectionProfileRepository
import app.connection.PreferencesHolder
import app.dao.ConnectionDatabase
import app.ssh.SshSessionManager
import app.storage.SecureStorage
import com.sytator.data.db.AppDatabase
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/** The app-wide singletons. */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * Backed by the private preferences file named settings.
     */
    @Provides
    @Singleton
    fun providePreferencesHolder(@ApplicationContext context: Context): PreferencesHolder =
        PreferencesHolder(context.getSharedPreferences("settings", Context.MODE_PRIVATE))

    @Provides
    @Singleton
    fun providePreferenceStore(@ApplicationContext context: Context): SecureStorage = SecureStorage(context)

    /**
     * One Room database file, sytator.db, shared by the whole process.
     */
    @Provides
    @Singleton
    fun provideAppDatabase(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "sytator.db").build()

    @Provides
    @Singleton
    fun provideConnectionDatabase(database: AppDatabase): ConnectionDatabase = ConnectionDatabase(database)

    /**
     * Hilt supplies both arguments from the providers above, so every repository user shares one
     * database wrapper and one storage.
     */
    @Provides
    @Singleton
    fun provideConnectionProfileRepository(database: ConnectionDatabase, secureStorage: SecureStorage): ConnectionProfileRepository =
        ConnectionProfileRepository(database, secureStorage)

    /**
     * Created with no arguments; as a singleton, every injection site shares this one instance.
     */
    @Provides
    @Singleton
    fun provideSshSessionManager(): SshSessionManager = SshSessionManager()
}
