/*
 * Packages and orders against the backend stand-in, with no WeChat app on the device (Robolectric):
 * buying a package makes a pending order; paying finds no WeChat and says so, and WeChat's success
 * answer played to WechatHelper still leaves the order unpaid by the stand-in's pay-status;
 * buying the same package again offers the pending duplicate; the order is listed under 待支付 and
 * cancelling it moves it to 已作废.
 */
package com.dallaria.wetalk

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dallaria.wetalk.wechat.WechatHelper
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PackagesTest : TeamFeatureTest() {

    @Test fun pendingOrderStaysUnpaidAfterWeChatSuccessThenDuplicateAndCancel() {
        launchSignedIn()
        openFromProfile("购买套餐")
        waitForText("标准包")
        compose.onAllNodesWithText("购买")[1].performClick()
        waitForText("订单已创建")
        val order = server.state.orders.single()
        assertEquals("标准包" to "pending", order.packageName to order.status)

        compose.onNodeWithText("微信支付").performClick()
        waitForText("拉起微信支付失败，请确认已安装微信")
        // WeChat's answer as WXPayEntryActivity hands it on: success on the phone's side.
        WechatHelper.onResp(PayResp().apply { errCode = 0 })
        compose.waitUntil(5_000) { noText("订单已创建") }
        val payStatus = callAs("zhangwei", "wetalk123", "GET", "api/orders/${order.id}/pay-status")
        assertEquals("pending", payStatus["status"].asString)
        assertTrue(noText("支付成功"))

        compose.onAllNodesWithText("购买")[1].performClick()
        waitForText("已有待支付订单")
        compose.onNodeWithText("关闭").performClick()
        assertEquals(1, server.state.orders.size)

        compose.onNodeWithContentDescription("返回").performClick()
        openFromProfile("我的订单")
        waitForText(order.orderNo, substring = true)
        // The status menu: its items are the clickable nodes of that text.
        fun pick(status: String) = compose.onNode(hasText(status) and hasClickAction()).performClick()
        pick("全部状态")
        pick("待支付")
        waitForText(order.orderNo, substring = true)
        compose.onNodeWithText("取消订单").performClick()
        waitForText("暂无订单")
        assertEquals("void", order.status)
        pick("待支付")
        pick("已作废")
        waitForText(order.orderNo, substring = true)
    }
}
