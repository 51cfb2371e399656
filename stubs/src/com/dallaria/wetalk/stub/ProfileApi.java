/*
 * The account page's endpoints for the backend stand-in: profile edits (PUT api/me: display name,
 * password, store name), the avatar upload (POST api/me/avatar, multipart; the bytes are kept in
 * State.avatars and served at the avatar_url it answers), logout (the token stops working), the
 * cloud quota (GET api/my-quota) and the WeChat binding (info, bind, unbind) of the accounts that
 * WechatApi's sign-in stand-in keeps: a bind spends the preview key that its
 * api/wechat/sdk/preview handed out.
 */
package com.dallaria.wetalk.stub;

import com.google.gson.JsonObject;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import static com.dallaria.wetalk.stub.StubServer.reply;

final class ProfileApi {

    private ProfileApi() {}

    /** Also registers the other two pieces of the profile feature: TrashApi and BillingApi. */
    static void register(StubServer server) {
        State st = server.state;
        TrashApi.register(server);
        BillingApi.register(server);

        // Only the fields sent are changed; a display name is the user's nickname.
        server.route("PUT", "api/me", call -> {
            State.User u = call.user();
            JsonObject b = call.body();
            if (b.has("display_name")) {
                String name = call.str("display_name");
                if (name.isEmpty()) return reply(false, "名称不能为空");
                u.nickname = name;
            }
            if (b.has("password")) u.password = b.get("password").getAsString();
            if (b.has("store_name")) {
                if (u.role != 1) return reply(false, "仅团队长可修改团队名称");
                u.storeName = call.str("store_name");
            }
            return reply(true, "更新成功");
        });

        server.route("POST", "api/me/avatar", call -> {
            State.User u = call.user();
            byte[] image = multipartFile(call);
            if (image == null || image.length == 0) return reply(false, "请选择图片");
            st.avatars.put(u.id, image);
            // The app puts the server's host in front of this path; a new name per upload keeps
            // image caches from showing the old picture.
            u.avatar = "/wetalk/media/avatars/" + u.id + "-" + st.avatars.size() + "-" + image.length + ".jpg";
            JsonObject o = reply(true, "上传成功");
            o.addProperty("avatar_url", u.avatar);
            return o;
        });

        // The picture at the path that the upload hands out; image loaders send no token.
        server.route("GET", "media/avatars/{name}", call -> {
            for (State.User x : st.users) {
                if (x.avatar.equals("/wetalk/media/avatars/" + call.param("name"))) return st.avatars.get(x.id);
            }
            throw new StubServer.HttpError(404, "头像不存在");
        });

        server.route("POST", "api/logout", call -> {
            call.user();
            String h = call.exchange.getRequestHeaders().getFirst("Authorization");
            st.sessions.remove(h.substring(7).trim());
            return reply(true, "已退出登录");
        });

        // StoreQuota of the personal space (scope=personal) or of the team the app works in.
        server.route("GET", "api/my-quota", call -> {
            State.User u = call.user();
            Integer team = "personal".equals(call.query("scope")) ? null : call.teamId();
            State.Team t = team == null ? null : st.team(team);
            double hours = team == null
                    ? st.personalQuotaHours.getOrDefault(u.id, 0.0)
                    : t == null ? 0.0 : t.quotaHours;
            // Used is what the workspace had transcribed: the user's own space, or the whole team.
            double used = 0;
            synchronized (st) {
                for (State.Recording r : st.recordings) {
                    boolean inScope = team == null ? r.teamId == 0 && r.userId == u.id : r.teamId == team;
                    if (inScope && r.segments != null) used += r.seconds;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("has_quota", hours > 0);
            o.addProperty("quota_hours", hours);
            o.addProperty("pool_hours", hours);
            o.addProperty("purchase_hours", hours);
            o.addProperty("bonus_hours", 0.0);
            o.addProperty("used_seconds", used);
            o.addProperty("remaining_seconds", Math.max(0, hours * 3600 - used));
            o.addProperty("allowed", hours * 3600 > used);
            o.addProperty("team_id", team == null ? 0 : team);
            // The workspace's physical devices, for the team stats' low-quota advice.
            int physical = 0;
            for (State.Device d : st.devices) {
                boolean inScope = team == null ? d.teamId == 0 && d.userId == u.id : d.teamId == team;
                if (inScope && d.isVirtual == 0) physical++;
            }
            o.addProperty("physical_device_count", physical);
            o.addProperty("team_name", t == null ? "" : t.name);
            return o;
        });

        // ── WeChat binding ──────────────────────────────────────────────────

        server.route("GET", "api/wechat/info", call -> {
            State.WechatUser w = boundTo(st, call.user());
            JsonObject o = reply(true, "");
            if (w != null) o.add("data", info(w));
            return o;
        });

        // The preview key comes from WechatApi's api/wechat/sdk/preview, as for sign-in.
        server.route("POST", "api/wechat/sdk/bind", call -> {
            State.User u = call.user();
            String openid = st.wechatPreviews.remove(call.str("preview_key"));
            if (openid == null) return reply(false, "授权已过期，请重新绑定");
            State.WechatUser w = st.wechatUsers.get(openid);
            if (w.user != null && w.user != u) return reply(false, "该微信已绑定其他账号");
            State.WechatUser old = boundTo(st, u);
            if (old != null && old != w) return reply(false, "当前账号已绑定其他微信");
            w.user = u;
            JsonObject o = reply(true, "绑定成功");
            o.add("data", info(w));
            return o;
        });

        server.route("POST", "api/wechat/unbind", call -> {
            State.WechatUser w = boundTo(st, call.user());
            if (w == null) return reply(false, "尚未绑定微信");
            w.user = null;
            return reply(true, "已解除绑定");
        });
    }

    /** The WeChat account bound to the user, or null. */
    private static State.WechatUser boundTo(State st, State.User u) {
        for (State.WechatUser w : st.wechatUsers.values()) if (w.user == u) return w;
        return null;
    }

    /** WechatInfo. */
    private static JsonObject info(State.WechatUser w) {
        JsonObject o = new JsonObject();
        o.addProperty("openid", w.openid);
        o.addProperty("unionid", "");
        o.addProperty("nickname", w.nickname);
        o.addProperty("avatar", w.avatarUrl);
        return o;
    }

    /** The first file part of a multipart/form-data body, or null when there is none. */
    private static byte[] multipartFile(StubServer.Call call) throws IOException {
        String type = call.exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) return null;
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = call.exchange.getRequestBody().readAllBytes();
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int part = indexOf(body, boundary, 0);
        while (part >= 0) {
            int head = part + boundary.length;
            int dataStart = indexOf(body, headEnd, head);
            int next = indexOf(body, boundary, head);
            if (dataStart < 0 || next < 0) return null;
            String headers = new String(body, head, dataStart - head, StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                // The part's data ends with the CRLF in front of the next boundary.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(body, dataStart + 4, next - 2 - (dataStart + 4));
                return out.toByteArray();
            }
            part = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
