/*
 * Downloads an upgrade APK through the system DownloadManager and hands the file to the installer,
 * keeping one download id in Prefs under KEY_DOWNLOAD_ID, with -1 meaning none is tracked.
 * onStartCommand passes the intent's data URI and VERSION_CODE extra to startDownload.
 * startDownload does one of three things: it shows a toast for a download still in progress,
 * installs an APK already on disk, or enqueues a new request. Two receivers, registered in
 * onCreate and unregistered in onDestroy, finish the flow. The completion receiver installs a
 * finished download or clears a failed one. The package-added receiver removes the download and
 * stops the service once this app's package has been installed.
 */
package com.valmelor.gamesdk.plugin.base.service

import android.app.DownloadManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.os.IBinder

import com.valmelor.gamesdk.internal.Prefs
import com.valmelor.gamesdk.plugin.base.PluginHostCompat
import com.valmelor.gamesdk.plugin.base.ktx.startInstallApp
import com.valmelor.gamesdk.plugin.base.ktx.toast
import com.valmelor.gamesdk.util.Logger
import com.valmelor.gamesdk.util.getAppName

import java.io.File

class VersionUpgradeService : Service() {

    companion object {
        private const val TAG: String = "VersionUpgradeService"

        /**
         * Prefs key for the id of the tracked download; every reset path writes -1 here.
         */
        private const val KEY_DOWNLOAD_ID: String = "VERSION_UPGRADE_DOWNLOAD_ID"
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * The app name is both the notification title and the APK file name prefix, so the name
     * checked in startInstall matches the name used when downloading.
     */
    private val mAppName: String by lazy { PluginHostCompat.context.getAppName() }

    /**
     * Assigned in onCreate before either receiver is registered, so the receivers and
     * startDownload can use it.
     */
    private lateinit var mDownloadManager: DownloadManager

    private val mDownloadCompleteReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // If the broadcast carries no id extra, -1 is queried instead; the broadcast's id is
            // used as is and is not compared with the stored id.
            val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)

