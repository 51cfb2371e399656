/*
 * Messages for the backend stand-in: each user's inbox with read marks and the unread count, and
 * sending by team owners and leaders to all or chosen members of the teams they manage, with the
 * sender's history. The app sends no team_id on these paths (WorkspaceInterceptor skips them), so
 * the sender's teams come from State.teams. Refusals the app reads from the body answer 200 with
 * success false, as SendMessageViewModel shows resp.message.
 */
package com.dallaria.wetalk.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static com.dallaria.wetalk.stub.StubServer.reply;

final class MessagesApi {

    private MessagesApi() {}

    static void register(StubServer server) {
        State st = server.state;

        // MessageListResponse, newest first.
        server.route("GET", "api/messages", call -> {
            State.User u = call.user();
            int page = intQuery(call, "page", 1);
            int size = intQuery(call, "size", 50);
            List<State.Message> inbox = new ArrayList<>();
            for (State.Message m : st.messages) if (m.read.containsKey(u.id)) inbox.add(0, m);
            JsonArray items = new JsonArray();
            for (int i = (page - 1) * size; i >= 0 && i < inbox.size() && i < page * size; i++) {
                State.Message m = inbox.get(i);
                JsonObject o = new JsonObject();
                o.addProperty("id", m.id);
                o.addProperty("title", m.title);
                o.addProperty("content", m.content);
                o.addProperty("is_read", m.read.get(u.id));
                o.addProperty("created_at", m.createdAt);
                o.addProperty("event_id", m.eventId);
                o.addProperty("message_type", m.messageType);
                items.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("items", items);
            o.addProperty("total", inbox.size());
            o.addProperty("page", page);
            o.addProperty("size", size);
            return o;
        });

        server.route("PUT", "api/messages/{message_id}/read", call -> {
            State.User u = call.user();
            for (State.Message m : st.messages) {
                if (String.valueOf(m.id).equals(call.param("message_id")) && m.read.containsKey(u.id)) {
                    m.read.put(u.id, true);
                    return reply(true, "已读");
                }
            }
            throw new StubServer.HttpError(404, "消息不存在");
        });

        server.route("PUT", "api/messages/read_all", call -> {
            State.User u = call.user();
            for (State.Message m : st.messages) if (m.read.containsKey(u.id)) m.read.put(u.id, true);
            return reply(true, "全部已读");
        });

        server.route("GET", "api/messages/unread_count", call -> {
            State.User u = call.user();
            int count = 0;
            for (State.Message m : st.messages) if (Boolean.FALSE.equals(m.read.get(u.id))) count++;
            JsonObject o = new JsonObject();
            o.addProperty("success", true);
            o.addProperty("count", count);
            return o;
        });

        // Body: target_type ("all" or "selected"), user_ids, title, content, message_type.
        server.route("POST", "api/messages/send", call -> {
            State.User u = call.user();
            // Everyone in the teams the sender owns or leads, the sender excepted.
            Set<Integer> reachable = new LinkedHashSet<>();
            boolean manager = false;
            for (State.Team t : st.teamsOf(u.id)) {
                if (!t.isManager(u.id)) continue;
                manager = true;
                for (State.Member m : t.members) if (m.userId != u.id) reachable.add(m.userId);
            }
            if (!manager) return sendReply(false, "只有团队负责人可以发送消息", 0);
            if (call.str("title").isEmpty()) return sendReply(false, "消息标题不能为空", 0);
            if (call.str("content").isEmpty()) return sendReply(false, "消息内容不能为空", 0);
            String target = call.str("target_type").equals("selected") ? "selected" : "all";
            Set<Integer> to = new LinkedHashSet<>();
            if (target.equals("all")) {
                to.addAll(reachable);
            } else if (call.body().has("user_ids")) {
                for (JsonElement e : call.body().getAsJsonArray("user_ids")) {
                    if (reachable.contains(e.getAsInt())) to.add(e.getAsInt());
                }
            }
            if (to.isEmpty()) return sendReply(false, "没有可接收消息的成员", 0);
            State.Message m = new State.Message();
            m.id = st.nextMessageId++;
            m.senderId = u.id;
            m.title = call.str("title");
            m.content = call.str("content");
            m.messageType = call.str("message_type").equals("internal") ? "internal" : "system";
            m.targetType = target;
            m.createdAt = State.now();
            for (int id : to) m.read.put(id, false);
            st.messages.add(m);
            return sendReply(true, "消息已发送 (" + to.size() + "人)", to.size());
        });

        // SentMessageListResponse: the caller's own messages, newest first, with recipient names.
        server.route("GET", "api/messages/sent", call -> {
            State.User u = call.user();
            JsonArray items = new JsonArray();
            for (int i = st.messages.size() - 1; i >= 0; i--) {
                State.Message m = st.messages.get(i);
                if (m.senderId != u.id) continue;
                List<String> names = new ArrayList<>();
                for (int id : m.read.keySet()) {
                    State.User r = st.userById(id);
                    if (r != null) names.add(r.displayName());
                }
                JsonObject o = new JsonObject();
                o.addProperty("id", m.id);
                o.addProperty("title", m.title);
                o.addProperty("content", m.content);
                o.addProperty("message_type", m.messageType);
                o.addProperty("target_type", m.targetType);
                o.addProperty("recipient_names", String.join(", ", names));
                o.addProperty("recipient_count", m.read.size());
                o.addProperty("sender_name", u.displayName());
                o.addProperty("created_at", m.createdAt);
                items.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("items", items);
            o.addProperty("total", items.size());
            o.addProperty("page", 1);
            return o;
        });
    }

    /** SendMessageResponse. */
    private static JsonObject sendReply(boolean success, String message, int count) {
        JsonObject o = reply(success, message);
        o.addProperty("count", count);
        return o;
    }

    private static int intQuery(StubServer.Call call, String name, int fallback) {
        String v = call.query(name);
        return v == null || v.isEmpty() ? fallback : Integer.parseInt(v);
    }
}
