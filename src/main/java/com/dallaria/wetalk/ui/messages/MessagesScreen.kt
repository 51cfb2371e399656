/*
 * The inbox (消息通知): the user's messages, newest first as the server sends them, with the unread
 * count in a header line and unread ones marked by a dot and a bold title. Tapping a message marks
 * it read and, when it names a recording (eventId), opens that recording through onOpenRecording.
 * The top bar has 全部已读 while anything is unread and, for senders, a button to the send page.
 */
package com.dallaria.wetalk.ui.messages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dallaria.wetalk.ui.components.WeTalkTopBar
import com.dallaria.wetalk.ui.theme.ThemeColor
import com.dallaria.wetalk.util.DateUtils
import com.dallaria.wetalk.ui.theme.BluePrimary
import com.dallaria.wetalk.ui.theme.Error

/**
 * onSendClick is null for users who may not send, which hides the send button.
 */
@Composable
fun MessagesScreen(
    onBack: () -> Unit,
    onSendClick: (() -> Unit)?,
    onOpenRecording: (String) -> Unit,
    viewModel: MessagesViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()

    // Runs on every entry, so coming back from the send page or a recording shows fresh marks.
    LaunchedEffect(Unit) { viewModel.loadMessages() }

    Scaffold(
        topBar = {
            WeTalkTopBar(
                title = { Text("消息通知") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") } },
                actions = {
                    if (state.unreadCount > 0) {
                        TextButton(onClick = { viewModel.markAllAsRead() }) { Text("全部已读") }
                    }
                    if (onSendClick != null) {
                        IconButton(onClick = onSendClick) { Icon(Icons.AutoMirrored.Filled.Send, "发送消息") }
                    }
                }
            )
        },
        containerColor = ThemeColor.background,
    ) { p ->
        when {
            state.isLoading && state.messages.isEmpty() -> Box(Modifier.fillMaxSize().padding(p), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = BluePrimary)
            }
            state.messages.isEmpty() -> Box(Modifier.fillMaxSize().padding(p), contentAlignment = Alignment.Center) {
                Text(state.error ?: "暂无消息", color = ThemeColor.textSecondary, fontSize = 15.sp)
            }
            else -> LazyColumn(
                Modifier.fillMaxSize().padding(p),
                contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                item {
                    Text("${state.unreadCount} 条未读", color = ThemeColor.textSecondary, fontSize = 12.sp)
                }
                state.error?.let { item { Text(it, color = Error, fontSize = 13.sp) } }
                items(state.messages, key = { it.id }) { msg ->
                    MessageCard(msg.title, msg.content, DateUtils.formatForDisplay(msg.createdAt), !msg.isRead) {
                        viewModel.markAsRead(msg)
                        if (msg.eventId.isNotEmpty()) onOpenRecording(msg.eventId)
                    }
                }
            }
        }
    }
}

/** One message; an unread one gets a dot before its title, which is then bold. */
@Composable
private fun MessageCard(title: String, content: String, time: String, unread: Boolean, onClick: () -> Unit) {
    Card(
        Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = ThemeColor.cardBackground),
    ) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (unread) {
                    Box(Modifier.size(8.dp).background(Error, CircleShape))
                    Spacer(Modifier.width(6.dp))
                }
                Text(title.ifEmpty { "(无标题)" }, Modifier.weight(1f), color = ThemeColor.textPrimary, fontSize = 14.sp,
                    fontWeight = if (unread) FontWeight.Bold else FontWeight.Normal, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(time, color = ThemeColor.textSecondary, fontSize = 11.sp)
            }
            Spacer(Modifier.height(4.dp))
            Text(content, color = ThemeColor.textSecondary, fontSize = 13.sp, maxLines = 3, overflow = TextOverflow.Ellipsis)
        }
    }
}
