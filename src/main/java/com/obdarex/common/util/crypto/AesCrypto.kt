/*
 * Encrypts strings with AES in CBC mode with PKCS5 padding and returns Base64 text; decrypt
 * reverses this by decoding the Base64, decrypting, and reading the bytes as UTF-8. Both methods
 * build the key on every call and share the IV that getIv caches in the object. Any failure, such
 * as bad padding or malformed Base64, surfaces as a RuntimeException wrapping the cause.
 */
package com.obdarex.common.util.crypto

import java.io.IOException
import java.security.Key
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.spec.AlgorithmParameterSpec

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AesCrypto {
    private var iv: AlgorithmParameterSpec? = null

    fun encrypt(src: String): String {
        return try {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, buildKey(), getIv())
            // Kotlin's toByteArray defaults to UTF-8, which matches the charset decrypt uses to
            // rebuild the string.
            Base64Codec.encode(cipher.doFinal(src.toByteArray()))
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    fun decrypt(s: String?): String {
        return try {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, buildKey(), getIv())
            String(cipher.doFinal(Base64Codec.decode(s)), Charsets.UTF_8)
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    // The IV is the first 16 characters of the encoded key string, cached after the first call
    private fun getIv(): AlgorithmParameterSpec {
        if (iv == null) {
            iv = try {
                val ivBytes = Base64Codec.encodeObject("ExampleKey2022")
                    .substring(0, 16).toByteArray()
                IvParameterSpec(ivBytes)
            } catch (e: IOException) {
                // Used only when encoding throws an IOException; CBC needs exactly 16 IV bytes,
                // and this 16-character literal supplies them.
                IvParameterSpec("luc1RhbGtLaW5zVG".toByteArray())
            }
        }
        return iv!!
    }

    // The AES key is the SHA-256 digest of the key string
    private fun buildKey(): Key? {
        return try {
            val md = MessageDigest.getInstance("SHA-256")
            val key = md.digest("ExampleKey".toByteArray(Charsets.UTF_8))
            // A 32-byte SHA-256 digest makes this a 256-bit AES key.
            SecretKeySpec(key, "AES")
        } catch (e: NoSuchAlgorithmException) {
            // should never be
            e.printStackTrace()
            null
        }
    }
}
