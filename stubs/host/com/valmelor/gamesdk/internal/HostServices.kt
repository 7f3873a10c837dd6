/*
 * Stand-in for the SDK host's internal services that the plug-in uses: the logout notice, the
 * app's foreground state, preferences, password encryption and the main thread. See README.md.
 */
package com.valmelor.gamesdk.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Observable
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Tells its observers that the host logged the user out.
 */
object LogoutAwareObservable : Observable() {
    fun notifyLogout() {
        setChanged()
        notifyObservers()
    }
}

/**
 * The app is in the foreground while one of its activities is started.
 */
object AppLifecycleObserver : Application.ActivityLifecycleCallbacks {

    interface OnAppLifecycleChangeListener {
        fun onForeground()
        fun onBackground()
    }

    private val mListeners = mutableListOf<OnAppLifecycleChangeListener>()

    private var mStarted = 0

    /** The host's start-up: a new process, with no activity started and no listener yet. */
    fun install(application: Application) {
        mStarted = 0
        mListeners.clear()
        application.registerActivityLifecycleCallbacks(this)
    }

    fun registerListener(listener: OnAppLifecycleChangeListener) {
        mListeners += listener
    }

    fun unregisterListener(listener: OnAppLifecycleChangeListener) {
        mListeners -= listener
    }

    override fun onActivityStarted(activity: Activity) {
        if (mStarted++ == 0) mListeners.toList().forEach { it.onForeground() }
    }

    override fun onActivityStopped(activity: Activity) {
        if (--mStarted == 0) mListeners.toList().forEach { it.onBackground() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}

/**
 * Values kept in the host context's SharedPreferences.
 */
object Prefs {
    private val prefs
        get() = StandInHost.context.getSharedPreferences("gamesdk_host", Context.MODE_PRIVATE)

    fun putLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    /** -1 when the key was never written. */
    fun getLong(key: String): Long = prefs.getLong(key, -1L)
}

/**
 * AES-GCM with a random IV in front of the cipher text, Base64 encoded.
 */
object PwdEncrypt {
    private val key = SecretKeySpec(
        MessageDigest.getInstance("SHA-256").digest("gamesdk-stand-in-host".toByteArray()), "AES")

    fun encryptPwd(pwd: String): String {
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, iv))
        return Base64.encodeToString(iv + cipher.doFinal(pwd.toByteArray()), Base64.NO_WRAP)
    }

    fun decryptPwd(encrypted: String): String {
        val bytes = Base64.decode(encrypted, Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, bytes, 0, 12))
        return String(cipher.doFinal(bytes, 12, bytes.size - 12))
    }
}

object AsyncExecutor {
    fun runOnUiThread(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }
}
