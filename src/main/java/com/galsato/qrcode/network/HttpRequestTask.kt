/*
 * fetch calls onReset on the caller's thread. A new thread then opens the connection and puts a
 * 200 body into viewModel.text with postValue. On any other status, or on an IOException, it posts
 * onStartScan to the main looper.
 */
package com.galsato.qrcode.network

import android.os.Handler
import android.os.Looper
import com.galsato.qrcode.model.viewmodel.StringViewModel
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * POSTs to a URL that already carries its (signed) parameters, off the main thread. The answer's
 * body goes to the view model's text; a failure goes to the listener.
 */
class HttpRequestTask<T>(private val viewModel: StringViewModel, private val listener: ScanListener) {

    private val handler = Handler(Looper.getMainLooper())

    fun fetch(url: String) {
        listener.onReset()
        Thread {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = "POST"
                    connection.connectTimeout = TIMEOUT_MILLIS
                    connection.readTimeout = TIMEOUT_MILLIS
                    if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                        // The whole body is read as one string, and use closes the stream.
                        val body = connection.inputStream.bufferedReader().use { it.readText() }
                        // postValue rather than setValue, because this runs off the main thread.
                        viewModel.text.postValue(body)
                    } else {
                        handler.post { listener.onStartScan() }
                    }
                } finally {
                    // Runs after either branch, before the catch below sees any IOException.
                    connection.disconnect()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                handler.post { listener.onStartScan() }
            }
        }.start()
    }

    companion object {
        private const val TIMEOUT_MILLIS = 15000
    }
}
