/*
 * Statistics for the backend stand-in, computed from the stored recordings and voiceprints:
 * GET api/stats/usage for the workspace (?team_id= from WorkspaceInterceptor: that team's
 * recordings and voiceprints, for its owner and leaders; none: the caller's personal space), and
 * GET api/stats/personal for the caller's own recordings wherever they were made. Recordings in
 * the trash don't count. A recording counts as transcribed once the recognition stand-in gave it
 * segments; its characters are those of the segments' text.
 */
package com.dallaria.wetalk.stub;

import com.google.gson.JsonObject;
import java.util.function.Predicate;

import static com.dallaria.wetalk.stub.StubServer.reply;

final class StatsApi {

    private StatsApi() {}

    static void register(StubServer server) {
        State st = server.state;

        // UsageStats, bare.
        server.route("GET", "api/stats/usage", call -> {
            State.User u = call.user();
            Integer teamId = call.teamId();
            if (teamId == null) {
                return usage(st, r -> r.teamId == 0 && r.userId == u.id, v -> v.teamId == 0 && v.createdBy == u.id);
            }
            State.Team t = st.team(teamId);
            if (t == null || !t.isManager(u.id)) throw new StubServer.HttpError(403, "仅团队长或管理员可查看团队统计");
            return usage(st, r -> r.teamId == teamId, v -> v.teamId == teamId);
        });

        // PersonalStatsResponse: {success, data: UsageStats}.
        server.route("GET", "api/stats/personal", call -> {
            State.User u = call.user();
            JsonObject o = reply(true, "");
            o.add("data", usage(st, r -> r.userId == u.id, v -> v.createdBy == u.id));
            return o;
        });
    }

    private static JsonObject usage(State st, Predicate<State.Recording> recording, Predicate<State.Voiceprint> voiceprint) {
        int count = 0, seconds = 0, transcribed = 0, chars = 0, voiceprints = 0;
        long size = 0;
        double transcribedSeconds = 0, voiceprintSeconds = 0;
        for (State.Recording r : st.recordings) {
            if (r.deletedAt != null || !recording.test(r)) continue;
            count++;
            seconds += r.seconds;
            size += r.audio.length;
            if (r.segments != null) {
                transcribed++;
                transcribedSeconds += r.seconds;
                for (State.Segment s : r.segments) chars += s.text.length();
            }
        }
        for (State.Voiceprint v : st.voiceprints) {
            if (!voiceprint.test(v)) continue;
            voiceprints++;
            voiceprintSeconds += v.durationSeconds;
        }
        JsonObject o = new JsonObject();
        o.addProperty("total_recording_count", count);
        o.addProperty("total_recording_seconds", seconds);
        o.addProperty("total_file_size", size);
        o.addProperty("total_transcription_count", transcribed);
        o.addProperty("total_transcription_seconds", transcribedSeconds);
        o.addProperty("total_transcription_chars", chars);
        o.addProperty("total_voiceprint_count", voiceprints);
        o.addProperty("total_voiceprint_seconds", voiceprintSeconds);
        return o;
    }
}
