/*
 * Stores and reads typed key-value settings in a Preferences DataStore, blocking the calling
 * thread until each read or write finishes. getData and putData choose a typed key from the
 * runtime class of the value passed in, then hand off to getRawData and putRawData, which run the
 * DataStore flow or edit inside runBlocking. Callers obtain the one shared instance through
 * getInstance, and every method works on its single dataStore.
 */
package com.synevel.cowork.video_meeting

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.evrebex.synevel.log.NLog
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

class DataManager private constructor(context: Context) {

    /**
     * Declared inside the class, so each instance creates its own DataStore for "synevel-work";
     * getInstance keeps that to one instance, as DataStore allows only one active store per file.
     */
    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "synevel-work")

    /**
     * Fixed at construction from the context given to the first getInstance call.
     */
    private val dataStore: DataStore<Preferences> = context.dataStore

    private fun <T> getRawData(key: Preferences.Key<T>, defaultValue: T): T {
        // Blocks the calling thread until the first snapshot arrives. An absent key or an
        // unreadable file yields defaultValue.
        return runBlocking {
            dataStore.data
                .catch { exception ->
                    // A file that cannot be read counts as empty, so the default is returned.
                    NLog.e(TAG, "getRawData: ", exception)
                    emit(emptyPreferences())
                }
                .map { preferences ->
                    preferences[key] ?: defaultValue
                }.first()
        }
    }

    /**
     * The edit runs as one atomic transaction, and the returned Preferences is the snapshot after
     * the write.
     */
    private fun <T> putRawData(key: Preferences.Key<T>, value: T): Preferences {
        return runBlocking { dataStore.edit { it[key] = value } }
    }

    /**
     * Removes every key, so later getData calls return the defaults their callers pass in.
     */
    fun clearData(): Preferences {
        return runBlocking { dataStore.edit { it.clear() } }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getData(key: String, value: T): T {
        // The default's runtime type selects the key type, so getData("count", 0) reads through an
        // Int key named "count" and returns 0 if it is absent. A null default matches no branch
        // and throws.
        return when (value) {
            is Int -> {
                getRawData(intPreferencesKey(key), value)
            }
            is Long -> {
                getRawData(longPreferencesKey(key), value)
            }
            is String -> {
                getRawData(stringPreferencesKey(key), value)
            }
            is Boolean -> {
                getRawData(booleanPreferencesKey(key), value)
            }
            is Float -> {
                getRawData(floatPreferencesKey(key), value)
            }
            is Double -> {
                getRawData(doublePreferencesKey(key), value)
            }
            else -> {
                throw IllegalArgumentException("This type cannot be saved to the Data Store")
            }
        } as T
    }

    fun <T> putData(key: String, value: T) {
        // Values of other types, null included, throw before anything is written.
        when (value) {
            is Int -> {
                putRawData(intPreferencesKey(key), value)
            }
            is Long -> {
                putRawData(longPreferencesKey(key), value)
            }
            is String -> {
                putRawData(stringPreferencesKey(key), value)
            }
            is Boolean -> {
                putRawData(booleanPreferencesKey(key), value)
            }
            is Float -> {
                putRawData(floatPreferencesKey(key), value)
            }
            is Double -> {
                putRawData(doublePreferencesKey(key), value)
            }
            else -> {
                throw IllegalArgumentException("This type cannot be saved to the Data Store")
            }
        }
    }

    companion object {
        private const val TAG = "DataManager"

        /**
         * Volatile makes an instance set by one thread visible to threads that read it outside the
         * lock.
         */
        @Volatile
        private var instance: DataManager? = null
        fun getInstance(context: Context): DataManager {
            return instance ?: synchronized(this) {
                // The second check under the lock stops two racing threads from each building a
                // DataManager. Contexts passed after the first call are ignored.
                instance ?: DataManager(context).also { instance = it }
            }
        }
    }
}
