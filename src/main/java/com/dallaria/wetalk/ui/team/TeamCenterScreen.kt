/*
 * The team center (团队中心) in Compose, driven by TeamViewModel. The overview lists the user's
 * teams with their role, pending invitations (accept / reject) and a form to create a team;
 * tapping a team opens its detail in place: members as TeamMemberCard (the owner sets roles and
 * removes members), invitation by phone through InvitePhoneChange / InviteClick, the invitation
 * records, team packages to buy and leaving. Buying shows the native pay QR code (the server's
 * qrcode image, else its code_url) while the view model polls the pay status; closing the dialog
 * calls clearPayState, which stops the poll. One-shot TeamMessage events show as snackbars.
 */
package com.dallaria.wetalk.ui.team

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.dallaria.wetalk.data.model.PackageItem
import com.dallaria.wetalk.data.model.TeamItem
import com.dallaria.wetalk.ui.components.WeTalkTopBar
import com.dallaria.wetalk.ui.theme.Error
import com.dallaria.wetalk.ui.theme.ThemeColor

/** Status words of the invitation records. */
private fun invitationStatusLabel(status: String): String = when (status) {
    "pending" -> "待处理"
    "accepted" -> "已接受"
    "rejected" -> "已拒绝"
    else -> status
}

/**
 * Only state.currentTeam picks the view. A non-null team replaces the overview and retitles the
 * bar. It also sends both the system back and the top-left arrow to closeTeamDetail, so
 * onBackClick runs only from the overview.
 */
@Composable
fun TeamCenterScreen(
    onBackClick: () -> Unit,
    viewModel: TeamViewModel = hiltViewModel(),
) {
    // Every field used below (teams, members, role, pay status) is read from this one snapshot, so
    // a single emission redraws the open view and the dialogs together.
    val state by viewModel.state.collectAsState()
    // Remembered so the snackbar queue survives recomposition; a new host on each pass would drop
    // a message that is still showing.
    val snackbarHostState = remember { SnackbarHostState() }
    val detail = state.currentTeam

    // Keyed on the view model, so the collector starts once for the screen's lifetime.
    // showSnackbar suspends until the current message is gone, so two messages arriving together
    // show one after the other.
    LaunchedEffect(viewModel) {
        viewModel.messages.collect { snackbarHostState.showSnackbar(it.text) }
    }
    // With a team open, back returns to the overview instead of leaving the screen.
    BackHandler(enabled = detail != null) { viewModel.closeTeamDetail() }

    // The refresh action depends on the view. In a team's detail it calls openTeamDetail again
    // with the same id; on the overview it calls refresh.
    Scaffold(
        topBar = {
            WeTalkTopBar(
                title = { Text(detail?.name ?: "团队中心", fontWeight = FontWeight.SemiBold) },
                navigationIcon = {
                    IconButton(onClick = if (detail != null) viewModel::closeTeamDetail else onBackClick) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                    }
                },
                actions = {
                    IconButton(onClick = { if (detail != null) viewModel.openTeamDetail(detail.teamId) else viewModel.refresh() }) {
                        Icon(Icons.Default.Refresh, contentDescription = "刷新")
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = ThemeColor.background,
    ) { padding ->
        val modifier = Modifier.fillMaxSize().padding(padding)
        // The one modifier carries the Scaffold's padding into whichever view is shown, so neither
        // view draws under the top bar.
        if (detail == null) TeamOverview(state, viewModel, modifier) else TeamDetail(detail, state, viewModel, modifier)
    }

    // Placed outside the Scaffold and after both views, so a pending QR code, pay error or paid
    // notice stays up whether the overview or a team's detail is showing.
    PayDialogs(state, viewModel)
}

/**
 * A single lazy list in fixed order: spinner, pending invitations (only when there are any), my
 * teams, then the create form. Item keys carry a prefix (inv, team), so an invitation and a team
 * with the same id never clash in the same list.
 */
@Composable
private fun TeamOverview(state: TeamUiState, viewModel: TeamViewModel, modifier: Modifier) {
    // The typed name lives only in this composable. The create click clears it straight after
    // calling createTeam, without waiting for any result.
    var newTeamName by remember { mutableStateOf("") }
    LazyColumn(
        modifier = modifier,
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The spinner sits above the lists instead of replacing them, so teams already loaded stay
        // visible during a reload.
        if (state.isLoading) item { CircularProgressIndicator(Modifier.size(24.dp)) }
        if (state.invitations.isNotEmpty()) {
            item { SectionTitle("待处理邀请") }
            items(state.invitations, key = { "inv${it.invitationId}" }) { inv ->
                Card(Modifier.fillMaxWidth()) {
                    Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("邀请你加入「${inv.teamName}」", Modifier.weight(1f), fontSize = 14.sp)
                        // Both buttons pass only the invitation id; the card leaves the list only
                        // when the view model's invitations change.
                        TextButton({ viewModel.rejectInvitation(inv.invitationId) }) { Text("拒绝", color = Error) }
                        TextButton({ viewModel.acceptInvitation(inv.invitationId) }) { Text("接受") }
                    }
                }
            }
        }
        item { SectionTitle("我的团队") }
        // The empty text waits for loading to end, so an empty list during the first load does not
        // claim the user has no teams.
        if (state.teams.isEmpty() && !state.isLoading) {
            item { Text("暂未加入任何团队", color = ThemeColor.textSecondary, fontSize = 13.sp) }
        }
        // Tapping a card opens that team by id. The weighted spacer pushes the contact phone to
        // the right edge whatever the length of the name.
        items(state.teams, key = { "team${it.teamId}" }) { team ->
            Card(onClick = { viewModel.openTeamDetail(team.teamId) }, modifier = Modifier.fillMaxWidth()) {
                Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(team.name, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                    Spacer(Modifier.width(8.dp))
                    RoleTag(team.role)
                    Spacer(Modifier.weight(1f))
                    Text(team.contactPhone, fontSize = 12.sp, color = ThemeColor.textSecondary)
                }
            }
        }
        item { SectionTitle("创建团队") }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = newTeamName,
                    onValueChange = { newTeamName = it },
                    label = { Text("团队名称") },
                    singleLine = true,
                    modifier = Modifier.weight(1f),
                )
                Spacer(Modifier.width(8.dp))
                // The name is trimmed before it is sent, so "  销售部 " arrives as "销售部". The button
                // is disabled only while isLoading.
                Button({ viewModel.createTeam(newTeamName.trim()); newTeamName = "" }, enabled = !state.isLoading) {
                    Text("创建")
                }
            }
        }
    }
}

