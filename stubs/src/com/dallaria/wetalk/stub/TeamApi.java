/*
 * Teams for the backend stand-in: creating a team (the creator becomes its owner), listing the
 * caller's teams with their role, the team detail and member list, invitations by phone to
 * registered users with accept and reject, role changes and removal (owner only, never the owner
 * entry), and leaving. The data lives in State's teams block, which other features read too.
 * Rejections the team view model reads from the body (create, invite, role, remove, leave) answer
 * 200 with success false and a message; reading a team one is not in answers 403.
 */
package com.dallaria.wetalk.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.List;

import static com.dallaria.wetalk.stub.StubServer.reply;

final class TeamApi {

    private static final String PHONE = "^1\\d{10}$";

    private TeamApi() {}

    static void register(StubServer server) {
        State st = server.state;

        // TeamListResponse: the caller's teams, each with the caller's own role.
        server.route("GET", "api/teams", call -> {
            State.User u = call.user();
            JsonArray teams = new JsonArray();
            for (State.Team t : st.teamsOf(u.id)) teams.add(teamItem(t, u.id));
            JsonObject o = reply(true, "");
            o.add("teams", teams);
            return o;
        });

        server.route("POST", "api/teams", call -> {
            State.User u = call.user();
            String name = call.str("name");
            if (name.isEmpty()) return reply(false, "请输入团队名称");
            State.Team t = new State.Team();
            t.id = st.nextTeamId++;
            t.name = name;
            t.contactPhone = call.str("contact_phone").isEmpty() ? u.phone : call.str("contact_phone");
            t.description = call.str("description");
            t.members.add(member(u.id, "owner"));
            st.teams.add(t);
            JsonObject o = reply(true, "团队创建成功");
            o.addProperty("team_id", t.id);
            return o;
        });

        // TeamDetailResponse
        server.route("GET", "api/teams/{team_id}", call -> {
            State.User u = call.user();
            State.Team t = memberTeam(st, call, u);
            JsonObject o = reply(true, "");
            o.add("team", teamItem(t, u.id));
            o.addProperty("role", t.roleOf(u.id));
            return o;
        });

        // TeamMembersResponse, owner first, then in joining order.
        server.route("GET", "api/teams/{team_id}/members", call -> {
            State.Team t = memberTeam(st, call, call.user());
            JsonArray members = new JsonArray();
            for (State.Member m : t.members) {
                State.User mu = st.userById(m.userId);
                JsonObject o = new JsonObject();
                o.addProperty("user_id", m.userId);
                o.addProperty("phone", mu == null ? "" : mu.phone);
                o.addProperty("nickname", mu == null ? "" : mu.displayName());
                o.addProperty("role", m.role);
                o.addProperty("joined_at", m.joinedAt);
                members.add(o);
            }
            JsonObject o = reply(true, "");
            o.add("members", members);
            return o;
        });

        // Owners and leaders invite; only a registered phone, not yet in the team, with no
        // pending invitation from this team.
        server.route("POST", "api/teams/{team_id}/invitations", call -> {
            State.User u = call.user();
            State.Team t = memberTeam(st, call, u);
            if (!t.isManager(u.id)) return reply(false, "仅团队长或管理员可以邀请成员");
            String phone = call.str("phone");
            if (!phone.matches(PHONE)) return reply(false, "手机号格式不正确");
            State.User target = st.findUser(phone);
            if (target == null || !target.phone.equals(phone)) return reply(false, "该手机号尚未注册");
            if (t.member(target.id) != null) return reply(false, "该用户已在团队中");
            for (State.Invitation i : st.invitations) {
                if (i.teamId == t.id && i.userId == target.id && i.status.equals("pending")) {
                    return reply(false, "已邀请该用户，请等待对方处理");
                }
            }
            State.Invitation inv = new State.Invitation();
            inv.id = st.nextInvitationId++;
            inv.teamId = t.id;
            inv.userId = target.id;
            inv.phone = phone;
            inv.createdAt = State.now();
            st.invitations.add(inv);
            return reply(true, "邀请已发送");
        });

        // TeamInvitationRecordsResponse: every invitation of the team, newest first.
        server.route("GET", "api/teams/{team_id}/invitations", call -> {
            State.Team t = memberTeam(st, call, call.user());
            JsonArray list = new JsonArray();
            for (int k = st.invitations.size() - 1; k >= 0; k--) {
                State.Invitation i = st.invitations.get(k);
                if (i.teamId != t.id) continue;
                JsonObject o = new JsonObject();
                o.addProperty("invitation_id", i.id);
                o.addProperty("phone", i.phone);
                o.addProperty("status", i.status);
                o.addProperty("created_at", i.createdAt);
                o.addProperty("handled_at", i.handledAt);
                list.add(o);
            }
            JsonObject o = reply(true, "");
            o.add("invitations", list);
            return o;
        });

        // TeamInvitationsResponse: the caller's pending invitations.
        server.route("GET", "api/account/invitations", call -> {
            State.User u = call.user();
            JsonArray list = new JsonArray();
            for (State.Invitation i : st.invitations) {
                State.Team t = st.team(i.teamId);
                if (i.userId != u.id || !i.status.equals("pending") || t == null) continue;
                JsonObject o = new JsonObject();
                o.addProperty("invitation_id", i.id);
                o.addProperty("team_id", t.id);
                o.addProperty("team_name", t.name);
                o.addProperty("created_at", i.createdAt);
                list.add(o);
            }
            JsonObject o = reply(true, "");
            o.add("invitations", list);
            return o;
        });

        server.route("POST", "api/invitations/{invitation_id}/accept", call -> {
            State.Invitation i = ownInvitation(st, call);
            State.Team t = st.team(i.teamId);
            if (t == null) throw new StubServer.HttpError(404, "团队不存在");
            i.status = "accepted";
            i.handledAt = State.now();
            if (t.member(i.userId) == null) t.members.add(member(i.userId, "member"));
            return reply(true, "已加入团队");
        });

        server.route("POST", "api/invitations/{invitation_id}/reject", call -> {
            State.Invitation i = ownInvitation(st, call);
            i.status = "rejected";
            i.handledAt = State.now();
            return reply(true, "已拒绝邀请");
        });

        // The owner can't leave a team they own; everyone else can.
        server.route("POST", "api/teams/{team_id}/leave", call -> {
            State.User u = call.user();
            State.Team t = memberTeam(st, call, u);
            if ("owner".equals(t.roleOf(u.id))) return reply(false, "团队长不能退出团队");
            t.members.remove(t.member(u.id));
            return reply(true, "已退出团队");
        });

        server.route("DELETE", "api/teams/{team_id}/members/{user_id}", call -> {
            State.User u = call.user();
            State.Team t = memberTeam(st, call, u);
            if (!"owner".equals(t.roleOf(u.id))) return reply(false, "仅团队长可以移除成员");
            State.Member m = t.member(intParam(call, "user_id"));
            if (m == null) return reply(false, "该用户不在团队中");
            if (m.role.equals("owner")) return reply(false, "不能移除团队长");
            t.members.remove(m);
            return reply(true, "已移除");
        });

        server.route("PUT", "api/teams/{team_id}/members/{user_id}/role", call -> {
            State.User u = call.user();
            State.Team t = memberTeam(st, call, u);
            if (!"owner".equals(t.roleOf(u.id))) return reply(false, "仅团队长可以设置角色");
            String role = call.str("role");
            if (!role.equals("leader") && !role.equals("member")) return reply(false, "角色无效");
            State.Member m = t.member(intParam(call, "user_id"));
            if (m == null) return reply(false, "该用户不在团队中");
            if (m.role.equals("owner")) return reply(false, "不能修改团队长的角色");
            m.role = role;
            return reply(true, "已更新");
        });
    }

