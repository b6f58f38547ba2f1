/*
 * Stores app settings in one private SharedPreferences file, encrypting keys and some values with
 * AesCrypto. Strings use encrypted keys and values, and longs use an encrypted key with a plain
 * value. Booleans and string sets use plain keys, so each key must be read back through the
 * matching method family. Every method silently does nothing or returns a default when the
 * preferences cannot be obtained.
 */
package com.obdarex.common.util

import android.content.Context
import android.content.SharedPreferences
import com.obdarex.common.util.crypto.AesCrypto

object Prefs {

    /**
     * The initializer runs only once: if the application is not yet set at first access, null is
     * cached and later calls keep getting null.
     */
    private val preferencesLazy = lazy {
        return@lazy AppContext.application?.getSharedPreferences("obdarex.photos", Context.MODE_PRIVATE)
    }

    private val preferences: SharedPreferences?
        get() = preferencesLazy.value



    fun putAllStrings(map: Map<String, String?>) {
        val preferences: SharedPreferences = preferences ?: return

        val editor = preferences.edit()
        for (key in map.keys) {
            val enKey = AesCrypto.encrypt(key)
            // A null value is stored as an unencrypted empty string rather than being removed.
            val enValue = map[key]?.let { AesCrypto.encrypt(it) } ?: ""
            editor.putString(enKey, enValue)
        }
        // All entries in the map are applied together in one edit.
        editor.apply()
    }

    fun putString(key: String, value: String) {
        val preferences: SharedPreferences = this.preferences ?: return

        val editor = preferences.edit()
        // Logs the plain key next to its encrypted form, which is also the stored key.
        Logger.debug("sp.put " + key + " : " + AesCrypto.encrypt(key))
        editor.putString(AesCrypto.encrypt(key), AesCrypto.encrypt(value))
        editor.apply()
    }

    fun getString(key: String): String {
        val preferences: SharedPreferences = this.preferences ?: return ""

        Logger.debug("sp.get " + key + " -> " + AesCrypto.encrypt(key) + " ")

        // The stored key is found by encrypting the lookup key again, so the lookup depends on
        // encrypt giving the same output for the same key every time. A null decryption result
        // becomes empty.
        return AesCrypto.decrypt(
            preferences.getString(
                AesCrypto.encrypt(key),
                ""
            )
        ) ?: ""
    }

    fun putLong(key: String, value: Long) {
        val preferences: SharedPreferences = this.preferences ?: return

        val editor = preferences.edit()
        // Only the key is encrypted; the value is stored as a plain long.
        editor.putLong(AesCrypto.encrypt(key), value)
        editor.apply()
    }

    fun putBoolean(key: String, value: Boolean) {
        val preferences: SharedPreferences = this.preferences ?: return

        val editor = preferences.edit()
        // Unlike the string and long methods, this stores the key unencrypted, matching
        // getBoolean.
        editor.putBoolean(key, value)
        editor.apply()
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        val preferences: SharedPreferences = this.preferences ?: return defaultValue

        return preferences.getBoolean(key, defaultValue)

    }

    fun addToStringSet(key: String, item: String) {
        val preferences: SharedPreferences = this.preferences ?: return

        val editor = preferences.edit()

        var listSet = preferences.getStringSet(key, HashSet<String>())
        if (listSet == null) {
            listSet = HashSet()
        }

        // A duplicate item leaves the stored set untouched. Otherwise a new set is written, so the
        // set returned by SharedPreferences is never modified in place.
        if (!listSet.contains(item)) {
            editor.putStringSet(key, listSet + item)
            editor.apply()
        }
    }

    fun removeFromStringSet(key: String, item: String) {
        val preferences: SharedPreferences = this.preferences ?: return

        val editor = preferences.edit()

        var listSet = preferences.getStringSet(key, HashSet<String>())
        if (listSet == null) {
            listSet = HashSet()
        }

        // Written even when the item is absent; removing from a missing set stores an empty set.
        editor.putStringSet(key, listSet - item)
        editor.apply()
    }

    fun getStringSet(key: String): Set<String> {
        val preferences: SharedPreferences = this.preferences ?: return HashSet()

        var listSet = preferences.getStringSet(key, HashSet())
        if (listSet == null) {
            listSet = HashSet()
        }
        // The set comes straight from SharedPreferences, whose contract forbids callers from
        // modifying it.
        return listSet
    }

    fun removeKeys(vararg keys: String) {
        if (keys.isEmpty()) return
        val preferences: SharedPreferences = this.preferences ?: return

        val editor = preferences.edit()
        // Both the encrypted and plain forms are removed, so this clears keys written by either
        // the string and long methods or the boolean and set methods.
        for (key in keys) {
            editor.remove(AesCrypto.encrypt(key))
            editor.remove(key)
        }

        editor.apply()
    }
}