/**
 * Visibility depends on state.role, not on team.role. Owners and leaders see invitations, records
 * and packages; only the owner flag reaches the member cards; everyone except the owner sees the
 * leave button. Example: role "leader" gives isManager true, isOwner false, and leave shown.
 */
@Composable
private fun TeamDetail(team: TeamItem, state: TeamUiState, viewModel: TeamViewModel, modifier: Modifier) {
    val isManager = state.role == "owner" || state.role == "leader"
    // A fresh state per opened team, so a half-typed phone doesn't follow into another team.
    val invitePhone = remember(team.teamId) { TeamDetailInvitePhone() }
    LazyColumn(
        modifier = modifier,
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("我的角色", fontSize = 13.sp, color = ThemeColor.textSecondary)
                Spacer(Modifier.width(8.dp))
                RoleTag(state.role)
                Spacer(Modifier.weight(1f))
                // "%.1f" always prints one decimal, so 7.0 hours reads "7.0 小时". It formats with
                // the device's default locale, so the separator can be a comma.
                Text("团队额度 ${"%.1f".format(team.quotaHours)} 小时", fontSize = 13.sp, color = ThemeColor.textSecondary)
            }
        }
        // The detail has its own isDetailLoading flag, separate from the overview's isLoading.
        if (state.isDetailLoading) item { CircularProgressIndicator(Modifier.size(24.dp)) }
        // The count is whatever members are in state right now; it reads 0 until the members
        // arrive.
        item { SectionTitle("成员（${state.members.size}）") }
        // Member actions pair the open team's id with the member's user id. Cards get only the
        // owner flag, so a leader's cards look the same as a plain member's.
        items(state.members, key = { "m${it.userId}" }) { m ->
            TeamMemberCard(
                item = m,
                isOwner = state.role == "owner",
                onSetRole = { uid, role -> viewModel.setRole(team.teamId, uid, role) },
                onRemove = { uid -> viewModel.removeMember(team.teamId, uid) },
            )
        }
        if (isManager) {
            item { SectionTitle("邀请成员") }
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Edits go through InvitePhoneChange into the per-team state above, so the
                    // field shows invitePhone.value and nothing else.
                    OutlinedTextField(
                        value = invitePhone.value,
                        onValueChange = InvitePhoneChange(invitePhone),
                        label = { Text("手机号") },
                        singleLine = true,
                        modifier = Modifier.weight(1f),
                    )
                    Spacer(Modifier.width(8.dp))
                    // InviteClick gets the invite callback and the phone state. The phone reaches
                    // inviteMember as the lambda's argument, together with the open team's id.
                    Button(InviteClick({ viewModel.inviteMember(team.teamId, it) }, invitePhone)) { Text("邀请") }
                }
            }
            if (state.invitationRecords.isNotEmpty()) {
                item { SectionTitle("邀请记录") }
                // Records are keyed with an r prefix. A status outside pending, accepted and
                // rejected is shown as the raw string, and createdAt is printed exactly as
                // received.
                items(state.invitationRecords, key = { "r${it.invitationId}" }) { r ->
                    Row(Modifier.fillMaxWidth()) {
                        Text(r.phone, Modifier.weight(1f), fontSize = 13.sp)
                        Text(invitationStatusLabel(r.status), fontSize = 13.sp, color = ThemeColor.textSecondary)
                        Spacer(Modifier.width(8.dp))
                        Text(r.createdAt, fontSize = 12.sp, color = ThemeColor.textSecondary)
                    }
                }
            }
            if (state.packages.isNotEmpty()) {
                item { SectionTitle("购买团队套餐") }
                // Buy buttons are disabled while isPaying, so no second order starts while one is
                // in progress. buyPackage gets the kind "team", the team id and the package id.
                items(state.packages, key = { "p${it.id}" }) { pkg ->
                    TeamPackageRow(pkg, enabled = !state.isPaying) { viewModel.buyPackage("team", team.teamId, pkg.id) }
                }
            }
        }
        // The owner can't leave a team they own.
        if (state.role != "owner") {
            item {
                // Leaving calls leaveTeam straight away with the team id; this screen shows no
                // confirmation first.
                OutlinedButton({ viewModel.leaveTeam(team.teamId) }, Modifier.fillMaxWidth()) {
                    Text("退出团队", color = Error)
                }
            }
        }
    }
}

