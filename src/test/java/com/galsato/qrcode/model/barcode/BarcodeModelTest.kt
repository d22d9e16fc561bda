/*
 * Checks that BarcodeParser maps scanned text to the right barcode class and fields, and that each
 * class's encode output parses back to the same values. parsed runs the parser, asserts the type
 * of the result with the input text and class name in the failure message, and casts it. Further
 * tests cover app-store links, batch code generation and parcel round trips.
 */
package com.galsato.qrcode.model.barcode

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BarcodeModelTest {

    /**
     * reified T lets the is-check and the cast use the caller's type argument at run time.
     */
    private inline fun <reified T> parsed(text: String): T {
        val barcode = BarcodeParser.parse(text)
        assertTrue("$text -> ${barcode.javaClass.simpleName}", barcode is T)
        return barcode as T
    }

    @Test
    fun parseRoutesEachPrefixToItsBarcode() {
        assertEquals("123", parsed<TelephoneBarcode>("tel:123").phone)
        // For example, "sms:555:hi" gives phone 555 and content hi.
        parsed<SMSBarcode>("sms:555:hi").let { assertEquals("555", it.phone); assertEquals("hi", it.content) }
        // Subject and body follow the address after '?', joined by '&'; without them, as the next
        // case shows, the address alone still parses.
        parsed<EmailBarcode>("mailto:a@b.c?subject:Hi&body:Yo").let {
            assertEquals("a@b.c", it.email); assertEquals("Hi", it.subject); assertEquals("Yo", it.body)
        }
        assertEquals("a@b.c", parsed<EmailBarcode>("mailto:a@b.c").email)
        // A VCardBarcode's own encode output is the input, so this case holds for whatever format
        // encode writes.
        parsed<VCardBarcode>(VCardBarcode(name = "Ann", phone = "42").encode()).let {
            assertEquals("Ann", it.name); assertEquals("42", it.phone)
        }
        assertEquals(7, parsed<BatchBarcode>("BEGIN:BATCH\nSTART:3\nCOUNT:7\nEND:BATCH").count)
        assertEquals("Bob", parsed<MECardBarcode>("MECARD:N:Bob;TEL:1;;").name)
        assertEquals("home", parsed<WIFIBarcode>("WIFI:T:WPA;S:home;P:pw;H:true;").ssid)
        // facetime: puts the address in alternate, while facetime-audio: puts the number in
        // contact.
        assertEquals("joe@x.y", parsed<FaceTimeBarcode>("facetime:joe@x.y").alternate)
        assertEquals("555", parsed<FaceTimeBarcode>("facetime-audio:555").contact)
        assertEquals(BarcodeType.CALENDAR, parsed<CalendarBarcode>("BEGIN:VEVENT\nEND:VEVENT").barcodeType)
        assertEquals("com.x", parsed<MarketBarcode>("market://details?id=com.x").packageName)
        // An https link stays a TextBarcode but is typed HTTP; text with no known prefix becomes
        // TEXT with its content unchanged.
        assertEquals(BarcodeType.HTTP, parsed<TextBarcode>("https://example.com").barcodeType)
        parsed<TextBarcode>("plain words").let {
            assertEquals(BarcodeType.TEXT, it.barcodeType); assertEquals("plain words", it.content)
        }
    }

    @Test
    fun wifiAndMecardEncodingsParseBack() {
        val wifi = WIFIBarcode("WPA", "home", "pw", true)
        // Fields come in the order type, ssid, password, hidden flag, each ended by ';'.
        assertEquals("WIFI:T:WPA;S:home;P:pw;H:true;", wifi.encode())
        val back = WIFIBarcode.fromText(wifi.encode())
        assertEquals("pw", back.password)
        assertTrue(back.hidden)

        val card = MECardBarcode("A", "1")
        // Unset email and address are still written, as empty fields.
        assertEquals("MECARD:N:A;TEL:1;EMAIL:;ADR:;;", card.encode())
        assertEquals("1", MECardBarcode.CREATOR.parse(card.encode()).phone)
    }

    @Test
    fun valuesWithColonsAndAmpersandsParseBackWhole() {
        // Each value holds a character its own format uses as a separator, such as a colon, an
        // ampersand or a question mark, and must still come back whole.
        assertEquals("at 10:30", parsed<SMSBarcode>(SMSBarcode("555", "at 10:30").encode()).content)
        val mail = EmailBarcode("a@b.c").apply { subject = "Re: a&b?"; body = "at 9:00" }
        parsed<EmailBarcode>(mail.encode()).let { assertEquals(mail.subject, it.subject); assertEquals(mail.body, it.body) }
        assertEquals("pa:ss", parsed<WIFIBarcode>(WIFIBarcode("WPA", "home", "pa:ss").encode()).password)
        assertEquals("Rm 1:2", parsed<MECardBarcode>(MECardBarcode("A", "1", "", "Rm 1:2").encode()).address)
        assertEquals("http://x.y/", parsed<BatchBarcode>(BatchBarcode(1, 2, 1, 0, "http://x.y/", null).encode()).prefix)
        assertEquals("https://x.y:8443/me", parsed<VCardBarcode>(VCardBarcode(name = "Ann").apply { url = "https://x.y:8443/me" }.encode()).url)
        // A field left out ends the text with '&', which is no part of the value.
        assertEquals("Hi", parsed<EmailBarcode>(EmailBarcode("a@b.c").apply { subject = "Hi" }.encode()).subject)
    }

    @Test
    fun cardMadeFromAScannedMecardIsAVcard() {
        // Even when typed MECARD, a VCardBarcode encodes so that it parses back as a VCardBarcode.
        val card = VCardBarcode(name = "Ann", phone = "42").apply { barcodeType = BarcodeType.MECARD }
        assertEquals("Ann", parsed<VCardBarcode>(card.encode()).name)
    }

    @Test
    fun appStoreLinkKeepsOnlyTheId() {
        // Only the numeric id after "id" is kept as content; the country segment and the extra
        // query parameters are dropped, and encode rebuilds the link with only mt=8.
        val barcode = TextBarcode.fromText("https://itunes.apple.com/cn/app/id414478124?mt=8&ls=1")
        assertEquals(BarcodeType.APPSTORE, barcode.barcodeType)
        assertEquals("414478124", barcode.content)
        assertEquals("https://itunes.apple.com/app/id414478124?mt=8", barcode.encode())
        // A link with no id gives empty content, and a segment that only starts with "id" is
        // passed over, so id1234 is still found.
        assertEquals("", TextBarcode.fromText("https://itunes.apple.com/cn/app").content)
        assertEquals("1234", TextBarcode.fromText("https://itunes.apple.com/us/app/idle-heroes/id1234?mt=8").content)
    }

    @Test
    fun batchCodesFollowStepPaddingHexAndCapitals() {
        // start 5, count 3, step 2, numeric mode 0: the codes are 5, 7 and 9, zero-padded to four
        // digits and wrapped in the prefix and suffix.
        val batch = BatchBarcode(5, 3, 2, 0, "A-", "-Z")
        batch.padding = 4
        assertEquals(listOf("A-0005-Z", "A-0007-Z", "A-0009-Z"), batch.generateCodes())

        // Numeric mode 3 gives lower-case hex: 255 and 256 become ff and 100, padded to 00ff and
        // 0100.
        val hex = BatchBarcode(255, 2, 1, 3, null, null)
        hex.padding = 4
        assertEquals(listOf("00ff", "0100"), hex.generateCodes())
        hex.uppercase = true
        assertEquals("00FF", hex.generateCodes()[0])

        // A count of zero yields no codes.
        assertTrue(BatchBarcode(0, 0, 1, 0, null, null).generateCodes().isEmpty())
        // Padding and upper case survive encode and parse, since the generated codes match.
        assertEquals(hex.generateCodes(), BatchBarcode.parse(hex.encode()).generateCodes())
        val back = BatchBarcode.parse(BatchBarcode(1, 4, 3, 3, "p", null).encode())
        assertEquals(listOf(1, 4, 3, 3), listOf(back.start, back.count, back.step, back.numericMode))
        assertEquals("p", back.prefix)
        // An unset suffix parses back as null, not as an empty string.
        assertEquals(null, back.suffix)
    }

    @Test
    fun parcelRoundTripKeepsFieldsAndType() {
        val source = TextBarcode.fromText("http://example.com/x")
        val parcel = Parcel.obtain()
        source.writeToParcel(parcel, 0)
        // The parcel is rewound before reading, or createFromParcel would start reading from its
        // end.
        parcel.setDataPosition(0)
        val copy = TextBarcode.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        assertEquals("http://example.com/x", copy.content)
        assertEquals(BarcodeType.HTTP, copy.barcodeType)
        // The copy is a new object that carries both the content and the type.
        assertFalse(copy === source)
    }
}
