/*
 * Gives access to an encrypted SharedPreferences file for profile secrets, which is created on the
 * first request and then reused.
 */
package app.storage

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/** Secure store of the profile secrets (password_<id>, private_key_<id>, passphrase_<id>). */
class SecureStorage(private val context: Context) {
    /**
     * Names are encrypted with deterministic AES256_SIV so that a name encrypts the same way on
     * every lookup, while values use AES256_GCM.
     */
    private val securePreferences: SharedPreferences by lazy {
        val masterKey = MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
        EncryptedSharedPreferences.create(
            context,
            "secure_prefs",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    fun preferences(): SharedPreferences = securePreferences
}
