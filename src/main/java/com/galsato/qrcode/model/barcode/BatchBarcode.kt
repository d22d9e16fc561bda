/*
 * Describes a run of sequential codes built from a start value, a count and a step, each number
 * formatted as zero-padded decimal or hexadecimal, optionally uppercased, and wrapped in a prefix
 * and suffix. encode writes the settings as FIELD:value lines between BEGIN and END markers, and
 * parse reads them back into a new instance. The parcel constructor and writeToParcel carry the
 * same fields, filePath included, in one fixed order. generateCodes expands the settings into the
 * code strings, and cleanup removes what lies at filePath and at filePath plus ".zip", then
 * forgets the path.
 */
package com.galsato.qrcode.model.barcode

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.galsato.qrcode.util.FileUtil
import java.io.File

class BatchBarcode() : AbstractBarcode(BarcodeType.BATCH) {
    // 起始值
    var start = 0
    //数量
    var count = 1
    //步长
    var step = 1
    //数字模式 3 十六进制，其余 十进制
    var numericMode = 0
    //前缀
    var prefix: String? = null
    //后缀
    var suffix: String? = null
    //大写
    var uppercase = false
    //补足位
    var padding: Long = 1
    //文件路径
    var filePath: String? = null

    /**
     * The companion is named CREATOR, so the class exposes the static CREATOR field that Android's
     * Parcelable lookup expects; it also hosts the text parser.
     */
    companion object CREATOR : Parcelable.Creator<BatchBarcode> {
        fun parse(str: String): BatchBarcode {
            val barcode = BatchBarcode()
            // Reads one FIELD:value per line. Every field that encode writes comes back; filePath
            // keeps its default.
            val array = str.split("\n".toRegex()).dropLastWhile { it.isEmpty() }
            for (item in array) {
                // The "VERSION:1.0" line that encode writes is not equal to "VERSION:", but it
                // matches none of the field prefixes below, so it is ignored all the same.
                if (("BEGIN:" +barcode.rawValue()) == item
                        || ("END:" + barcode.rawValue()) == item
                        || "VERSION:" == item) {
                    continue
                }
                // Only the first ':' separates, so "PREFIX:a:b" gives prefix "a:b".
                val split = item.split(":".toRegex(), 2).dropLastWhile { it.isEmpty() }
                // A line with an empty value such as "PREFIX:" keeps only one part once trailing
                // empty parts are dropped, so that field keeps its default.
                if (split.size > 1) {
                    val value = split[1]
                    if (item.startsWith("START:")) {
                        // A value that cannot be parsed falls back to the field's default, so
                        // "START:abc" gives 0.
                        barcode.start = try{ value.toInt() } catch (e:Exception) { 0 }
                    }
                    if (item.startsWith("COUNT:")) {
                        barcode.count = try { value.toInt() }catch (e: Exception){ 1 }
                    }
                    if (item.startsWith("STEP:")) {
                        barcode.step = try { value.toInt() }catch (e: Exception){ 1 }
                    }
                    if (item.startsWith("NUMERIC:")) {
                        barcode.numericMode = try { value.toInt() }catch (e: Exception){ 0 }
                    }
                    if (item.startsWith("PREFIX:")) {
                        barcode.prefix = value
                    }
                    if (item.startsWith("SUFFIX:")) {
                        barcode.suffix = value
                    }
                    if (item.startsWith("PADDING:")) {
                        barcode.padding = try { value.toLong() }catch (e: Exception){ 1 }
                    }
                    if (item.startsWith("UPPERCASE:")) {
                        // Only "true" in any letter case gives true; any other text gives false.
                        barcode.uppercase = value.toBoolean()
                    }
                }
            }
            return barcode
        }

        override fun createFromParcel(parcel: Parcel): BatchBarcode {
            return BatchBarcode(parcel)
        }

        override fun newArray(size: Int): Array<BatchBarcode?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a change to one side
     * must be made on both.
     */
    constructor(parcel: Parcel) : this() {
        start = parcel.readInt()
        count = parcel.readInt()
        step = parcel.readInt()
        numericMode = parcel.readInt()
        prefix = parcel.readString()
        suffix = parcel.readString()
        // uppercase travels as an int, with 1 meaning true.
        uppercase = parcel.readInt() == 1
        padding = parcel.readLong()
        filePath = parcel.readString()
    }

    /**
     * uppercase, padding and filePath keep their defaults of false, 1 and null.
     */
    constructor(start: Int,
                count: Int,
                step: Int,
                numericMode: Int,
                prefix: String?,
                suffix: String?): this() {
        this.start = start
        this.count = count
        this.step = step
        this.numericMode = numericMode;
        this.prefix = prefix;
        this.suffix = suffix;
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(start)
        dest.writeInt(count)
        dest.writeInt(step)
        dest.writeInt(numericMode)
        dest.writeString(prefix)
        dest.writeString(suffix)
        dest.writeInt(if (uppercase) 1 else 0)
        dest.writeLong(padding)
        dest.writeString(filePath)
    }

    override fun summary(): String {
        // For example, start 5, count 3 and step 2 give "5 3 2".
        return "$start $count $step"
    }

    override fun encode(): String {
        val builder = StringBuilder()
        // Produces one FIELD:value line per setting between the BEGIN and END markers; the END
        // line has no trailing newline.
        builder.append("BEGIN:" + rawValue() + "\n")
        builder.append("VERSION:1.0\n")
        builder.append("START:$start\n")
        builder.append("COUNT:$count\n")
        builder.append("STEP:$step\n")
        builder.append("NUMERIC:$numericMode\n")
        builder.append("PADDING:$padding\n")
        builder.append("UPPERCASE:$uppercase\n")
        // A null or empty prefix or suffix is left out, so parse gives back null for it.
        if (!TextUtils.isEmpty(prefix)) {
            builder.append("PREFIX:" + prefix + "\n")
        }
        if (!TextUtils.isEmpty(suffix)) {
            builder.append("SUFFIX:" + suffix + "\n")
        }
        builder.append("END:" + rawValue())
        return builder.toString()
    }

    fun cleanup(){
        filePath?.let {
            try {
                FileUtil.deleteRecursively(File(it))
                FileUtil.deleteRecursively(File("$it.zip"))
            }catch (e: Exception){
                e.printStackTrace()
            }
            // The path is cleared even when deletion throws, so a second cleanup call does
            // nothing.
            filePath = null
        }
    }

    fun generateCodes(): List<String> {
        val dataList = ArrayList<String>()
        // A count of zero or less yields an empty list.
        if (count > 0) {
            for (i in 0 until count) {
                // For example, start 5 and step 2 give 5, 7 and 9 when count is 3.
                val value = start + i * step
                // padding is the minimum width, filled with zeros: padding 4 and value 7 give
                // "0007"; in hexadecimal mode, value 255 gives "00ff", or "00FF" when uppercase is
                // set.
                var text = String.format("%0" + padding + "d", value)
                if (numericMode == 3) {
                    text = String.format("%0" + padding + "x", value)
                }
                if (uppercase) {
                    text = text.uppercase()
                }
                // A null prefix or suffix contributes nothing.
                dataList.add(StringBuilder().append(prefix ?: "")
                    .append(text)
                    .append(suffix ?: "")
                    .toString()
                )
            }
        }
        return dataList
    }

    override fun toString(): String {
        // Null fields print as "null".
        return "$start $count $step $numericMode $prefix $suffix $uppercase $padding $filePath"
    }
}
