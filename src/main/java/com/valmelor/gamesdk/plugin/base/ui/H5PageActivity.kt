/*
 * Shows a web page in a web view, with a title bar and a progress bar, and gives that page a small
 * JavaScript bridge named YYKit. The page's URI comes from the intent data. starter builds that
 * intent. onCreate binds the views, sets up the settings and clients, and then either loads the
 * URI or finishes if there is none. The web view client stores each started page's URI in a
 * volatile field. On its own thread, the bridge checks that field against the start URI before it
 * returns the user's id and session. Back presses step through the web view history before
 * closing, and the activity finishes whenever it stops.
 */
package com.valmelor.gamesdk.plugin.base.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView

import com.valmelor.gamesdk.internal.AsyncExecutor
import com.valmelor.gamesdk.plugin.base.PluginCache
import com.valmelor.gamesdk.plugin.base.PluginHostCompat
import com.valmelor.gamesdk.plugin.base.R
import com.valmelor.gamesdk.plugin.base.ktx.toast
import com.valmelor.gamesdk.util.Logger

class H5PageActivity : BaseActivity() {

    private lateinit var mTitleView: TextView
    private lateinit var mProgressBar: ProgressBar
    private lateinit var mWebView: WebView

    /** The page now shown in the web view; the bridge reads it from its own thread. */
    @Volatile
    private var mPageUrl: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_h5)
        mTitleView = findViewById(R.id.abc_title)
        mProgressBar = findViewById(R.id.abc_progress)
        mWebView = findViewById(R.id.web_view)
        setupWebSettings()
        findViewById<View>(R.id.abc_back).setOnClickListener { onBackPressed() }

        // Without a URI there is nothing to load, so the activity logs, finishes and returns
        // before loadUrl is reached.
        val data = intent.data
        if (data == null) {
            Logger.err(TAG, "data is null.")
            finish()
            return
        }

        mWebView.loadUrl(data.toString())
    }

    override fun onResume() {
        super.onResume()
        mWebView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mWebView.onPause()
    }

    override fun onStop() {
        super.onStop()
        // Because the activity finishes on stop, leaving the screen ends the page instead of
        // keeping it on the back stack.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any exception from stopping or destroying the web view is printed and swallowed, so
        // onDestroy still returns normally.
        try {
            mWebView.apply {
                stopLoading()
                destroy()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        // Back first walks the web view's own history. Only on its first page does the activity
        // handle back and close.
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    private fun setupWebSettings() {
        mWebView.settings.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            domStorageEnabled = true
            // 设置加载进来的页面自适应手机屏幕
            loadWithOverviewMode = true
            useWideViewPort = true
            setBuiltInZoomControls(false)
            setAppCacheEnabled(true)
            // 禁用网页放大缩小
            setSupportZoom(false)
            defaultTextEncodingName = "UTF-8"

            // 使用默认缓存模式
            cacheMode = WebSettings.LOAD_DEFAULT
            // 缓存模式如下：
            //LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
            //LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
            //LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
            //LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
            mWebView.addJavascriptInterface(JSBridge(), "YYKit")
        }

        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String) {
                mTitleView.text = title
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // The bar is shown on every progress update and hidden once progress reaches 100,
                // so each new load shows it again.
                mProgressBar.visibility = View.VISIBLE
                mProgressBar.progress = newProgress
                if (newProgress >= 100) {
                    mProgressBar.visibility = View.GONE
                }
            }
        }

        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                // This runs once per navigation, so the field follows redirects and followed
                // links. JSBridge.user reads it from another thread.
                mPageUrl = Uri.parse(url)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // 非 http(s) 链接交给系统处理
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                        return true
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                return false
            }
        }
    }

    private inner class JSBridge {
        /** The session goes only to pages of the start page's own site, not to pages it links to. */
        @JavascriptInterface
        fun user(): String {
            val page = mPageUrl
            val start = intent.data
            // Scheme and authority (host, port and user info) must both match. On any mismatch or
            // missing URI the page gets an empty string instead of JSON.
            if (page == null || start == null || page.scheme != start.scheme || page.authority != start.authority) {
                return ""
            }
            val userProfile = PluginCache.userProfile
            return String.format(
                "{\"result\":0,\"error\":\"ok\",\"data\":{\"uid\":\"%s\",\"sid\":\"%s\"}}",
                userProfile.userId, userProfile.sessionId)
        }

        @JavascriptInterface
        fun toast(message: String) {
            // Bridge calls arrive off the main thread, so the toast is posted to the UI thread and
            // shown with the host context.
            AsyncExecutor.runOnUiThread {
                PluginHostCompat.context.toast(message)
            }
        }
    }

    companion object {
        private const val TAG = "H5PageActivity"

        @JvmStatic
        fun starter(ctx: Context, url: String) {
            ctx.startActivity(Intent(ctx, H5PageActivity::class.java).apply {
                data = Uri.parse(url)
                // NEW_TASK lets callers start the page from a context that is not an activity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            })
        }
    }
}
