/*
 * Checks VersionUpgradeService. A start with a download URL and VERSION_CODE queues one
 * DownloadManager request into the app's external downloads directory and keeps its id in Prefs. A
 * repeat start while the download runs only shows a toast. A successful completion broadcast opens
 * the installer with a content URI, and a file already on disk is installed without downloading
 * again. A failed download or an installed package removes the request and resets the id to -1,
 * and the package case also stops the service. A start without data stops at once.
 */
package com.valmelor.gamesdk.plugin.base.service

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import com.valmelor.gamesdk.internal.Prefs
import com.valmelor.gamesdk.plugin.base.PluginTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.io.File

class VersionUpgradeServiceTest : PluginTest() {

    /**
     * Being a getter, this builds a fresh intent on each use; its data points at the test server.
     */
    private val apk get() = Intent(app, VersionUpgradeService::class.java)
        .setData(Uri.parse(server.url("/game-5.apk").toString())).putExtra("VERSION_CODE", 5)

    private val downloads get() = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)

    /**
     * The installer intent is recognised by ACTION_VIEW and the APK MIME type.
     */
    private fun installer(): Intent = shadowOf(app).nextStartedActivity.also {
        assertEquals(Intent.ACTION_VIEW, it.action)
        assertEquals("application/vnd.android.package-archive", it.type)
    }

    @Test
    fun downloadsOnceThenInstalls() {
        val controller = Robolectric.buildService(VersionUpgradeService::class.java, apk).create().startCommand(0, 1)
        val id = Prefs.getLong("VERSION_UPGRADE_DOWNLOAD_ID")
        val request = shadowOf(downloads.getRequest(id))
        assertEquals(apk.data, request.uri)
        // The file is named after the app label and the version code, giving label-5.apk.
        val file = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "${app.applicationInfo.loadLabel(app.packageManager)}-5.apk")
        assertEquals(Uri.fromFile(file), request.destination)

        // The status is set on the shadow request, so the service sees a running download.
        request.status = DownloadManager.STATUS_RUNNING
        controller.withIntent(apk).startCommand(0, 2)
        assertEquals("正在下载中，可前往通知栏查看下载进度", toast())
        assertEquals(1, downloads.requestCount)

        request.status = DownloadManager.STATUS_SUCCESSFUL
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        // The broadcast is handled through the main looper, so this waits until an activity start
        // is recorded. peek does not consume it, which leaves it for installer().
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals("content", installer().data!!.scheme)

        file.parentFile!!.mkdirs()
        file.writeText("apk")
        // The APK already exists, so this start installs it directly, and the request count stays
        // at 1.
        controller.withIntent(apk).startCommand(0, 3)
        assertTrue(installer().data.toString().endsWith("/" + file.name))
        assertEquals(1, downloads.requestCount)
    }

    @Test
    fun failedDownloadAndInstalledAppAreForgotten() {
        val controller: ServiceController<VersionUpgradeService> =
            Robolectric.buildService(VersionUpgradeService::class.java, apk).create().startCommand(0, 1)
        val id = Prefs.getLong("VERSION_UPGRADE_DOWNLOAD_ID")
        shadowOf(downloads.getRequest(id)).status = DownloadManager.STATUS_FAILED
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        // After the failed download the id is reset to -1 and the request is removed.
        idleUntil { Prefs.getLong("VERSION_UPGRADE_DOWNLOAD_ID") == -1L }
        assertNull(downloads.getRequest(id))

        controller.withIntent(apk).startCommand(0, 2)
        val next = Prefs.getLong("VERSION_UPGRADE_DOWNLOAD_ID")
        // A restart after the failure queues a new request with a different id.
        assertTrue(next != id && next >= 0)
        // The package added is this app's own, which clears the pending download and stops the
        // service.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:${app.packageName}")))
        idleUntil { Prefs.getLong("VERSION_UPGRADE_DOWNLOAD_ID") == -1L }
        assertNull(downloads.getRequest(next))
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)

        // This start has no intent data, and the service stops at once.
        val empty = Robolectric.buildService(VersionUpgradeService::class.java).create().startCommand(0, 1).get()
        assertTrue(shadowOf(empty).isStoppedBySelf)
    }
}
