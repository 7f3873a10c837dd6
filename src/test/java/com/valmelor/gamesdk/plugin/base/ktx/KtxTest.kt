/*
 * Checks the extension helpers. Uri.toBytes reads through the content resolver and gives null when
 * the file cannot be read. The status-bar setters write the window colour, with #2F2F2F as the
 * default. openApp and startInstallApp start nothing for a missing package or a missing APK.
 * isInstalledApp reflects the package manager. An installed package with a launcher activity is
 * opened as a new task.
 */
package com.valmelor.gamesdk.plugin.base.ktx

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.net.Uri
import com.valmelor.gamesdk.plugin.base.PluginTest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.File

class KtxTest : PluginTest() {

    @Test
    fun helpersReadStartAndColour() {
        val uri = Uri.parse("content://com.valmelor.test/avatar")
        // The shadow resolver now serves these three bytes for this uri.
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        assertArrayEquals(byteArrayOf(1, 2, 3), uri.toBytes(app))
        // A missing file gives null rather than an exception.
        assertNull(Uri.fromFile(File(app.filesDir, "missing")).toBytes(app))

        val activity = game()
        activity.setStatusBarColor(Color.RED)
        assertEquals(Color.RED, activity.window.statusBarColor)
        activity.setDefaultStatusBarColor()
        assertEquals(Color.parseColor("#2F2F2F"), activity.window.statusBarColor)

        app.openApp("com.example.none")
        assertFalse(app.isInstalledApp("com.example.none"))
        startInstallApp(app, File(app.filesDir, "missing.apk"))
        // Nothing was read from the started-activity queue since openApp, so this null shows that
        // neither openApp nor startInstallApp started an activity.
        assertNull(shadowOf(app).nextStartedActivity)
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = "com.example.game" })
        // A launcher intent that resolves for the package is what lets openApp find an activity to
        // start.
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.game"),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.game"; name = "Main" } })
        assertTrue(app.isInstalledApp("com.example.game"))
        app.openApp("com.example.game")
        val launched = shadowOf(app).nextStartedActivity
        assertEquals("com.example.game", launched.component!!.packageName)
        // The flags must be exactly FLAG_ACTIVITY_NEW_TASK, and the start comes from the
        // application context.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, launched.flags)
    }
}
