/*
 * The activity WeChat delivers pay answers to (it looks for <package>.wxapi.WXPayEntryActivity).
 * It handles them as WXEntryActivity does, so a pay answer reaches WechatHelper.payResult.
 */
package com.dallaria.wetalk.wxapi

class WXPayEntryActivity : WXEntryActivity()
