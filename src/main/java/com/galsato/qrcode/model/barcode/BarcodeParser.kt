/*
 * Picks the barcode model for scanned text by its leading prefix, matched case-sensitively, and
 * passes the whole text to that model's parser. Text with no known prefix becomes a text barcode,
 * which then tells plain text, web links and app store links apart.
 */
package com.galsato.qrcode.model.barcode

object BarcodeParser{

    fun parse(text: String): AbstractBarcode {
        return when {
            text.startsWith("tel:") -> TelephoneBarcode.CREATOR.parse(text)
            text.startsWith("sms:") -> SMSBarcode.CREATOR.parse(text)
            text.startsWith("mailto:") -> EmailBarcode.parse(text)
            text.startsWith("BEGIN:VCARD") -> VCardBarcode.fromText(text)
            text.startsWith("BEGIN:BATCH") -> BatchBarcode.parse(text)
            text.startsWith("MECARD:") -> MECardBarcode.CREATOR.parse(text)
            text.startsWith("WIFI:") -> WIFIBarcode.fromText(text)
            text.startsWith("facetime:") -> FaceTimeBarcode.CREATOR.parse(text)
            // This branch is needed as well as the "facetime:" one, since "facetime-audio:" does
            // not start with "facetime:".
            text.startsWith("facetime-audio:") -> FaceTimeBarcode.CREATOR.parse(text)
            text.startsWith("BEGIN:VEVENT") -> CalendarBarcode(text)
            text.startsWith("market:") -> MarketBarcode.CREATOR.parse(text)
            else -> TextBarcode.fromText(text)
        }
    }

}
