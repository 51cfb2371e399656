/*
 * Renders a two-mode messaging screen. One mode is a composer where the user picks recipients
 * (everyone or chosen members), a message type, a title and a body, then sends. The other lists
 * messages already sent. All form and list data lives in the view model's state flow, collected
 * once at the top: every control reads one field of that state and reports edits back through a
 * view-model call, so the UI keeps no copy of the form. The only local state is the mode flag,
 * flipped by the top-bar action. On first composition the screen asks the view model to load
 * members and sent messages, and for team managers it forces the internal type and hides the type
 * chooser.
 */
package com.dallaria.wetalk.ui.messages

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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dallaria.wetalk.ui.components.WeTalkTopBar
import com.dallaria.wetalk.ui.theme.ThemeColor
import com.dallaria.wetalk.util.DateUtils
import com.dallaria.wetalk.ui.theme.BlueSurface
import com.dallaria.wetalk.ui.theme.BluePrimary
import com.dallaria.wetalk.ui.theme.Error
import com.dallaria.wetalk.ui.theme.Success
import com.dallaria.wetalk.ui.theme.Warning
import kotlinx.coroutines.delay

/**
 * isTeamManager defaults to false, so callers that omit it get the full type chooser; the view
 * model comes from Hilt by default, which lets a caller pass its own instance instead.
 */