    /** AccountMeResponse.teams (MyTeamInfo) for AuthApi's api/account/me. */
    static JsonArray myTeams(State st, State.User u) {
        JsonArray out = new JsonArray();
        List<State.Team> teams = st.teamsOf(u.id);
        for (State.Team t : teams) {
            JsonObject o = new JsonObject();
            o.addProperty("team_id", t.id);
            o.addProperty("team_name", t.name);
            o.addProperty("role", t.roleOf(u.id));
            o.addProperty("quota_hours", t.quotaHours);
            o.addProperty("contact_phone", t.contactPhone);
            out.add(o);
        }
        return out;
    }

    /** TeamItem as the caller sees it. */
    private static JsonObject teamItem(State.Team t, int userId) {
        JsonObject o = new JsonObject();
        o.addProperty("team_id", t.id);
        o.addProperty("name", t.name);
        o.addProperty("role", t.roleOf(userId));
        o.addProperty("quota_hours", t.quotaHours);
        o.addProperty("contact_phone", t.contactPhone);
        return o;
    }

    private static State.Member member(int userId, String role) {
        State.Member m = new State.Member();
        m.userId = userId;
        m.role = role;
        m.joinedAt = State.now();
        return m;
    }

    private static int intParam(StubServer.Call call, String name) {
        try {
            return Integer.parseInt(call.param(name));
        } catch (NumberFormatException e) {
            throw new StubServer.HttpError(404, "Not Found");
        }
    }

    /** The path's team, which the caller must belong to (404 / 403 otherwise). */
    private static State.Team memberTeam(State st, StubServer.Call call, State.User u) {
        State.Team t = st.team(intParam(call, "team_id"));
        if (t == null) throw new StubServer.HttpError(404, "团队不存在");
        if (t.member(u.id) == null) throw new StubServer.HttpError(403, "您不是该团队成员");
        return t;
    }

    /** The path's invitation, which must be addressed to the caller and still pending. */
    private static State.Invitation ownInvitation(State st, StubServer.Call call) {
        State.User u = call.user();
        int id = intParam(call, "invitation_id");
        for (State.Invitation i : st.invitations) {
            if (i.id != id || i.userId != u.id) continue;
            if (!i.status.equals("pending")) throw new StubServer.HttpError(400, "邀请已处理");
            return i;
        }
        throw new StubServer.HttpError(404, "邀请不存在");
    }
}
