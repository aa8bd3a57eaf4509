package com.lornetra.pms.trivxapp.data.local

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Snapshot store backed by one Preferences DataStore. Every `load` returns the
 * last saved payload (or null if never cached / unreadable).
 *
 * Values are persisted as Gson JSON strings keyed by [Keys].
 */
class SnapshotCache(context: Context) {

    /**
     * Holding the application context keeps a long-lived cache from retaining an Activity.
     */
    private val appContext = context.applicationContext
    private val gson = Gson()

    suspend fun <T> save(key: String, value: T) {
        // Serializing before edit means a Gson failure throws before anything is written. A null
        // value is stored as "null" and later loads as null.
        val json = gson.toJson(value)
        appContext.snapshotDataStore.edit { it[stringPreferencesKey(key)] = json }
    }

    /** Deserialize the cached payload for [key], or null if absent or corrupt/incompatible. */
    suspend fun <T> load(key: String, clazz: Class<T>): T? {
        // Read failures and an absent key both come back as null, so callers see a plain cache
        // miss.
        val json = try {
            // first() reads the current snapshot and stops collecting; the data flow itself never
            // completes.
            appContext.snapshotDataStore.data.map { it[stringPreferencesKey(key)] }.first()
        } catch (_: Exception) {
            return null
        } ?: return null
        return try {
            gson.fromJson(json, clazz)
        } catch (_: Exception) {
            // Stale/incompatible cache (e.g. a model field changed) — treat as a miss.
            null
        }
    }

    /** Drop all cached snapshots. */
    suspend fun clearAll() {
        // Removes every key in the store, USER_PROFILE included.
        appContext.snapshotDataStore.edit { it.clear() }
    }

    /**
     * All keys share one store, so each string must be unique or one snapshot overwrites another.
     */
    object Keys {
        // Employee
        const val EMPLOYEE_DASHBOARD = "employee_dashboard"
        const val EMPLOYEE_PERFORMANCE = "employee_performance"
        const val EMPLOYEE_TASKS = "employee_tasks"
        const val EMPLOYEE_LEAVES = "employee_leaves"
        const val EMPLOYEE_SALARY = "employee_salary"
        const val EMPLOYEE_WALLET = "employee_wallet"
        const val EMPLOYEE_GROUPS = "employee_groups"
        const val EMPLOYEE_TEAM_CONVERSATIONS = "employee_team_conversations"

        // Admin
        const val ADMIN_DASHBOARD = "admin_dashboard"
        const val ADMIN_EMPLOYEES = "admin_employees"
        const val ADMIN_LEAVES = "admin_leaves"
        const val ADMIN_TASKS = "admin_tasks"
        const val ADMIN_PERFORMANCE = "admin_performance"
        const val ADMIN_PROJECTS = "admin_projects"
        const val ADMIN_CLIENTS = "admin_clients"
        const val ADMIN_INVOICES = "admin_invoices"
        const val ADMIN_TRANSACTIONS = "admin_transactions"
        const val ADMIN_WALLET_REQUESTS = "admin_wallet_requests"
        const val ADMIN_UPDATES = "admin_updates"
        const val ADMIN_SUPPORT_CONVERSATIONS = "admin_support_conversations"

        // Client
        const val CLIENT_DASHBOARD = "client_dashboard"
        const val CLIENT_PROJECTS = "client_projects"
        const val CLIENT_INVOICES = "client_invoices"
        const val CLIENT_ORDERS = "client_orders"
        const val CLIENT_PROPOSALS = "client_proposals"
        const val CLIENT_WALLET = "client_wallet"
        const val CLIENT_UPDATES = "client_updates"
        const val CLIENT_NOTIFICATIONS = "client_notifications"

        /** The user's profile. */
        const val USER_PROFILE = "user_profile"
    }
}
