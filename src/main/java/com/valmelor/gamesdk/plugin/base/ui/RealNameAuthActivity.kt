/*
 * Shows a form that collects a real name and an 18-digit ID number, checks them locally, and
 * submits them through httpApi.authentication. The starter methods pass a scene code and a
 * closeable flag as extras, and onCreate reads both back. The response callback turns HTTP or API
 * failures into toasts and hands any returned result to handleRealnameAuthResult. That method
 * updates the cached user profile, tells the host on success, and finishes with RESULT_OK. A
 * shared flag is set in onCreate and cleared in onDestroy, so other code can tell whether this
 * screen is showing.
 */
package com.valmelor.gamesdk.plugin.base.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.valmelor.gamesdk.internal.Prefs
import com.valmelor.gamesdk.internal.http.ApiResponse
import com.valmelor.gamesdk.internal.http.ApiResult
import com.valmelor.gamesdk.plugin.base.KEY_LAST_REMIND_REALNAME_AUTH_TIME
import com.valmelor.gamesdk.plugin.base.PluginCache
import com.valmelor.gamesdk.plugin.base.PluginHostCompat
import com.valmelor.gamesdk.plugin.base.R
import com.valmelor.gamesdk.plugin.base.RealnameAuthState
import com.valmelor.gamesdk.plugin.base.isIDCard18
import com.valmelor.gamesdk.plugin.base.internal.RealnameAuthResult
import com.valmelor.gamesdk.plugin.base.internal.httpApi
import com.valmelor.gamesdk.plugin.base.ktx.toast
import com.valmelor.gamesdk.plugin.base.sIsRealNameAuthActivityShowing
import com.valmelor.gamesdk.plugin.base.widget.LoadingButton
import java.net.SocketTimeoutException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RealNameAuthActivity : BaseActivity() {
    companion object {
        /**
         * onCreate compares the scene against SCENE_ACCOUNT_NOTIFY and SCENE_CP_CALLED, and
         * realnameAuthSuccess compares it against SCENE_CP_CALLED. The other codes only fall into
         * the default branches.
         */
        const val SCENE_ACCOUNT_NOTIFY = 1
        const val SCENE_LOGIN_REMIND = 2
        const val SCENE_PAYMENT = 3
        const val SCENE_CP_CALLED = 4
        const val SCENE_FCM = 5

        private const val KEY_SCENE = "SCENE"
        private const val KEY_CLOSEABLE = "CLOSEABLE"

        @JvmStatic
        fun starter(ctx: Context, scene: Int, closeable: Boolean = true) {
            ctx.startActivity(Intent(ctx, RealNameAuthActivity::class.java)
                .apply {
                    putExtra(KEY_SCENE, scene)
                    putExtra(KEY_CLOSEABLE, closeable)
                })
        }

        @JvmStatic
        fun starter(activity: Activity, scene: Int, closeable: Boolean = true, requestCode: Int) {
            activity.startActivityForResult(
                Intent(activity, RealNameAuthActivity::class.java)
                    .apply {
                        putExtra(KEY_SCENE, scene)
                        putExtra(KEY_CLOSEABLE, closeable)
                    }, requestCode
            )
        }
    }

    /**
     * Stays SCENE_LOGIN_REMIND when the intent is null or carries no scene extra.
     */
    private var mScene = SCENE_LOGIN_REMIND

    private lateinit var mRealNameEdit: EditText

    private lateinit var mIdNumberEdit: EditText

    private lateinit var mSubmitBtn: LoadingButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_realname_auth)
        mScene = intent?.getIntExtra(KEY_SCENE, SCENE_LOGIN_REMIND) ?: SCENE_LOGIN_REMIND
        val closeable = intent?.getBooleanExtra(KEY_CLOSEABLE, true) ?: true

        mRealNameEdit = findViewById(R.id.edit_realname)
        mIdNumberEdit = findViewById(R.id.edit_id)

        mSubmitBtn = findViewById(R.id.abc_submit)
        mSubmitBtn.setText("提交")
        mSubmitBtn.setOnClickListener {
            doRealnameAuth()
        }

        findViewById<View>(R.id.abc_close).apply {
            visibility = if (closeable) View.VISIBLE else View.GONE
            setOnClickListener {
                // Closing reports the same RESULT_OK as a successful submission, so the result
                // code alone does not show which one happened.
                setResult(RESULT_OK)
                finish()
            }
        }

        // Only the account-notify and CP-called scenes skip the timestamp. Every other scene,
        // including a missing extra that defaults to SCENE_LOGIN_REMIND, stores the current time
        // under KEY_LAST_REMIND_REALNAME_AUTH_TIME.
        if (mScene == SCENE_ACCOUNT_NOTIFY || mScene == SCENE_CP_CALLED) {
            // do nothing
        } else {
            Prefs.putLong(KEY_LAST_REMIND_REALNAME_AUTH_TIME, System.currentTimeMillis())
        }
        // Stays true for the whole life of the activity and goes back to false only in onDestroy.
        sIsRealNameAuthActivityShowing.set(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        sIsRealNameAuthActivityShowing.set(false)
    }

    /**
     * Back presses are swallowed, so the screen can only be left through the close view or a
     * success or processing result. When closeable is false, a user whose submissions keep failing
     * cannot leave.
     */
    override fun onBackPressed() {
        // do nothing
    }

    /**
     * Checks run in this order: empty name, empty ID, then ID format. Each failing check shows its
     * own hint and stops before any request is sent.
     */
    private fun doRealnameAuth() {
        val realName = mRealNameEdit.text.toString().trim()
        val idNumber = mIdNumberEdit.text.toString().trim()
        if (realName.isEmpty()) {
            toast(this, R.string.base_input_hint_realname)
            return
        }
        if (idNumber.isEmpty()) {
            toast(this, R.string.base_input_hint_id_number)
            return
        }
        if (!isIDCard18(idNumber)) {
            toast(this, R.string.base_input_hint_valid_id_number)
            return
        }
        // The loading state starts here, and each callback path hides it again unless the call was
        // cancelled.
        mSubmitBtn.showLoading()
        superviseCall(httpApi.authentication(realName, idNumber))
            .enqueue(object : Callback<ApiResponse<RealnameAuthResult>> {
                override fun onResponse(
                    call: Call<ApiResponse<RealnameAuthResult>>,
                    resp: Response<ApiResponse<RealnameAuthResult>>
                ) {
                    // A cancelled call returns before hiding the loading state or showing any
                    // toast.
                    if (call.isCanceled) return
                    mSubmitBtn.hideLoading()
                    if (resp.isSuccessful) {
                        val response = resp.body()
                        when {
                            // ApiResult.Error is built only to carry the message that the toast
                            // shows. An empty body, a non-zero API code and a non-2xx HTTP status
                            // each give a different message.
                            response == null -> ApiResult.Error("网络连接失败，请稍后重试")
                                .apply { toast(this@RealNameAuthActivity, error) }
                            response.code != 0 -> ApiResult.Error(response.message, response.code)
                                .apply { toast(this@RealNameAuthActivity, error) }
                            // a successful response without data is silently ignored
                            else -> response.data?.also { realnameAuthResult ->
                                handleRealnameAuthResult(realnameAuthResult)
                            }
                        }
                    } else {
                        ApiResult.Error("服务器不稳定，请稍后重试")
                            .apply { toast(this@RealNameAuthActivity, error) }
                    }
                }

                override fun onFailure(call: Call<ApiResponse<RealnameAuthResult>>, tr: Throwable) {
                    tr.printStackTrace()
                    if (call.isCanceled) return
                    mSubmitBtn.hideLoading()
                    // A SocketTimeoutException gets the timeout message, and every other throwable
                    // gets the general connection message.
                    ApiResult.Error(if (tr is SocketTimeoutException) "网络连接超时，请稍后重试" else "网络连接失败，请稍后重试")
                        .apply { toast(this@RealNameAuthActivity, error) }
                }
            })
    }

    private fun handleRealnameAuthResult(realnameAuthResult: RealnameAuthResult) {
        // The state is compared with each enum's value field, so any state other than SUCCESS or
        // PROCESSING shows the failure toast and keeps the form open for another try.
        when (realnameAuthResult.state) {
            RealnameAuthState.SUCCESS.value -> {
                realnameAuthSuccess(realnameAuthResult)
                setResult(RESULT_OK)
                finish()
            }

            RealnameAuthState.PROCESSING.value -> {
                // If no profile is cached, the screen still shows the toast and finishes with
                // RESULT_OK.
                PluginCache.userProfileOrNull?.apply {
                    realnameAuthState = RealnameAuthState.PROCESSING.value
                }
                toast(this, "提交成功，正在认证中")
                setResult(RESULT_OK)
                finish()
            }

            else -> {
                toast(this, "认证失败")
            }
        }
    }

    private fun realnameAuthSuccess(realnameAuthResult: RealnameAuthResult) {
        toast(this, "认证成功")
        PluginCache.userProfileOrNull?.apply {
            isRealnameAuth = true
            realnameAuthState = RealnameAuthState.SUCCESS.value
            age = realnameAuthResult.age
        }
        // The second argument is true only when the screen was opened with SCENE_CP_CALLED.
        PluginHostCompat.onRealnameAuthSuccess(realnameAuthResult.age, mScene == SCENE_CP_CALLED)
    }
}
