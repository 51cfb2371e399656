/*
 * The WeChat sign-in stand-in for the backend stand-in (no WeChat server here): POST
 * api/wechat/sdk/preview trades an auth code for the WeChat account it stands for (any code maps
 * to its own account, openid "wx_<code>") and a one-time preview key; api/wechat/sdk/login signs
 * in the account's bound user, or answers status bind_required with a one-time bind key; and
 * api/wechat/sdk/login-bind ties the account to a phone checked with an SMS code (registering the
 * phone if it has no user yet) and signs in. Rejections answer 200 with success false.
 */
package com.dallaria.wetalk.stub;

import com.google.gson.JsonObject;

import static com.dallaria.wetalk.stub.StubServer.reply;

final class WechatApi {

    private WechatApi() {}

    static void register(StubServer server) {
        State st = server.state;

        // SdkPreviewResponse
        server.route("POST", "api/wechat/sdk/preview", call -> {
            String code = call.str("code");
            if (code.isEmpty()) return reply(false, "微信授权码无效");
            State.WechatUser w = st.wechatUsers.computeIfAbsent("wx_" + code, openid -> {
                State.WechatUser n = new State.WechatUser();
                n.openid = openid;
                n.nickname = "微信用户" + (st.wechatUsers.size() + 1);
                return n;
            });
            String key = st.newKey();
            st.wechatPreviews.put(key, w.openid);
            JsonObject o = reply(true, "");
            o.addProperty("preview_key", key);
            o.addProperty("nickname", w.nickname);
            o.addProperty("avatar_url", w.avatarUrl);
            return o;
        });

        // SdkLoginResponse: "login" with a session, or "bind_required" with a bind key.
        server.route("POST", "api/wechat/sdk/login", call -> {
            String openid = st.wechatPreviews.remove(call.str("preview_key"));
            if (openid == null) return reply(false, "授权已过期，请重新登录");
            State.WechatUser w = st.wechatUsers.get(openid);
            if (w.user != null) {
                JsonObject o = AuthApi.session(st, w.user);
                o.addProperty("status", "login");
                return o;
            }
            String key = st.newKey();
            st.wechatBinds.put(key, openid);
            JsonObject o = reply(true, "请绑定手机号");
            o.addProperty("status", "bind_required");
            o.addProperty("bind_key", key);
            o.addProperty("nickname", w.nickname);
            o.addProperty("avatar_url", w.avatarUrl);
            return o;
        });

        server.route("POST", "api/wechat/sdk/login-bind", call -> {
            String phone = call.str("phone");
            String openid = st.wechatBinds.get(call.str("bind_key"));
            if (openid == null) return reply(false, "绑定已过期，请重新登录");
            // The bind key stays good after a wrong code, so the user can retry in the same panel.
            if (!st.useSmsCode(phone, call.str("code"))) return reply(false, "验证码错误或已过期");
            st.wechatBinds.remove(call.str("bind_key"));
            State.WechatUser w = st.wechatUsers.get(openid);
            State.User u = st.findUser(phone);
            if (u == null) {
                u = new State.User();
                u.phone = phone;
                u.nickname = w.nickname;
                st.addUser(u);
            }
            w.user = u;
            JsonObject o = AuthApi.session(st, u);
            o.addProperty("status", "login");
            return o;
        });
    }
}
