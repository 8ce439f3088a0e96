/*
 * Handles a finished DownloadManager download. It finds the file's local URI, hashes the
 * downloaded content with SHA-1 and compares the result with the apk_hash string kept in the
 * preference SharedPreferences file. Only on a match does it hand a URI for the file to
 * SystemUtils.installApk. A missing path or an unreadable file shows a failure toast.
 */
package com.evbetor.iapp.receiver

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import com.evbetor.iapp.util.EqualityUtils
import com.evbetor.iapp.util.MessageDigestUtils
import com.evbetor.iapp.util.SystemUtils
import com.evbetor.iapp.util.ToastUtils
import com.orhanobut.logger.Logger
import java.io.File
import java.io.FileNotFoundException

/**
 * 安装广播接收器
 */
class PackageInstallReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
        // Broadcasts without a download id are ignored, since -1 is the default returned when the
        // extra is absent.
        if (downloadId == -1L) return
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloadUri = downloadManager.getUriForDownloadedFile(downloadId)
        //get the downloaded file
        val query = downloadManager.query(DownloadManager.Query().setFilterById(downloadId))

        // An empty cursor, meaning no row for this id, yields an empty path; the cursor is closed
        // right after it is read.
        val path = if (query.moveToFirst()) {
            query.getString(query.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
        } else ""
        query.close()

        if (path.isNullOrBlank()) {
            ToastUtils.showToast(context, "示例应用更新失败，请重试")
            return
        }

        //验证文件hash值

        val sharedPreferences = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
        val originHash = sharedPreferences.getString("apk_hash", "")

        try {
            val inputStream = context.contentResolver.openInputStream(downloadUri)
            val hash = MessageDigestUtils.digest(inputStream, MessageDigestUtils.ALGORITHM.SHA_1)
            Logger.d("hash:%s, apk hash:%s", hash, originHash)
            // When the hashes differ, the method returns with no install and no toast.
            if (EqualityUtils.isEqual(hash, originHash)) {

                var uri: Uri? = null
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Uri.parse(path).path drops the file scheme from COLUMN_LOCAL_URI, leaving
                    // the file-system path that File needs.
                    val file = File(Uri.parse(path).path)
                    uri = FileProvider.getUriForFile(context, "com.evbetor.iapp.provider", file)
                } else {
                    uri = Uri.parse(path)
                }
                SystemUtils.installApk(context, uri)
            }

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            ToastUtils.showToast(context, "示例应用更新失败，请重试")
        }
    }
}
