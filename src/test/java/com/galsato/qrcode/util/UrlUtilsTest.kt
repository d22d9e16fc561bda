/*
 * Checks that UrlUtils.signUrl keeps the address and path, adds a time and leaves the key out of
 * the query. It must also replace any old sign with the MD5 of the other parameters, sorted with
 * the key mixed in.
 */
package com.galsato.qrcode.util

import java.math.BigInteger
import java.security.MessageDigest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UrlUtilsTest {

    /**
     * Gives the lowercase hex of the 128-bit digest. %032x keeps the leading zeros that the
     * BigInteger value drops, so the text always has 32 digits.
     */
    private fun md5(text: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray())
        return String.format("%032x", BigInteger(1, digest))
    }

    @Test
    fun signUrlSignsSortedParamsWithKeyAndTime() {
        val signed = UrlUtils.signUrl("http://host/api/addFeedbackInfo?title=Hi&appKey=7&sign=stale", "SECRET")
        assertTrue(signed, signed.startsWith("http://host/api/addFeedbackInfo?"))
        val params = UrlUtils.parseQuery(signed)
        assertFalse("the key must not travel", params.containsKey("key"))
        val time = params["time"]!!
        // Case-insensitive order: appKey, key, time, title; the stale sign is not signed.
        assertEquals(md5("appKey=7&key=SECRET&time=$time&title=Hi"), params["sign"])
    }
}
