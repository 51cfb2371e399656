/*
 * Renders one team member as a card, with a header row showing the name, a role tag and the phone
 * number, and action buttons when the viewer is the owner. The card keeps no state of its own.
 * Role changes and removals go to the caller's callbacks, keyed by the member's userId, so the
 * card changes only when the caller supplies an updated item.
 */
package com.dallaria.wetalk.ui.team

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dallaria.wetalk.data.model.TeamMemberItem
import com.dallaria.wetalk.data.workspace.teamRoleLabel
import com.dallaria.wetalk.ui.theme.BluePrimary
import com.dallaria.wetalk.ui.theme.ThemeColor

@Composable
internal fun TeamMemberCard(
    item: TeamMemberItem,
    isOwner: Boolean,
    onSetRole: (Int, String) -> Unit,
    onRemove: (Int) -> Unit,
) {
    Card {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // An empty nickname falls back to a fixed label, so the row never shows a blank
                // name.
                Text(item.nickname.ifEmpty { "用户" }, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                Spacer(Modifier.width(8.dp))
                RoleTag(item.role)
                // The weighted spacer takes up the leftover width, which pushes the phone number
                // to the right edge of the row.
                Spacer(Modifier.weight(1f))
                Text(item.phone, fontSize = 12.sp, color = ThemeColor.textSecondary)
            }
            // Only the owner may manage other members, and never the owner entry itself
            if (isOwner && item.role != "owner") {
                Spacer(Modifier.height(6.dp))
                Row(verticalAlignment = Alignment.Top) {
                    // The role button toggles: a "leader" is sent back to "member", and any other
                    // non-owner role is promoted to "leader".
                    if (item.role == "leader") {
                        TextButton({ onSetRole(item.userId, "member") }) { Text("取消领导", fontSize  = 12.sp, color = ThemeColor.redLight) }
                    } else {
                        TextButton({ onSetRole(item.userId, "leader") }) { Text("设为领导", fontSize  = 12.sp, color = ThemeColor.primary60) }
                    }
                    // Removal is offered for every non-owner member, whatever their role.
                    TextButton({ onRemove(item.userId) }) { Text("移出团队", fontSize  = 12.sp, color = ThemeColor.redLight) }
                }
            }
        }
    }
}

/** A small tinted label with a role's Chinese name (团队长 / 管理员 / 成员). */
@Composable
internal fun RoleTag(role: String) {
    Surface(shape = RoundedCornerShape(4.dp), color = BluePrimary.copy(alpha = 0.12f)) {
        Text(
            teamRoleLabel(role),
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            fontSize = 11.sp,
            color = BluePrimary,
        )
    }
}
