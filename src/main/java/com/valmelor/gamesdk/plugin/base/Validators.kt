/*
 * Checks mobile numbers, SMS codes and 18-digit ID card numbers against fixed rules. The first two
 * checks show a toast naming the problem and return false, while the ID check returns its result
 * without a toast.
 */
package com.valmelor.gamesdk.plugin.base

import android.content.Context
import android.text.TextUtils
import com.valmelor.gamesdk.plugin.base.ktx.toast
import java.util.regex.Pattern

// 手机号码
private const val REGEX_MOBILE_SIMPLE = "^[1]\\d{10}$"

// 身份证号码
private const val REGEX_ID_CARD18 = "^[1-9]\\d{5}[1-9]\\d{3}" + "((0[1-9])|(1[0-2]))(([012]\\d)|3[0-1])" + "\\d{3}([0-9Xx])$"


fun validateMobileNum(context: Context, mobileNum: String): Boolean {
    if (TextUtils.isEmpty(mobileNum)) {
        toast(context, "请输入手机号码")
        return false
    } else if (!Pattern.matches(REGEX_MOBILE_SIMPLE, mobileNum)) {
        toast(context, "请输入正确的手机号码")
        return false
    }
    return true
}

/**
 * Accepts any characters at a length of 4 to 6, so "12ab" passes and "123" fails.
 */
fun validateSMSCode(context: Context, code: String): Boolean {
    if (TextUtils.isEmpty(code)) {
        toast(context, "请输入验证码")
        return false
    } else if (code.length > 6 || code.length < 4) {
        toast(context, "请输入正确的验证码")
        return false
    }
    return true
}

fun isIDCard18(input: CharSequence): Boolean {
    return Pattern.matches(REGEX_ID_CARD18, input)
}
