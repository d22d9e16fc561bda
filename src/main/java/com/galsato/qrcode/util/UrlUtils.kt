/*
 * Builds and signs query strings. parseQuery splits a URL into a key-value map. signParams adds
 * the secret key and a millisecond timestamp, orders the pairs case-insensitively, hashes them
 * with MD5 into a sign value, and then drops the key. signUrl reattaches the signed pairs to the
 * URL's base, while buildUrl assembles a form-encoded query from a map without the key entry.
 */
package com.galsato.qrcode.util

import java.net.URLEncoder
import java.util.Date
import java.util.Locale
import java.util.TreeMap

class UrlUtils {
    /**
     * Keys are compared by their lowercased form, so 'Time' and 'time' compare equal and share one
     * entry in the signing TreeMap.
     */
    class CaseInsensitiveComparator : Comparator<String> {
        override fun compare(s1: String, s2: String): Int {
            val n1 = s1.lowercase(Locale.getDefault())
            val n2 = s2.lowercase(Locale.getDefault())
            return n1.compareTo(n2)
        }
    }

    companion object {
        /**
         * 整合 URL
         *
         * @param baseUrl BaseUrl
         * @param params Map<String, String>
         * @return String
         */
        fun buildUrl(baseUrl: String, params: MutableMap<String, String?>):String {
            var url = ""
            for (key in params.keys) {
                val param = params[key] ?: continue
                // Values are form-encoded, so typed spaces, '&' and '=' travel intact
                if (key != "key") url += "$key=${URLEncoder.encode(param, "UTF-8")}&"
            }
            // Removes the trailing '&'. If there are no usable pairs, the string stays empty and
            // the result is baseUrl followed by '?'.
            url = url.dropLast(1)
            return "$baseUrl?$url"
        }

        fun parseQuery(url: String): MutableMap<String, String> {
            // Only the segment after the first '?' is read, and a URL without '?' gives an empty
            // map. A pair without '=' maps to an empty string, and values are not URL-decoded.
            val parts = url.split("\\?".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            return if (parts.size == 1) {
                HashMap()
            } else {
                val params = HashMap<String, String>()
                val pairs = parts[1].split("&".toRegex()).dropLastWhile { it.isEmpty() }
                for (query in pairs) {
                    val vars = query.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (vars.size == 1) {
                        params[vars[0]] = ""
                    } else {
                        params[vars[0]] = vars[1]
                    }
                }
                params
            }
        }

        /**
         * 签名 URL
         *
         * @param url URL参数
         * @param signKey 签名Key
         * @return Map<String, String>
         */
        fun signParams(url: String, signKey: String): Map<String, String?> {
            val params = parseQuery(url)
            params.remove("sign")
            params["key"] = signKey
            // The timestamp is part of the hashed data, so each call produces a different sign.
            val time = Date().time
            params["time"] = "$time"
            val sortedParams = TreeMap<String, String?>(CaseInsensitiveComparator())
            sortedParams.putAll(params)

            var data = ""
            // For example, with a=1, key=k and time=5, the hashed data is a=1&key=k&time=5.
            for (key in sortedParams.keys) {
                val param = sortedParams[key] ?: continue
                data += "$key=$param&"
            }

            // data is never empty here because key and time were just added, so cutting the last
            // character is always valid.
            data = data.substring(0, data.length - 1)
            val sign =  HashUtil.md5(data).lowercase(Locale.getDefault())
            sortedParams["sign"] = sign
            // The key is removed only after hashing, so it shapes the sign but never appears in
            // the returned pairs.
            sortedParams.remove("key")
            return sortedParams
        }

        /**
         * 签名 URL
         *
         * @param url URL参数
         * @param signKey 签名Key
         * @return String
         */
        fun signUrl(url: String, signKey: String): String {
            val baseUrl = url.split("\\?".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
            val params = signParams(url, signKey)
            var urlParams = ""
            for (key in params.keys) {
                val param = params[key] ?: continue
                // Values are joined as they came from parseQuery, without encoding, and in sorted
                // key order.
                if (key != "key") urlParams += "$key=$param&"
            }
            urlParams = urlParams.substring(0, urlParams.length - 1)
            return "$baseUrl?$urlParams"
        }
    }
}