@Composable
fun SendMessageScreen(
    onBack: () -> Unit,
    isTeamManager: Boolean = false,
    viewModel: SendMessageViewModel = hiltViewModel(),
) {
    // collectAsState turns the flow into Compose state, so every new state the view model emits
    // recomposes the screen, and that is how each control reflects changes made through the
    // view-model calls below.
    val state by viewModel.state.collectAsState()
    // Starts in form mode; plain remember keeps the flag across recompositions but not across a
    // configuration change or leaving the screen, so the form is shown again after either.
    // The state object itself goes to SendMessageFilterButton, which flips it.
    val showSentState = remember { mutableStateOf(false) }
    val showSentHistory by showSentState

    // Keyed on isTeamManager, so it reruns whenever the flag changes; when the flag is false
    // nothing is reset and whatever message type the state already holds is kept.
    LaunchedEffect(isTeamManager) {
        if (isTeamManager) {
            viewModel.updateMessageType("internal")
        }
    }

    // The Unit key makes both loads run once per entry into composition rather than on every
    // recomposition; members load first, then sent messages.
    LaunchedEffect(Unit) {
        viewModel.loadMembers()
        viewModel.loadSentMessages()
    }

    // A new successMessage value restarts this effect and cancels any pending delay, so each
    // message gets the full 2000 ms; when it becomes null the effect reruns and does nothing, and
    // leaving the screen cancels the delay before clearSuccess is called.
    LaunchedEffect(state.successMessage) {
        if (state.successMessage != null) {
            delay(2000)
            viewModel.clearSuccess()
        }
    }

    Scaffold(
        topBar = {
            WeTalkTopBar(
                title = { Text("发送消息") },
                navigationIcon = { SendMessageBackButton(onBack)() },
                // The label names the mode the tap switches to, not the current one: history mode
                // shows the send label, form mode shows the sent-history label.
                actions = { SendMessageFilterButton(showSentState)() }
            )
        },
        containerColor = ThemeColor.background,
    ) { p ->
        if (showSentHistory) {
            // ─── Sent Messages History ───
            if (state.sentMessages.isEmpty()) {
                // An empty list shows a centred placeholder instead of a blank LazyColumn; this
                // also covers the time before loadSentMessages has delivered anything.
                Box(Modifier.fillMaxSize().padding(p), contentAlignment = Alignment.Center) {
                    Text("暂无已发送消息", color = ThemeColor.textSecondary, fontSize = 15.sp)
                }
            } else {
                LazyColumn(
                    Modifier.fillMaxSize().padding(p),
                    contentPadding = PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Keying by id keeps each card's identity stable when the list changes; ids
                    // must be unique, because LazyColumn throws on duplicate keys.
                    items(state.sentMessages, key = { it.id }) { msg ->
                        Card(
                            Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(8.dp),
                            colors = CardDefaults.cardColors(containerColor = ThemeColor.cardBackground),
                        ) {
                            Column(Modifier.padding(12.dp)) {
                                Row {
                                    Column(Modifier.weight(1f)) {
                                        Row(
                                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                                            verticalAlignment = Alignment.CenterVertically,
                                        ) {
                                            SendMessageTypeLabel(msg)()
                                            // A null title shows a placeholder; with maxLines = 1
                                            // and no overflow setting, a long title is clipped,
                                            // not ellipsised.
                                            Text(if (msg.title != null) msg.title else "(无标题)", color = ThemeColor.textPrimary,
                                                fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
                                        }
                                        Spacer(Modifier.height(3.dp))
                                        // A null sender becomes an empty string, so the meta line
                                        // then begins with the first separator followed by the
                                        // formatted time and the recipient count.
                                        Text("${msg.senderName ?: ""} · ${DateUtils.formatForDisplay(msg.createdAt)} · ${msg.recipientCount}人",
                                            color = ThemeColor.textSecondary, fontSize = 10.sp)
                                    }
                                }
                                Spacer(Modifier.height(6.dp))
                                // Null content renders as empty text; long bodies stop at four
                                // lines with an ellipsis so cards stay compact.
                                Text(msg.content ?: "", color = ThemeColor.textPrimary, fontSize = 13.sp,
                                    maxLines = 4, overflow = TextOverflow.Ellipsis)
                                // The recipients line appears only when the name list is both
                                // non-null and non-empty; names are comma-joined and cut at two
                                // lines.
                                msg.recipientNames?.let { names ->
                                    if (names.isNotEmpty()) {
                                        Spacer(Modifier.height(4.dp))
                                        Text("接收: $names", color = ThemeColor.textPlaceholder,
                                            fontSize = 11.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // ─── Send Message Form ───
            Column(
                Modifier.fillMaxSize().padding(p).verticalScroll(rememberScrollState()).padding(16.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Success message
                state.successMessage?.let { message ->
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        color = Success.copy(alpha = 0.1f),
                    ) {
                        // Shown while successMessage is non-null; the keyed effect above clears it
                        // two seconds after it appears.
                        Text(
                            message,
                            modifier = Modifier.padding(12.dp),
                            color = Success,
                            fontSize = 13.sp,
                        )
                    }
                    Spacer(Modifier.height(12.dp))
                }

                // Target type
                Text("接收范围", color = ThemeColor.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                Spacer(Modifier.height(6.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The chips hold no selection of their own: selected is derived from
                    // state.targetType, so the literals passed to updateTargetType must match the
                    // ones compared here or no chip will look selected.
                    FilterChip(
                        selected = state.targetType == "all",
                        onClick = { viewModel.updateTargetType("all") },
                        label = { Text("全员") },
                        colors = FilterChipDefaults.filterChipColors(selectedContainerColor = BlueSurface),
                    )
                    FilterChip(
                        selected = state.targetType == "selected",
                        onClick = { viewModel.updateTargetType("selected") },
                        label = { Text("选择成员") },
                        colors = FilterChipDefaults.filterChipColors(selectedContainerColor = BlueSurface),
                    )
                }

                // Member picker (when targeting selected)
                if (state.targetType == "selected") {
                    // The picker exists only while the target is "selected"; switching back to all
                    // hides it, but this code does not clear selectedMemberIds.
                    Spacer(Modifier.height(10.dp))
                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                        Text("选择成员", color = ThemeColor.textSecondary, fontSize = 13.sp)
                        Spacer(Modifier.weight(1f))
                        // Select-all and clear delegate entirely to the view model; the checkboxes
                        // update only when the new selectedMemberIds arrives through state.
                        TextButton(onClick = { viewModel.selectAllMembers() }) {
                            Text("全选")
                        }
                        TextButton(onClick = { viewModel.clearMemberSelection() }) {
                            Text("清空")
                        }
                    }
                    // Member list
                    Surface(
                        Modifier.fillMaxWidth().heightIn(max = 150.dp),
                        shape = RoundedCornerShape(8.dp),
                        color = ThemeColor.cardBackground,
                    ) {
                        // A vertical LazyColumn inside a verticalScroll Column needs a bounded
                        // height or Compose throws; the heightIn(max = 150.dp) on the enclosing
                        // Surface supplies that bound.
                        LazyColumn(contentPadding = PaddingValues(8.dp)) {
                            // Each row's check state is recomputed from selectedMemberIds on every
                            // recomposition, so membership in that set is the single source of
                            // truth.
                            items(state.members, key = { it.first }) { member ->
                                val selected = member.first in state.selectedMemberIds
                                // The whole row is the tap target, so tapping the name or the box
                                // toggles the same member id.
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    modifier = Modifier.fillMaxWidth().clickable { viewModel.toggleMember(member.first) }.padding(4.dp),
                                ) {
                                    // A null onCheckedChange makes the checkbox display-only, so a
                                    // tap reaches the row's clickable and toggles once, not twice.
                                    Checkbox(checked = selected, onCheckedChange = null)
                                    Spacer(Modifier.width(6.dp))
                                    Column(Modifier.weight(1f)) {
                                        Text(member.second, color = ThemeColor.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                                    }
                                }
                            }
                        }
                    }
                }

                Spacer(Modifier.height(16.dp))

                // Message type (hidden for team managers)
                if (!isTeamManager) {
                    // Hidden for team managers; together with the effect that sets "internal",
                    // their type stays internal because no chip is offered to change it.
                    Text("消息类型", color = ThemeColor.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                    Spacer(Modifier.height(6.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        FilterChip(
                            selected = state.messageType == "system",
                            onClick = { viewModel.updateMessageType("system") },
                            label = { Text("系统消息") },
                            colors = FilterChipDefaults.filterChipColors(selectedContainerColor = BlueSurface),
                        )
                        // The internal chip uses a translucent warning colour when selected,
                        // matching the warning colour that internal messages get in the history
                        // list.
                        FilterChip(
                            selected = state.messageType == "internal",
                            onClick = { viewModel.updateMessageType("internal") },
                            label = { Text("内部消息") },
                            colors = FilterChipDefaults.filterChipColors(selectedContainerColor = Warning.copy(alpha = 0.3f)),
                        )
                    }
                }

                // Both text fields are fully controlled: each keystroke goes to the view model and
                // comes back through state, so a field shows only what the view model stores.
                Spacer(Modifier.height(12.dp))

                // Title
                OutlinedTextField(
                    value = state.title,
                    onValueChange = { viewModel.updateTitle(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("输入消息标题") },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = BluePrimary, focusedLabelColor = BluePrimary),
                )

                // The content field has a fixed 120 dp height and at most six lines, so longer
                // text scrolls inside the field rather than growing the form.
                Spacer(Modifier.height(12.dp))

                // Content
                OutlinedTextField(
                    value = state.content,
                    onValueChange = { viewModel.updateContent(it) },
                    modifier = Modifier.fillMaxWidth().height(120.dp),
                    label = { Text("输入消息内容") },
                    maxLines = 6,
                    colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = BluePrimary, focusedLabelColor = BluePrimary),
                )

                // Error
                if (state.error != null) {
                    // Unlike the success banner, the error has no timer here; it stays until the
                    // view model replaces or clears state.error.
                    Spacer(Modifier.height(8.dp))
                    Text(state.error!!, color = Error, fontSize = 13.sp)
                }

                Spacer(Modifier.height(20.dp))

                // Send button
                Button(
                    onClick = { viewModel.sendMessage() },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    enabled = !state.isSending,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = BluePrimary),
                ) {
                    // While isSending is true the button is disabled and shows a spinner instead
                    // of the icon and label, so the button cannot trigger a second send during one
                    // in flight.
                    if (state.isSending) {
                        CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                    } else {
                        Icon(Icons.AutoMirrored.Filled.Send, "发送", modifier = Modifier.size(16.dp))
                        Spacer(Modifier.width(8.dp))
                        Text("发送消息")
                    }
                }

                // The trailing space keeps the send button clear of the bottom edge when the form
                // is scrolled to its end.
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}
