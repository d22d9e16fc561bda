/*
 * Groups file helpers: zipping a folder tree, deleting a tree, writing a Bitmap as a JPEG or as a
 * PNG in DCIM with a media-scan broadcast, reading a stream into text, and guessing MIME types
 * from media metadata or a file extension. The methods share no state, and each opens and closes
 * its own streams. zipFolder is the entry point for the recursive addToZip.
 */
package com.galsato.qrcode.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.galsato.qrcode.provider.CustomFileProvider
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object FileUtil {

    /**
     * 无损压缩ZIP
     *
     * @param srcFolder 待压缩文件夹
     * @param zipPath   生成路径
     */
    @Throws(IOException::class)
    fun zipFolder(srcFolder: String, zipPath: String) {
        // The output stream is opened before the try, so an exception during the walk still closes
        // it in finally. finish writes the archive's central directory before close.
        val zos = ZipOutputStream(FileOutputStream(zipPath))
        val src = File(srcFolder)
        // Splitting the folder into a parent path and a name lets addToZip join them back, so
        // entry names start below the folder. For example, /a/b/pics gives /a/b/ and pics.
        val parentPath = src.parent + File.separator
        val filename = src.name
        try {
            addToZip(parentPath, filename, zos)
            zos.finish()
        } finally {
            zos.close()
        }
    }

    /**
     * Writes a file as one entry, or recurses into a folder. entryDir is null only for the folder
     * passed to zipFolder, whose own name never appears in any entry.
     */
    @Throws(IOException::class)
    private fun addToZip(folder: String, fileName: String, zos: ZipOutputStream?, entryDir: String? = null) {
        if (zos == null) {
            return
        }
        val folderFile = File(folder + fileName)
        if (folderFile.isFile) {
            val fis = FileInputStream(folderFile)
            // The entry name is the path below the zipped folder, so its subfolders stay apart.
            val ze = ZipEntry((entryDir ?: "") + fileName)
            zos.putNextEntry(ze)
            val buf = ByteArray(4096)
            var len = 0
            // Copies in 4096-byte chunks. read returns -1 at end of file, and only len bytes of
            // the last chunk are written.
            while (fis.read(buf).also { len = it } != -1) {
                zos.write(buf, 0, len)
            }
            fis.close()
            zos.closeEntry()
        } else {
            // The path must exist: list() gives null for a path that is neither a file nor a
            // readable folder, and !! then throws.
            val fileList = folderFile.list()!!
            // An empty folder still gets an entry ending in the separator, so it is kept in the
            // archive.
            if (fileList.isEmpty()) {
                zos.putNextEntry(ZipEntry((entryDir ?: "") + fileName + File.separator))
                zos.closeEntry()
            }
            var i = 0
            while (i < fileList.size) {
                // The zipped folder's own files take no folder name (entryDir is null only there).
                addToZip(folder + fileName + "/", fileList[i], zos, entryDir?.let { it + fileName + "/" } ?: "")
                i++
            }
        }
    }

    /**
     * 递归删除文件或文件夹(包括文件夹本身)
     */
    fun deleteRecursively(file: File?) {
        file ?: return
        try {
            // Children are removed first because File.delete fails on a folder that still holds
            // files. An error while listing is printed, and deleting this file is still tried.
            if (file.isDirectory) {
                val files = file.listFiles()
                if (files != null && files.isNotEmpty()) {
                    var i = 0
                    while (i < files.size) {
                        deleteRecursively(files[i])
                        i++
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        file.delete()
    }

    /**
     * 保存Bitmap到JPEG文件中
     */
    fun saveBitmapAsJpeg(bitmap: Bitmap, directory: String, targetFileName:String? = null):String{
        val targetDirFile = File(directory)
        val date = Date()
        // Without a target name, the name is IMG_ plus the current time as yyyyMMddHHmmss plus
        // .jpg, so two unnamed saves in the same second write the same path.
        var fileName =targetFileName ?: "IMG_${SimpleDateFormat("yyyyMMddHHmmss").format(date)}.jpg"
        if(targetDirFile.exists() || targetDirFile.mkdirs()){
            val filePath = "${directory}${File.separator}${fileName}"
            val file = File(filePath)
            var out: FileOutputStream? =null
            try{
               out = FileOutputStream(file)
               // Quality 70 on the 0 to 100 JPEG scale.
               bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out)
               out.close()
           }catch (ignore: Exception){
               return ""
           }finally {
               try{
                   out?.close()
               }catch (ignore: Exception){}
           }
           // "" means the directory could not be created or the file could not be written.
           return filePath
        }
        return ""
    }

    /**
     * 保存Bitmap到DCIM中
     */
    fun saveBitmapToGallery(context:Context, bitmap: Bitmap, successTask: Runnable,failedTask: Runnable) {
        // The name comes from epoch millis, so saves in different milliseconds get different
        // files.
        val fileName = "IMG_" + System.currentTimeMillis() + ".PNG"
        var fileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).path
        val file = File(fileDir)
        if (!file.exists()) {
            // mkdirs creates missing parents too, so the save works where DCIM's parent is missing.
            file.mkdirs()
        }
        val currentImageFile = File(file,fileName)
        var fos: FileOutputStream? = null
        try {
            // If mkdirs failed, opening the stream throws FileNotFoundException, which is an
            // IOException, so failedTask runs.
            fos = FileOutputStream(currentImageFile)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            fos.close()
            val localPath = currentImageFile.absolutePath
            //第三个参数是图片的标题，第四个参数是描述
            try {
                // A FileNotFoundException from the MediaStore insert is only printed, so the save
                // still goes on to the broadcast and successTask.
                MediaStore.Images.Media.insertImage(
                    context.contentResolver, localPath, fileName, null
                )
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
            // 通知图库更新
            var intent: Intent? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The manifest's provider; a file outside its paths throws IllegalArgumentException.
                var uriForFile: Uri =FileProvider.getUriForFile(
                    context,
                    CustomFileProvider.FILE_PROVIDER, currentImageFile
                )
                intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uriForFile)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                val uri = Uri.fromFile(currentImageFile)
                intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
            }
            context.sendBroadcast(intent)
            // failedTask runs on IOException or a file the provider cannot share.
            successTask.run()
        } catch (e: IOException) {
            e.printStackTrace()
            failedTask.run()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            failedTask.run()
        }
    }

    /**
     * 读取文件
     */
    fun readText(inputStream: InputStream): String {
        var buffer: BufferedReader? = null
        var json = ""
        try {
            buffer = BufferedReader(InputStreamReader(inputStream))
            var line = buffer.readLine()
            while (line != null) {
                // Lines are joined without their line breaks, so "a" and "b" on two lines become
                // "ab". On an IOException, the text read so far is returned.
                json += line
                line = buffer.readLine()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            if (buffer != null) {
                try {
                    // Closing the reader also closes the InputStream passed in, so the caller
                    // cannot read it afterwards.
                    buffer.close()
                } catch (ignored: IOException) {
                }
            }
        }
        return json
    }

    fun getMediaMimeType(localPath: String?): String {
        val mmr = MediaMetadataRetriever()
        if (localPath != null) {
            try {
                mmr.setDataSource(localPath)
                return mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)!!
            } catch (ignored: RuntimeException) {
            } finally {
                mmr.release()
            }
        }
        return "*/*"
    }

    /**
     * 获取文件类型
     */
    fun getMimeType(file: String): String {
        val start = file.lastIndexOf(".") + 1
        val str = file.substring(start, file.length).lowercase(Locale.getDefault())
        var type = "*"
        // Only apk returns a full type. Every other case returns a wildcard subtype, with * as the
        // main type for unknown extensions.
        if (str == "apk") {
            return "application/vnd.android.package-archive" // 安装
        } else {
            //视频
            if (str == "3gp" || str == "avi" || str == "mp4" || str == "rmvb") {
                type = "video"
                //音频
            } else if (str == "m4a" || str == "mid" || str == "mp3" || str == "ogg" || str == "wav" || str == "xmf") {
                type = "audio"
                // 图片
            } else if (str == "bmp" || str == "gif" || str == "jpg" || str == "png" || str == "jpeg") {
                type = "image"
                //文本
            } else if (str == "log" || str == "txt") {
                type = "text"
            }
        }
        type += "/*"
        return type
    }
}
