/*
 * Shared string constants: SMS purpose codes for password change, phone binding, password
 * recovery, phone login and phone change, plus preference keys for the birthday prompt, auto-login
 * and last-reminder times.
 */
package com.valmelor.gamesdk.plugin.base

const val XIAO_XIN_APPLICATION_ID = "com.kuaiyou.assistant"

// 修改密码
const val SMS_ALTER_PWD = "editpwd"

// 绑定手机
const val SMS_BIND_MOBILE = "bind"

// 忘记密码-通过手机找回密码
const val SMS_FORGET_PWD = "findpwd"

// 手机登录
const val SMS_MOBILE_LOGIN = "phonelogin"

// 修改绑定的手机
const val SMS_ALTER_MOBILE = "changemobile"

// 生日设置是否已经显示
const val KEY_BIRTH_SHOWED = "BIRTH_SHOWED"

// 登录之后是否自动登录
const val PREF_KEY_AUTO_LOGIN_ENABLED = "AUTO_LOGIN_ENABLED"

// 上一次提示绑定手机的时间
const val KEY_LAST_REMIND_BINDING_MOBILE_TIME = "LAST_REMIND_BINDING_MOBILE_TIME"

// 上一次提示进行实名认证的时间
const val KEY_LAST_REMIND_REALNAME_AUTH_TIME = "LAST_REMIND_REALNAME_AUTH_TIME"
