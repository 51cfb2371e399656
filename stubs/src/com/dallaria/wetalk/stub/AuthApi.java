/*
 * Accounts and sessions for the backend stand-in: password login, registration, the SMS gateway
 * stand-in (it makes a 6-digit code, prints it and keeps it in State for tests) with SMS login,
 * and the current user (api/me) and account (api/account/me). Rejections the app reads from the
 * body (login, SMS) answer 200 with success false and a message; registration errors answer 400
 * with {"detail": ...}, which the app's toReadableMessage shows and whose "已注册" it looks for.
 */
package com.dallaria.wetalk.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static com.dallaria.wetalk.stub.StubServer.reply;

final class AuthApi {

    private static final String PHONE = "^1\\d{10}$";

    private AuthApi() {}

    static void register(StubServer server) {
        State st = server.state;

        // LoginRequest (not declared in the app yet) is read as {"username", "password"}; the
        // username may also be the phone, as registration logs in with the phone.
        server.route("POST", "api/app/login", call -> {
            State.User u = st.findUser(call.str("username"));
            if (u == null || !u.password.equals(call.str("password"))) return reply(false, "用户名或密码错误");
            return session(st, u);
        });

        server.route("POST", "api/auth/register", call -> {
            String phone = call.str("phone");
            String password = call.str("password");
            if (!phone.matches(PHONE)) throw new StubServer.HttpError(400, "请输入有效的11位手机号");
            if (st.findUser(phone) != null) throw new StubServer.HttpError(400, "该手机号已注册，请直接登录");
            if (password.length() < 6 || password.length() > 20) {
                throw new StubServer.HttpError(400, "密码长度需为 6-20 位");
            }
            if (!st.useSmsCode(phone, call.str("code"))) throw new StubServer.HttpError(400, "验证码错误或已过期");
            State.User u = new State.User();
            u.phone = phone;
            u.password = password;
            u.nickname = call.str("nickname");
            st.addUser(u);
            JsonObject o = reply(true, "注册成功");
            o.addProperty("user_id", u.id);
            return o;
        });

        server.route("POST", "api/sms/send", call -> {
            String phone = call.str("phone");
            if (!phone.matches(PHONE)) return reply(false, "请输入有效的11位手机号");
            String code = String.format("%06d", st.random.nextInt(1_000_000));
            st.smsCodes.put(phone, code);
            System.out.println("[sms] " + phone + " 验证码 " + code);
            return reply(true, "验证码已发送");
        });

        server.route("POST", "api/app/sms/login", call -> {
            String phone = call.str("phone");
            State.User u = st.findUser(phone);
            if (u == null) return reply(false, "该手机号未注册，请先注册");
            if (!st.useSmsCode(phone, call.str("code"))) return reply(false, "验证码错误或已过期");
            return session(st, u);
        });

        // UserInfo
        server.route("GET", "api/me", call -> {
            State.User u = call.user();
            JsonObject o = new JsonObject();
            o.addProperty("id", u.id);
            o.addProperty("username", u.username);
            o.addProperty("role", u.role);
            o.addProperty("display_name", u.displayName());
            o.addProperty("is_admin", u.role == -1);
            o.addProperty("store_name", u.storeName);
            o.addProperty("avatar", u.avatar);
            return o;
        });

        // AccountMeResponse; devices and teams stay empty until their features keep them.
        server.route("GET", "api/account/me", call -> {
            State.User u = call.user();
            JsonObject o = new JsonObject();
            o.addProperty("success", true);
            o.addProperty("user_id", u.id);
            o.addProperty("phone", u.phone);
            o.addProperty("nickname", u.nickname);
            o.add("devices", new JsonArray());
            o.add("teams", new JsonArray());
            return o;
        });
    }

    /** LoginResponse / SmsLoginResponse for a new session. */
    static JsonObject session(State st, State.User u) {
        JsonObject o = reply(true, "登录成功");
        o.addProperty("token", st.newSession(u));
        o.addProperty("role", u.role);
        o.addProperty("display_name", u.displayName());
        return o;
    }
}
