/*
 * Shows a result message, colored Success or Error by keywords in its text.
 */
package com.dallaria.wetalk.ui.trash

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dallaria.wetalk.ui.theme.Error
import com.dallaria.wetalk.ui.theme.Success

/**
 * 消息文本 / 操作结果提示
 *  @param msg 消息文本内容
 */
@Composable
fun TrashMessageText(msg: String) {
    // Any listed keyword anywhere counts as success, e.g. "恢复成功" is Success; a message without
    // them, even a neutral one, shows in Error color.
    val isSuccess = msg.contains("成功") || msg.contains("已恢复") ||
            msg.contains("已彻底") || msg.contains("已清空")
    Text(
        text = msg,
        color = if (isSuccess) Success else Error,
        style = MaterialTheme.typography.bodySmall,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)
    )
}
