/*
 * Each constant stores its raw string, which rawValue returns. For URI schemes the raw string
 * differs from the constant's name, e.g. EMAIL is mailto and FACETIMEAUDIO is facetime-audio, and
 * some are lower case.
 */
package com.galsato.qrcode.model.barcode

/**
 * The kinds of barcode. rawValue() is the scheme or marker each kind is written with, and the value
 * a saved Product keeps as its scheme.
 */
enum class BarcodeType(private val raw: String) {
    TEXT("TEXT"),
    HTTP("HTTP"),
    APPSTORE("APPSTORE"),
    BARCODE("BARCODE"),
    SCAN("SCAN"),
    TEL("tel"),
    SMS("sms"),
    EMAIL("mailto"),
    VCARD("VCARD"),
    MECARD("MECARD"),
    WIFI("WIFI"),
    FACETIME("facetime"),
    FACETIMEAUDIO("facetime-audio"),
    CALENDAR("VEVENT"),
    MARKET("market"),
    BATCH("BATCH");

    fun rawValue(): String = raw
}
