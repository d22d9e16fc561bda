/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lowercase hex, or an empty
 * string if the digest cannot be made.
 */
package com.galsato.qrcode.util

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object HashUtil {

    fun md5(text: String): String {
        try {
            val instance = MessageDigest.getInstance("md5")
            val digest = instance.digest(text.toByteArray(charset("UTF-8")))
            val sb = StringBuffer()
            for (b in digest) {
                // Masking with 0xff turns a signed byte into 0..255, so -1 becomes ff. A single
                // digit such as a is padded to 0a, so the 16 digest bytes give 32 characters.
                val  i = b.toInt() and 0xff
                var hexString = Integer.toHexString(i)
                if (hexString.length == 1) {
                    sb.append("0")
                }
                sb.append(hexString)
            }
            return sb.toString()

        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return ""
    }

}
