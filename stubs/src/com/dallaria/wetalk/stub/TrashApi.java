/*
 * The trash for the backend stand-in: the user's soft-deleted recordings of the current workspace
 * (deletedAt is set by DELETE api/recordings/{event_id}, which the recordings feature serves),
 * listed newest deletion first, restored, deleted for good one by one or all at once. A recording
 * whose TRASH_KEEP_DAYS have passed since its deletion is purged when the trash is next read, as
 * the app tells its users.
 */
package com.dallaria.wetalk.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.dallaria.wetalk.stub.StubServer.reply;

final class TrashApi {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private TrashApi() {}

    static void register(StubServer server) {
        State st = server.state;

        server.route("GET", "api/recordings/trash", call -> {
            State.User u = call.user();
            purgeExpired(st);
            List<State.Recording> trash = new ArrayList<>();
            int team = workspace(call);
            for (State.Recording r : st.recordings) {
                if (r.userId == u.id && r.teamId == team && r.deletedAt != null) trash.add(r);
            }
            trash.sort(Comparator.comparing((State.Recording r) -> r.deletedAt).reversed());
            JsonArray items = new JsonArray();
            for (State.Recording r : trash) {
                JsonObject o = new JsonObject();
                o.addProperty("event_id", r.eventId);
                o.addProperty("device_no", r.deviceNo);
                o.addProperty("file_name", r.fileName);
                o.addProperty("file_size", r.audio.length);
                o.addProperty("seconds", r.seconds);
                o.addProperty("start_time", r.startTime);
                o.addProperty("deleted_at", r.deletedAt);
                items.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("items", items);
            return o;
        });

        server.route("POST", "api/recordings/{event_id}/restore", call -> {
            State.Recording r = trashed(st, call);
            r.deletedAt = null;
            return reply(true, "已恢复");
        });

        server.route("DELETE", "api/recordings/{event_id}/permanent", call -> {
            st.recordings.remove(trashed(st, call));
            return reply(true, "已彻底删除");
        });

        server.route("DELETE", "api/recordings/trash/clear", call -> {
            State.User u = call.user();
            int before = st.recordings.size();
            int team = workspace(call);
            st.recordings.removeIf(r -> r.userId == u.id && r.teamId == team && r.deletedAt != null);
            return reply(true, "已清空 " + (before - st.recordings.size()) + " 条录音");
        });
    }

    /** The caller's recording named in the path, which must be in the trash; else a 404. */
    private static State.Recording trashed(State st, StubServer.Call call) {
        State.User u = call.user();
        String id = call.param("event_id");
        for (State.Recording r : st.recordings) {
            if (r.eventId.equals(id) && r.userId == u.id && r.deletedAt != null) return r;
        }
        throw new StubServer.HttpError(404, "回收站中没有该录音");
    }

    private static void purgeExpired(State st) {
        LocalDateTime limit = LocalDateTime.now().minusDays(State.TRASH_KEEP_DAYS);
        st.recordings.removeIf(r -> r.deletedAt != null && LocalDateTime.parse(r.deletedAt, TIME).isBefore(limit));
    }

    /** The team the app works in (WorkspaceInterceptor's team_id), 0 in the personal space. */
    private static int workspace(StubServer.Call call) {
        Integer team = call.teamId();
        return team == null ? 0 : team;
    }
}
