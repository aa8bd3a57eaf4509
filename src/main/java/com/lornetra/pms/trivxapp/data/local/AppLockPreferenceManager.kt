/*
 * Stores app-lock and security settings in one Preferences DataStore and exposes them as flows.
 * Reads turn the raw keys into AppLockConfig and SecurityConfig, with defaults for missing
 * entries, while each setter writes its key in its own edit. For the PIN only a random salt and a
 * PBKDF2 hash are stored. verifyPin recomputes the hash with the stored salt and compares the two,
 * and clearPin or clearAll remove them.
 */
package com.lornetra.pms.trivxapp.data.local

import android.content.Context
import android.util.Base64
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * Declared at top level so every manager instance in the process shares one DataStore for this
 * file, since DataStore allows only one active instance per file.
 */
private val Context.appLockDataStore: DataStore<Preferences> by preferencesDataStore(name = "lornetra_app_lock")

class AppLockPreferenceManager(private val context: Context) {

    // A PIN counts as set whenever a hash is stored, and a missing biometric key reads as false.
    // Both flows re-emit whenever this DataStore changes, not only when their own keys change.
    val configFlow: Flow<AppLockConfig> = context.appLockDataStore.data.map { prefs ->
        AppLockConfig(
            biometricEnabled = prefs[Keys.BIOMETRIC_ENABLED] == true,
            pinSet = prefs[Keys.PIN_HASH] != null,
        )
    }

    // Missing keys fall back to 30 seconds with both flags off, so a fresh install allows
    // screenshots.
    val securityFlow: Flow<SecurityConfig> = context.appLockDataStore.data.map { prefs ->
        SecurityConfig(
            autoLockSeconds = prefs[Keys.AUTO_LOCK_SECONDS] ?: DEFAULT_AUTO_LOCK_SECONDS,
            confirmSensitiveActions = prefs[Keys.CONFIRM_SENSITIVE] == true,
            blockScreenshots = prefs[Keys.BLOCK_SCREENSHOTS] == true,
        )
    }

    // Reads the current value once and then stops collecting.
    suspend fun getConfig(): AppLockConfig = configFlow.first()

    suspend fun setAutoLockSeconds(seconds: Int) {
        context.appLockDataStore.edit { it[Keys.AUTO_LOCK_SECONDS] = seconds }
    }

    suspend fun setConfirmSensitiveActions(enabled: Boolean) {
        context.appLockDataStore.edit { it[Keys.CONFIRM_SENSITIVE] = enabled }
    }

    suspend fun setBlockScreenshots(enabled: Boolean) {
        context.appLockDataStore.edit { it[Keys.BLOCK_SCREENSHOTS] = enabled }
    }

    suspend fun setBiometricEnabled(enabled: Boolean) {
        context.appLockDataStore.edit { it[Keys.BIOMETRIC_ENABLED] = enabled }
    }

    suspend fun setPin(pin: String) {
        // A fresh salt each time means the same PIN saved twice produces different stored hashes.
        val salt = ByteArray(SALT_BYTES)
        SecureRandom().nextBytes(salt)
        val hash = hashPin(pin, salt)
        // Salt and hash are written in one edit, so no read can see a new hash paired with an old
        // salt.
        context.appLockDataStore.edit {
            it[Keys.PIN_SALT] = encode(salt)
            it[Keys.PIN_HASH] = hash
        }
    }

    suspend fun clearPin() {
        context.appLockDataStore.edit {
            it.remove(Keys.PIN_HASH)
            it.remove(Keys.PIN_SALT)
        }
    }

    suspend fun verifyPin(pin: String): Boolean {
        val prefs = context.appLockDataStore.data.first()
        // Returns false before any hashing when no PIN is stored or its salt is missing.
        val existingHash = prefs[Keys.PIN_HASH] ?: return false
        val salt64 = prefs[Keys.PIN_SALT] ?: return false
        val salt = decode(salt64)
        val candidate = hashPin(pin, salt)
        // MessageDigest.isEqual compares in a time that does not depend on where the bytes first
        // differ; both sides are Base64 strings compared as UTF-8 bytes.
        return MessageDigest.isEqual(candidate.toByteArray(Charsets.UTF_8), existingHash.toByteArray(Charsets.UTF_8))
    }

    suspend fun clearAll() {
        // Removes every key, including the security settings, which then read back as their
        // defaults.
        context.appLockDataStore.edit { it.clear() }
    }

    // PBKDF2-HMAC-SHA256 of the PIN, Base64-encoded; runs off the main thread.
    private suspend fun hashPin(pin: String, salt: ByteArray): String = withContext(Dispatchers.Default) {
        // A 256-bit key length yields 32 hash bytes, which Base64 turns into a 44-character
        // string.
        val spec = PBEKeySpec(
            pin.toCharArray(),
            salt,
            PBKDF2_ITERATIONS,
            256,
        )
        val skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        val hashBytes = skf.generateSecret(spec).encoded
        encode(hashBytes)
    }

    private fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
    private fun decode(value: String): ByteArray = Base64.decode(value, Base64.NO_WRAP)

    // These names are the stored keys, so renaming one orphans the value already saved under the
    // old name.
    private object Keys {
        val BIOMETRIC_ENABLED = booleanPreferencesKey("biometric_enabled")
        val PIN_HASH = stringPreferencesKey("pin_hash")
        val PIN_SALT = stringPreferencesKey("pin_salt")
        val AUTO_LOCK_SECONDS = intPreferencesKey("auto_lock_seconds")
        val CONFIRM_SENSITIVE = booleanPreferencesKey("confirm_sensitive_actions")
        val BLOCK_SCREENSHOTS = booleanPreferencesKey("block_screenshots")
    }

    companion object {
        const val PIN_LENGTH = 4
        /**
         * Also the fallback the relock check in MainActivity uses while security settings are
         * still unloaded.
         */
        const val DEFAULT_AUTO_LOCK_SECONDS = 30
        /**
         * By the relock check in MainActivity, a choice of 0 relocks on every return from the
         * background.
         */
        val AUTO_LOCK_CHOICES = listOf(0, 30, 60, 300)

        private const val SALT_BYTES = 16
        /**
         * The iteration count is not stored with the hash, so changing it makes existing PINs fail
         * verifyPin.
         */
        private const val PBKDF2_ITERATIONS = 20_000
    }
}
