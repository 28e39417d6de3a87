@file:JvmName("CustomScenesRepositoryKt")

package com.evritia.app.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate yields one DataStore per process for this file name. Changing the name abandons
 * stored data.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "evritia_prefs")
