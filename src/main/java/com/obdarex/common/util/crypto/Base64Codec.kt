/*
 * NO_WRAP keeps the text on one line with no newlines. A null string decodes as empty input and
 * gives an empty array.
 */
package com.obdarex.common.util.crypto

import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectOutputStream

/**
 * Base64 text for AesCrypto's cipher bytes, and the encoded form of a serialized object, which
 * AesCrypto cuts its IV from.
 */
object Base64Codec {

    fun encode(data: ByteArray): String = Base64.encodeToString(data, Base64.NO_WRAP)

    fun decode(s: String?): ByteArray = Base64.decode(s ?: "", Base64.NO_WRAP)

    /**
     * The same string always gives the same text, longer than 16 characters.
     */
    @Throws(IOException::class)
    fun encodeObject(obj: String): String {
        val bytes = ByteArrayOutputStream()
        // Java serialization writes a stream header and type marks ahead of the characters, so
        // even a short string yields over 16 characters.
        ObjectOutputStream(bytes).use { it.writeObject(obj) }
        return encode(bytes.toByteArray())
    }
}
