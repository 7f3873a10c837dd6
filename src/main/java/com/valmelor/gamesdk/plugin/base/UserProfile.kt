/*
 * Holds a user's account, session, real-name, VIP and birthday data, and Gson maps each property
 * to its JSON key through @SerializedName. Identity for equals and hashCode rests on userId alone,
 * so two profiles with different sessions or balances still count as the same user.
 */
package com.valmelor.gamesdk.plugin.base

import com.google.gson.annotations.SerializedName

data class UserProfile(
    @SerializedName("userid")
    var userId: String,
    @SerializedName("sessionid")
    var sessionId: String,
    @SerializedName("username")
    var username: String,
    @SerializedName("mobile")
    var mobile: String?,
    @SerializedName("nickname")
    var nickname: String?,
    @SerializedName("photo")
    var avatar: String?,
    @SerializedName("email")
    var email: String?,
    @SerializedName("certify")
    var isRealnameAuth: Boolean = false,
    @SerializedName("realnameAuthState")
    var realnameAuthState: Int?,
    @SerializedName("is_real_name")
    var realnameAlertGrade: Int = 0,
    @SerializedName("age")
    var age: Int = 0,
    @SerializedName("sum_duration")
    var playDuration: Int,
    @SerializedName("birth")
    var isSetBirthday: Boolean = false,
    @SerializedName("sumchargemoney")
    var totalCharge: String,
    @SerializedName("vip_grade")
    var vipLevel: String,
    @SerializedName("birthday_rebate")
    var vipPercent: String?,
    @SerializedName("birthday_rebate_limit")
    var vipMoney: String?,

    @SerializedName("unread_message")
    var unread: Int = 0,
    @SerializedName("amount")
    var balance: String,
    @SerializedName("birthday")
    var birthday: String?,
    @SerializedName("isbirthday")
    var isBirthdayToday: Boolean = false,
    @SerializedName("noticeboard_url")
    var noticeLink: String?,
    @SerializedName("isnewuser")
    private val newRegister: Int = 0,
    @SerializedName("regdate")
    var registerTime: Int = 0 // 注册日期
) {

    // Only the raw value 1 counts as a new registration; 0, the default, and any other number give
    // false.
    val isNewRegister: Boolean
        get() = newRegister == 1

    // 仅按 userId 判断是否为同一用户
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares runtime classes, so a subclass instance never equals a UserProfile even with
        // the same userId, and a null other gives false.
        if (javaClass != other?.javaClass) return false
        other as UserProfile
        return userId == other.userId
    }

    // Hashes the same field that equals compares, so a user appears once as a HashMap key or set
    // entry.
    override fun hashCode(): Int {
        return userId.hashCode()
    }
}