            val query = DownloadManager.Query().setFilterById(downloadId)
            val cursor = mDownloadManager.query(query)
            if (null != cursor && cursor.moveToFirst()) {
                val downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                cursor.close()

                when (downloadStatus) {
                    DownloadManager.STATUS_SUCCESSFUL -> {
                        // If DownloadManager gives no URI for the finished file, nothing is
                        // installed and the stored id is left as is.
                        val uri = mDownloadManager.getUriForDownloadedFile(downloadId) ?: return
                        startInstallApp(PluginHostCompat.context, uri)
                    }
                    DownloadManager.STATUS_FAILED -> {
                        // Removing the failed task and resetting the stored id makes the next
                        // startDownload enqueue a fresh request.
                        mDownloadManager.remove(downloadId)
                        Prefs.putLong(KEY_DOWNLOAD_ID, -1)
                    }
                }
            } else {
                // No row for the id means the task no longer exists, so the stored id is cleared.
                cursor?.close()
                Prefs.putLong(KEY_DOWNLOAD_ID, -1)
            }
        }
    }

    private val mAppInstallBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val data = intent.data ?: return
            // Package broadcasts carry a "package:<name>" URI, so the scheme-specific part is the
            // installed package name.
            val packageName = data.encodedSchemeSpecificPart ?: return
            // Only this app's own installation counts as a completed upgrade.
            if (packageName == this@VersionUpgradeService.packageName) {
                val downloadId = Prefs.getLong(KEY_DOWNLOAD_ID)
                mDownloadManager.remove(downloadId)
                Prefs.putLong(KEY_DOWNLOAD_ID, -1L)
                this@VersionUpgradeService.stopSelf()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        mDownloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        registerReceiver(mDownloadCompleteReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        registerReceiver(mAppInstallBroadcastReceiver, IntentFilter().apply {
            addAction(Intent.ACTION_PACKAGE_ADDED)
            // Without the package data scheme the filter would not match ACTION_PACKAGE_ADDED
            // broadcasts, because they carry a package URI.
            addDataScheme("package")
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both receivers are unregistered here to pair with their registration in onCreate.
        unregisterReceiver(mDownloadCompleteReceiver)
        unregisterReceiver(mAppInstallBroadcastReceiver)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A start intent without a data URI has nothing to download, so the service stops itself.
        if (null != intent && null != intent.data) {
            val uri = intent.data ?: return super.onStartCommand(intent, flags, startId)
            // A missing VERSION_CODE defaults to -1, which gives a file name such as
            // "Game--1.apk".
            val versionCode = intent.getIntExtra("VERSION_CODE", -1)
            startDownload(uri, versionCode)
        } else {
            stopSelf()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    private fun startDownload(downloadUri: Uri, versionCode: Int) {
        Logger.debug(TAG, "startDownload: uri=$downloadUri , versionCode=$versionCode")

        val downloadId = Prefs.getLong(KEY_DOWNLOAD_ID)
        // The 0 returned for an unknown or reset id matches no DownloadManager status, so the else
        // branch enqueues a new download.
        val downloadStatus = getDownloadStatus(downloadId)

        Logger.debug(TAG, "startDownload: downloadStatus=$downloadStatus")

        when (downloadStatus) {
            DownloadManager.STATUS_PAUSED, DownloadManager.STATUS_PENDING,
            DownloadManager.STATUS_RUNNING -> {
                // 该下载任务正在进行，直接提示
                toast(this, "正在下载中，可前往通知栏查看下载进度")
            }
            // A successful status does not guarantee the file for this versionCode exists, for
            // example after deletion or with a different version code, so a missing file triggers
            // a new download.
            DownloadManager.STATUS_SUCCESSFUL -> {
                // 成功下载，直接安装
                if (!startInstall(versionCode)) {
                    realStartDownload(downloadUri, versionCode)
                }
            }
            else -> {
                // 下载失败或者任务不存在，重试
                realStartDownload(downloadUri, versionCode)
            }
        }
    }

    private fun newDownloadRequest(downloadUri: Uri, destinationUri: Uri, title: String): DownloadManager.Request {
        return DownloadManager.Request(downloadUri).apply {
            setTitle(title)
            setDestinationUri(destinationUri)
            // This visibility keeps the notification shown while the file downloads and after it
            // completes.
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        }
    }

    private fun realStartDownload(downloadUri: Uri, versionCode: Int) {
        val request = newDownloadRequest(downloadUri, getDestinationUri(versionCode), mAppName)
        // The previously stored id is overwritten, not removed, so the receivers and later calls
        // track only this new task.
        val downloadId = mDownloadManager.enqueue(request)
        Logger.debug(TAG, "enqueue: download id = $downloadId")
        Prefs.putLong(KEY_DOWNLOAD_ID, downloadId)
    }

    // Returns 0 when there is no known download for this id
    private fun getDownloadStatus(downloadId: Long): Int {
        // Any negative id, including the -1 reset marker, is treated as no download without
        // querying.
        if (downloadId < 0) return 0
        val query = DownloadManager.Query().setFilterById(downloadId)
        val cursor = mDownloadManager.query(query)
        if (null != cursor) {
            if (cursor.moveToNext()) {
                val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                cursor.close()
                return status
            }
            cursor.close()
        }
        return 0
    }

    private fun getDestinationUri(versionCode: Int): Uri {
        return Uri.fromFile(getDestinationFile(versionCode))
    }

    /**
     * Files go to the app-specific external Downloads directory; for example, mAppName "Game" and
     * versionCode 12 give "Game-12.apk".
     */
    private fun getDestinationFile(versionCode: Int): File {
        val dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        return File(dir, "$mAppName-$versionCode.apk")
    }

    /**
     * Returns true only when the file exists and the installer was started; false tells
     * startDownload to download again.
     */
    private fun startInstall(versionCode: Int): Boolean {
        val destinationFile = getDestinationFile(versionCode)
        if (destinationFile.exists()) {
            // 安装包存在，安装
            startInstallApp(PluginHostCompat.context, destinationFile)
            return true
        }
        return false
    }
}
