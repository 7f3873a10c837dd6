/*
 * Shows a form for a real name and an ID number and submits them for authentication. Local checks
 * run before any request is sent. The response is folded into an ApiResult. On success, the cached
 * user profile is marked as authenticated and given the returned age, and then the registered
 * callback runs. Arguments built by newInstance decide whether a close button is shown. The view
 * fields are set in onViewCreated, and the submit button is wired up there, so submission can only
 * start once the view exists.
 */
package com.valmelor.gamesdk.plugin.base.ui

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.valmelor.gamesdk.internal.http.ApiResponse
import com.valmelor.gamesdk.internal.http.ApiResult
import com.valmelor.gamesdk.plugin.base.PluginCache
import com.valmelor.gamesdk.plugin.base.R
import com.valmelor.gamesdk.plugin.base.isIDCard18
import com.valmelor.gamesdk.plugin.base.internal.httpApi
import com.valmelor.gamesdk.plugin.base.internal.RealnameAuthResult
import com.valmelor.gamesdk.plugin.base.ktx.requireContext
import com.valmelor.gamesdk.plugin.base.ktx.toast
import com.valmelor.gamesdk.plugin.base.widget.LoadingButton
import java.net.SocketTimeoutException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 实名认证页
 */
class RealNameAuthFragment : BaseFragment() {

    /**
     * Invoked only for a code-0 response with non-null data. If it is null, success still updates
     * the cache and shows the toast.
     */
    private var mRealnameAuthListener: (() -> Unit)? = null

    /**
     * Assigned in onViewCreated and read by doRealnameAuth, which is reachable only through the
     * submit button's click listener.
     */
    private lateinit var mRealNameEdit: EditText
    private lateinit var mIdNumberEdit: EditText
    private lateinit var mSubmitBtn: LoadingButton

    /**
     * Replaces any earlier listener. It is read when a response arrives, so setting it after
     * submission still takes effect.
     */
    fun setRealnameAuthSuccessCallback(l: () -> Unit) {
        mRealnameAuthListener = l
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_realname_auth, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRealNameEdit = view.findViewById(R.id.edit_realname)
        mIdNumberEdit = view.findViewById(R.id.edit_id)
        mSubmitBtn = view.findViewById(R.id.abc_submit)

        mSubmitBtn.text = "提交"
        mSubmitBtn.setOnClickListener {
            doRealnameAuth()
        }

        // A missing Bundle or a missing key both fall back to true. For example,
        // newInstance(false) hides the close button and attaches no listener to it.
        val closeable = arguments?.getBoolean(KEY_CLOSEABLE, true) ?: true
        view.findViewById<View>(R.id.abc_close).also {
            it.visibility = if (closeable) View.VISIBLE else View.GONE
            if (closeable) {
                it.setOnClickListener {
                    // Ends the whole host activity with RESULT_OK, not just this fragment.
                    activity?.let { act ->
                        act.setResult(Activity.RESULT_OK)
                        act.finish()
                    }
                }
            }
        }
    }

    /**
     * Checks run in order: empty name, empty ID, then ID format. The first failure shows a toast
     * and returns, so loading starts only after all three pass.
     */
    private fun doRealnameAuth() {
        val realname = mRealNameEdit.text.toString().trim()
        if (realname.isEmpty()) {
            toast(R.string.base_input_hint_realname)
            return
        }
        val idNumber = mIdNumberEdit.text.toString().trim()
        if (idNumber.isEmpty()) {
            toast(R.string.base_input_hint_id_number)
            return
        }
        if (!isIDCard18(idNumber)) {
            toast(R.string.base_input_hint_valid_id_number)
            return
        }

        mSubmitBtn.showLoading()
        superviseCall(httpApi.authentication(realname, idNumber)).enqueue(object :
            Callback<ApiResponse<RealnameAuthResult>> {
            override fun onFailure(call: Call<ApiResponse<RealnameAuthResult>>, tr: Throwable) {
                tr.printStackTrace()
                // A cancelled call skips all UI work, including hideLoading. Timeouts get their
                // own message, separate from other failures.
                if (!call.isCanceled) {
                    mSubmitBtn.hideLoading()
                    val message = if (tr is SocketTimeoutException) "网络连接超时，请稍后重试" else "网络连接失败，请稍后重试"
                    requireContext().toast(ApiResult.Error(message).error)
                }
            }

            override fun onResponse(
                call: Call<ApiResponse<RealnameAuthResult>>,
                resp: Response<ApiResponse<RealnameAuthResult>>,
            ) {
                if (call.isCanceled) {
                    return
                }
                mSubmitBtn.hideLoading()
                // An HTTP non-2xx status gives a server error, and a 2xx with no body gives the
                // network message. A body code other than 0 keeps the server's message and code.
                // Code 0 with null data gives Nil, which does nothing. Example: code 0 with data
                // age 20 gives Success, and the cached age becomes 20.
                val result: ApiResult<RealnameAuthResult> = if (!resp.isSuccessful) {
                    ApiResult.Error("服务器不稳定，请稍后重试")
                } else {
                    val response = resp.body()
                    if (response == null) {
                        ApiResult.Error("网络连接失败，请稍后重试")
                    } else if (response.code != 0) {
                        ApiResult.Error(response.message, response.code)
                    } else {
                        val data = response.data
                        if (data == null) ApiResult.Nil() else ApiResult.Success(data)
                    }
                }

                val context = requireContext()
                when (result) {
                    is ApiResult.Error -> context.toast(result.error)
                    is ApiResult.Nil -> Unit
                    is ApiResult.Success -> {
                        // With no cached profile, both updates are skipped, but the toast and the
                        // listener still run.
                        PluginCache.userProfileOrNull?.isRealnameAuth = true
                        PluginCache.userProfileOrNull?.age = result.data.age
                        toast("认证成功")
                        mRealnameAuthListener?.invoke()
                    }
                }
            }

        })
    }

    companion object {
        private const val KEY_CLOSEABLE = "CLOSEABLE"
        /**
         * The closeable flag is stored under KEY_CLOSEABLE and read back in onViewCreated.
         */
        fun newInstance(closeable: Boolean = true): RealNameAuthFragment {
            val fragment = RealNameAuthFragment()
            fragment.arguments = Bundle().apply {
                putBoolean(KEY_CLOSEABLE, closeable)
            }
            return fragment
        }
    }
}