/**
 * Price uses two decimals, so 99.0 shows as "¥99.00". Hours are printed as stored.
 */
@Composable
private fun TeamPackageRow(pkg: PackageItem, enabled: Boolean, onBuy: () -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(pkg.name, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                Text("${pkg.hours} 小时", fontSize = 12.sp, color = ThemeColor.textSecondary)
            }
            Text("¥${"%.2f".format(pkg.price)}", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.width(8.dp))
            Button(onBuy, enabled = enabled) { Text("购买") }
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    // The 4dp top padding adds to the list's 10dp spacing, so section titles sit a little apart
    // from the block above.
    Text(text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 4.dp))
}

/** The QR code while waiting for payment, the pay error, and the paid notice; each closes through clearPayState. */
@Composable
private fun PayDialogs(state: TeamUiState, viewModel: TeamViewModel) {
    // Read into a local so the null check in the when and the image model use the same value.
    val qr = state.qrCodeUrl
    // Only one dialog shows at a time, with the QR code first, then the error, then the paid
    // notice. Example: with both a QR code and an error set, the error appears only once qrCodeUrl
    // is null.
    when {
        qr != null -> AlertDialog(
            onDismissRequest = viewModel::clearPayState,
            confirmButton = { TextButton(viewModel::clearPayState) { Text("关闭") } },
            title = { Text("微信扫码支付") },
            text = {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // Coil loads whatever qrCodeUrl holds. The fixed 200dp size keeps the dialog
                    // from resizing when the image arrives.
                    AsyncImage(model = qr, contentDescription = "支付二维码", modifier = Modifier.size(200.dp))
                    Spacer(Modifier.height(8.dp))
                    Text("请使用微信扫码完成支付，支付结果将自动刷新", fontSize = 13.sp)
                }
            },
        )
        state.errorMessage != null -> AlertDialog(
            onDismissRequest = viewModel::clearPayState,
            confirmButton = { TextButton(viewModel::clearPayState) { Text("知道了") } },
            title = { Text("支付未完成") },
            text = { Text(state.errorMessage) },
        )
        // The success notice appears only once both the QR code and the error are null.
        state.payStatus == "paid" -> AlertDialog(
            onDismissRequest = viewModel::clearPayState,
            confirmButton = { TextButton(viewModel::clearPayState) { Text("确定") } },
            title = { Text("支付成功") },
            text = { Text("套餐已生效") },
        )
    }
}
