/*
 * Voiceprint roles for the backend stand-in: list (per workspace, with the role_type filter),
 * create (inactive until it has a sample), update name/type/active flag, delete, upload a sample
 * (multipart "file") and serve it back. A role belongs to the personal space of its creator
 * (team_id 0) or to a team; only its creator changes it. The voiceprint extraction stand-in runs
 * on upload: the "voiceprint id" is a digest of the sample bytes, its group is the role's space,
 * and the duration is read from the size at 128 kbit/s, the bit rate the app records at.
 */
package com.dallaria.wetalk.stub;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import com.google.gson.JsonObject;

import static com.dallaria.wetalk.stub.StubServer.reply;

final class VoiceprintsApi {

    private VoiceprintsApi() {}

    static void register(StubServer server) {
        State st = server.state;

        // VoiceprintListResponse
        server.route("GET", "api/voiceprints", call -> {
            State.User u = call.user();
            int teamId = call.teamId() == null ? 0 : call.teamId();
            String type = call.query("role_type");
            List<State.Voiceprint> items = new ArrayList<>();
            for (State.Voiceprint v : st.voiceprints) {
                boolean inSpace = teamId > 0 ? v.teamId == teamId : v.teamId == 0 && v.createdBy == u.id;
                if (inSpace && (type == null || type.isEmpty() || type.equals(v.roleType))) items.add(v);
            }
            JsonObject o = reply(true, "");
            o.add("items", StubServer.GSON.toJsonTree(items));
            return o;
        });

        server.route("POST", "api/voiceprints", call -> {
            State.User u = call.user();
            String name = call.str("name");
            if (name.isEmpty()) return reply(false, "请输入名称");
            State.Voiceprint v = new State.Voiceprint();
            v.id = st.nextVoiceprintId++;
            v.name = name;
            v.roleType = call.str("role_type").isEmpty() ? "other" : call.str("role_type");
            String team = call.str("team_id");
            v.teamId = team.isEmpty() ? 0 : Integer.parseInt(team);
            String target = call.str("user_id");
            if ("member".equals(v.roleType)) v.userId = target.isEmpty() ? u.id : Integer.parseInt(target);
            v.createdBy = u.id;
            v.createdAt = java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ');
            st.voiceprints.add(v);
            JsonObject o = reply(true, "已创建");
            o.addProperty("id", v.id);
            return o;
        });

        server.route("PUT", "api/voiceprints/{role_id}", call -> {
            State.Voiceprint v = own(st, call);
            JsonObject b = call.body();
            if (b.has("is_active")) {
                int active = b.get("is_active").getAsInt();
                // A role without a sample has nothing to match speakers against.
                if (active == 1 && v.audio == null) return reply(false, "请先上传或录制音频后再启用");
                v.isActive = active;
            }
            if (b.has("name")) {
                if (call.str("name").isEmpty()) return reply(false, "请输入名称");
                v.name = call.str("name");
            }
            if (b.has("role_type")) v.roleType = call.str("role_type");
            return reply(true, "已更新");
        });

        server.route("DELETE", "api/voiceprints/{role_id}", call -> {
            st.voiceprints.remove(own(st, call));
            return reply(true, "已删除");
        });

        server.route("POST", "api/voiceprints/{role_id}/audio", call -> {
            State.Voiceprint v = own(st, call);
            RecordingsApi.Part file = RecordingsApi.multipart(call).get("file");
            if (file == null || file.bytes().length == 0) return reply(false, "未收到音频文件");
            v.audio = file.bytes();
            v.audioFilename = file.filename();
            v.durationSeconds = Math.round(file.bytes().length / 16_000.0 * 10) / 10.0;
            v.voiceprintId = "vp-" + digest(file.bytes()).substring(0, 16);
            v.voiceprintGroupId = v.teamId > 0 ? "team-" + v.teamId : "user-" + v.createdBy;
            return reply(true, "音频已上传，声纹已提取");
        });

        // The app plays this URL directly, so the token may come as ?token= instead of a header.
        server.route("GET", "api/voiceprints/{role_id}/audio", call -> {
            String token = call.query("token");
            State.User u = token != null && !token.isEmpty() ? st.sessions.get(token) : call.user();
            if (u == null) throw new StubServer.HttpError(401, "登录已过期，请重新登录");
            State.Voiceprint v = find(st, call);
            if (v.audio == null) throw new StubServer.HttpError(404, "暂无音频");
            return v.audio;
        });
    }

    private static State.Voiceprint find(State st, StubServer.Call call) {
        int id = Integer.parseInt(call.param("role_id"));
        for (State.Voiceprint v : st.voiceprints) if (v.id == id) return v;
        throw new StubServer.HttpError(404, "声纹不存在");
    }

    /** The role, when the caller created it; others get 403. */
    private static State.Voiceprint own(State st, StubServer.Call call) {
        State.User u = call.user();
        State.Voiceprint v = find(st, call);
        if (v.createdBy != u.id) throw new StubServer.HttpError(403, "无权操作此声纹");
        return v;
    }

    private static String digest(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
