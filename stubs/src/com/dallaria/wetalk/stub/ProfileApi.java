/*
 * The account page's endpoints for the backend stand-in: profile edits (PUT api/me: display name,
 * password, store name), the avatar upload (POST api/me/avatar, multipart; the bytes are kept in
 * State.avatars), logout (the token stops working), the cloud quota (GET api/my-quota) and the
 * WeChat binding. WeChat is a stand-in: an SDK auth code maps to its own WeChat account
 * (openid "wx-" + code), shown through a one-time preview key before it is bound.
 */
package com.dallaria.wetalk.stub;

import com.google.gson.JsonObject;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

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
            double hours = team == null
                    ? st.personalQuotaHours.getOrDefault(u.id, 0.0)
                    : st.teamQuotaHours.getOrDefault(team, 0.0);
            // Used is what the user had transcribed, the same seconds billing charges for.
            double used = 0;
            for (State.Recording r : st.transcribed(u)) used += r.seconds;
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
            return o;
        });

        // ── WeChat binding ──────────────────────────────────────────────────

        server.route("GET", "api/wechat/info", call -> {
            State.Wechat w = st.wechatBindings.get(call.user().id);
            JsonObject o = reply(true, "");
            if (w != null) o.add("data", StubServer.GSON.toJsonTree(w));
            return o;
        });

        // SdkPreviewResponse: who the code belongs to, and the key that binds it.
        server.route("POST", "api/wechat/sdk/preview", call -> {
            call.user();
            String code = call.str("code");
            if (code.isEmpty()) return reply(false, "授权码无效");
            State.Wechat w = new State.Wechat();
            w.openid = "wx-" + code;
            w.unionid = "union-" + code;
            w.nickname = "微信用户" + code.substring(0, Math.min(4, code.length()));
            byte[] k = new byte[12];
            st.random.nextBytes(k);
            String key = HexFormat.of().formatHex(k);
            st.wechatBindPreviews.put(key, w);
            JsonObject o = reply(true, "");
            o.addProperty("preview_key", key);
            o.addProperty("nickname", w.nickname);
            o.addProperty("avatar_url", w.avatar);
            return o;
        });

        server.route("POST", "api/wechat/sdk/bind", call -> {
            State.User u = call.user();
            State.Wechat w = st.wechatBindPreviews.remove(call.str("preview_key"));
            if (w == null) return reply(false, "授权已过期，请重新绑定");
            if (st.wechatUser(w.openid) != null) return reply(false, "该微信已绑定其他账号");
            st.wechatBindings.put(u.id, w);
            JsonObject o = reply(true, "绑定成功");
            o.add("data", StubServer.GSON.toJsonTree(w));
            return o;
        });

        server.route("POST", "api/wechat/unbind", call -> {
            State.User u = call.user();
            if (st.wechatBindings.remove(u.id) == null) return reply(false, "尚未绑定微信");
            return reply(true, "已解除绑定");
        });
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
