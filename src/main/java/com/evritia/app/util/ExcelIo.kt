/*
 * Builds xlsx exports in the app's cache and hands them to other apps: the package overload turns
 * a package and its scenes into workbook bytes with a filename-safe name, the byte overload writes
 * them under cacheDir/exports, and shareIntent wraps the file in a content URI for ACTION_SEND.
 */
package com.evritia.app.util

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.evritia.app.data.excel.XlsxExporter
import com.evritia.app.data.model.Package
import com.evritia.app.data.model.Scene
import java.io.File
import java.io.FileOutputStream

/** 导出的 xlsx：写入缓存目录，再经 FileProvider 分享。 */
object ExcelIo {

    fun writeToCache(context: Context, pkg: Package, scenes: List<Scene>): File {
        val bytes = XlsxExporter.export(pkg, scenes)
        // Only ASCII word characters and CJK ideographs are kept, e.g. "A/B 包" becomes "A_B_包";
        // the id is used only when the name is empty.
        val safeName = pkg.name.replace(Regex("[^\\w\u4e00-\u9fa5]"), "_").ifEmpty { pkg.id }
        // The millisecond suffix keeps successive exports of one package from sharing a filename.
        return writeToCache(context, "${safeName}_${System.currentTimeMillis()}.xlsx", bytes)
    }

    /** Writes bytes to cacheDir/exports, the folder that file_paths.xml shares. */
    fun writeToCache(context: Context, fileName: String, bytes: ByteArray): File {
        // mkdirs returns false when the folder already exists, and that result is ignored.
        val dir = File(context.cacheDir, "exports")
        dir.mkdirs()
        val file = File(dir, fileName)
        // An existing file of that name is overwritten; use closes the stream even if writing
        // throws.
        FileOutputStream(file).use { it.write(bytes) }
        return file
    }

    /** ACTION_SEND 分享 xlsx，附带读取权限。 */
    fun shareIntent(context: Context, file: File, title: String? = null): Intent =
        Intent(Intent.ACTION_SEND).apply {
            type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            // getUriForFile throws IllegalArgumentException when the file lies outside the paths
            // this provider shares.
            putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file))
            title?.let { putExtra(Intent.EXTRA_SUBJECT, it) }
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
}
