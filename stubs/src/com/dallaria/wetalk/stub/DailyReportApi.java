/*
 * Daily reports for the backend stand-in, for team owners and leaders: the list with a date
 * range, one report's detail, the per-date check, and the report writer. The writer is a plain
 * stand-in for the server's text generation: for the date it takes each team member's stored
 * recordings (count, total length, the start of the transcript), writes one line per member and a
 * team summary from them, and answers the events the app shows as a log as one server-sent event
 * stream (progress, employee_done / employee_skip, store_done, saved, done). A day's report can be
 * written 3 times; a fourth answers limit_reached.
 */
package com.dallaria.wetalk.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class DailyReportApi {

    /** Generations allowed per team and day (the app's DateCheckResult reads the same limit). */
    static final int MAX_GENERATIONS = 3;

    private DailyReportApi() {}

    static void register(StubServer server) {
        State st = server.state;

        // DailyReportListResponse, newest day first; empty bounds leave that side open.
        server.route("GET", "api/daily-report/list", call -> {
            State.Team team = managedTeam(st, call);
            String start = call.query("start_date");
            String end = call.query("end_date");
            List<State.DailyReport> found = new ArrayList<>();
            for (State.DailyReport r : st.dailyReports) {
                if (r.teamId != team.id) continue;
                if (start != null && !start.isEmpty() && r.reportDate.compareTo(start) < 0) continue;
                if (end != null && !end.isEmpty() && r.reportDate.compareTo(end) > 0) continue;
                found.add(r);
            }
            found.sort((a, b) -> b.reportDate.compareTo(a.reportDate));
            JsonArray items = new JsonArray();
            for (State.DailyReport r : found) {
                JsonObject o = StubServer.GSON.toJsonTree(r).getAsJsonObject();
                o.remove("employee_reports");
                o.remove("team_id");
                items.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("items", items);
            o.addProperty("total", items.size());
            return o;
        });

        // DailyReportDetail: the report as stored, within the caller's team.
        server.route("GET", "api/daily-report/detail/{report_id}", call -> {
            State.Team team = managedTeam(st, call);
            for (State.DailyReport r : st.dailyReports) {
                if (r.teamId == team.id && String.valueOf(r.id).equals(call.param("report_id"))) return r;
            }
            throw new StubServer.HttpError(404, "日报不存在");
        });

        // DailyReportCheckResponse: whether the day has recordings and an earlier report.
        server.route("GET", "api/daily-report/check", call -> {
            State.Team team = managedTeam(st, call);
            String date = call.query("date");
            if (date == null || date.isEmpty()) throw new StubServer.HttpError(400, "请选择日期");
            State.DailyReport r = report(st, team.id, date);
            JsonObject o = new JsonObject();
            o.addProperty("exists", r != null);
            o.addProperty("has_recordings", dayCount(st, team, date) > 0);
            if (r != null) {
                JsonObject info = new JsonObject();
                info.addProperty("id", r.id);
                info.addProperty("report_date", r.reportDate);
                info.addProperty("created_at", r.createdAt);
                info.addProperty("updated_at", r.updatedAt);
                info.addProperty("generation_count", r.generationCount);
                o.add("report", info);
            }
            return o;
        });

        // The writer: body {"date"}; answers a text/event-stream of "data: {json}" events.
        server.route("POST", "api/daily-report/generate", call -> {
            State.Team team = managedTeam(st, call);
            String date = call.str("date");
            List<JsonObject> events = new ArrayList<>();
            State.DailyReport existing = report(st, team.id, date);
            if (date.isEmpty()) {
                events.add(event("error", "content", "请选择日期"));
            } else if (existing != null && existing.generationCount >= MAX_GENERATIONS) {
                events.add(event("limit_reached", "message", "该日期已生成" + existing.generationCount + "次，已达上限"));
            } else if (dayCount(st, team, date) == 0) {
                events.add(event("error", "content", "该日期没有录音"));
            } else {
                write(st, team, date, existing, events);
            }
            StringBuilder body = new StringBuilder();
            for (JsonObject e : events) body.append("data: ").append(e).append("\n\n");
            // The app reads the events line by line, so the stream goes out as one byte[] body.
            return body.toString().getBytes(StandardCharsets.UTF_8);
        });
    }

    /** Writes (or rewrites) the day's report, adding the events the app logs on the way. */
    private static void write(State st, State.Team team, String date, State.DailyReport existing, List<JsonObject> events) {
        List<State.EmployeeReport> reports = new ArrayList<>();
        int total = team.members.size(), current = 0, recordings = 0, seconds = 0;
        for (State.Member m : team.members) {
            State.User u = st.userById(m.userId);
            String name = u == null ? "用户" + m.userId : u.displayName();
            JsonObject progress = event("progress", "message", "正在生成" + name + "的报告");
            progress.addProperty("current", ++current);
            progress.addProperty("total", total);
            events.add(progress);
            List<State.Recording> own = dayRecordings(st, team, m.userId, date);
            if (own.isEmpty()) {
                JsonObject skip = event("employee_skip", "message", "当日无录音");
                skip.addProperty("name", name);
                events.add(skip);
                continue;
            }
            int secs = 0;
            StringBuilder text = new StringBuilder();
            for (State.Recording r : own) {
                secs += r.seconds;
                String heard = text(r);
                if (text.length() < 60 && !heard.isEmpty()) text.append(text.length() == 0 ? "" : "；").append(heard);
            }
            State.EmployeeReport er = new State.EmployeeReport();
            er.empId = m.userId;
            er.name = name;
            er.recordingCount = own.size();
            er.summary = name + "当日共" + own.size() + "条录音，时长" + minutes(secs)
                    + (text.length() == 0 ? "。" : "。内容摘要：" + text);
            reports.add(er);
            recordings += own.size();
            seconds += secs;
            JsonObject done = event("employee_done", "name", name);
            done.addProperty("recording_count", own.size());
            events.add(done);
        }
        State.DailyReport r = existing;
        if (r == null) {
            r = new State.DailyReport();
            r.id = st.nextDailyReportId++;
            r.teamId = team.id;
            r.reportDate = date;
            r.createdAt = State.now();
            st.dailyReports.add(r);
        }
        r.storeName = team.name;
        r.employeeReports = reports;
        r.employeeCount = reports.size();
        r.recordingCount = recordings;
        r.storeReport = date + " " + team.name + "：" + reports.size() + "名员工共" + recordings + "条录音，总时长"
                + minutes(seconds) + "。";
        r.generationCount++;
        r.updatedAt = State.now();
        events.add(event("store_done", "content", r.storeReport));
        JsonObject saved = event("saved", "message", "报告已保存");
        saved.addProperty("report_id", r.id);
        events.add(saved);
        events.add(event("done", "message", "日报生成完成"));
    }

    /** The team named by ?team_id= (the app's workspace), else the first the caller manages. */
    private static State.Team managedTeam(State st, StubServer.Call call) {
        State.User u = call.user();
        Integer id = call.teamId();
        for (State.Team t : st.teamsOf(u.id)) {
            if ((id == null || t.id == id) && t.isManager(u.id)) return t;
        }
        throw new StubServer.HttpError(403, "只有团队负责人可以查看工作日报");
    }

    private static State.DailyReport report(State st, int teamId, String date) {
        for (State.DailyReport r : st.dailyReports) if (r.teamId == teamId && r.reportDate.equals(date)) return r;
        return null;
    }

    private static int dayCount(State st, State.Team team, String date) {
        int n = 0;
        for (State.Member m : team.members) n += dayRecordings(st, team, m.userId, date).size();
        return n;
    }

    /**
     * The one place that reads the recordings feature's state: a member's recordings made in the
     * team on that day, those in the trash left out.
     */
    private static List<State.Recording> dayRecordings(State st, State.Team team, int userId, String date) {
        List<State.Recording> out = new ArrayList<>();
        for (State.Recording r : st.recordings) {
            if (r.teamId == team.id && r.userId == userId && r.startTime.startsWith(date) && r.deletedAt == null) out.add(r);
        }
        return out;
    }

    /** What the recognition stand-in heard, "" before transcription. */
    private static String text(State.Recording r) {
        StringBuilder b = new StringBuilder();
        if (r.segments != null) for (State.Segment seg : r.segments) b.append(seg.text);
        return b.toString();
    }

    private static String minutes(int seconds) {
        return (seconds >= 60 ? seconds / 60 + "分" : "") + seconds % 60 + "秒";
    }

    private static JsonObject event(String type, String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty(key, value);
        return o;
    }
}
