package com.galsato.qrcode.model.barcode

object BarcodeParser{

    /**
     * Prefixes are case-sensitive and the first match wins. Text that matches none of them is
     * parsed as a TextBarcode.
     */
    fun parse(text: String): AbstractBarcode? {
        return when {
            text.startsWith("tel:") -> TelephoneBarcode.fromText(text)
            text.startsWith("sms:") -> SMSBarcode.fromText(text)
            text.startsWith("mailto:") -> EmailBarcode.fromText(text)
            text.startsWith("BEGIN:VCARD") -> VCardBarcode.fromText(text)
            text.startsWith("BEGIN:BATCH") -> BatchBarcode.fromText(text)
            text.startsWith("MECARD:") -> MECardBarcode.fromText(text)
            text.startsWith("WIFI:") -> WIFIBarcode.fromText(text)
            text.startsWith("facetime:") -> FaceTimeBarcode.fromText(text)
            // "facetime-audio:" never matches the "facetime:" prefix above it. Both forms go to
            // the same parser.
            text.startsWith("facetime-audio:") -> FaceTimeBarcode.fromText(text)
            text.startsWith("BEGIN:VEVENT") -> CalendarBarcode(text)
            text.startsWith("market:") -> MarketBarcode.fromText(text)
            else -> TextBarcode.fromText(text)
        }
    }

}
