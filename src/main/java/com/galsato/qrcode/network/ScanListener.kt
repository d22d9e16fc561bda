package com.galsato.qrcode.network

/**
 * What a screen shows while HttpRequestTask works; each runs on the main thread.
 */
interface ScanListener {
    /**
     * The request has started.
     */
    fun onReset()

    /**
     * The request failed: no connection, or an answer other than 200.
     */
    fun onStartScan()

    /**
     * The request is over.
     */
    fun onStopScan()
}
