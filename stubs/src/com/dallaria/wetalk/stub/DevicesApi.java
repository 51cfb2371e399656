/*
 * Devices and GPS history for the backend stand-in: the device list of a scope (the caller's
 * personal devices, or a team's), the number preview with its token, create / update / delete of
 * the app's virtual devices, and a device's GPS points of one day. Physical devices and their
 * points come from the device side, State.addPhysicalDevice and State.reportGps. Create, update
 * and delete answer {"success", "message"} (200 with success false for a refusal the app shows).
 */
package com.dallaria.wetalk.stub;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import static com.dallaria.wetalk.stub.StubServer.reply;

final class DevicesApi {

    private DevicesApi() {}

    static void register(StubServer server) {
        State st = server.state;

        // DeviceInfo list; team_id 0 (or none) is the caller's personal space.
        server.route("GET", "api/devices/manage", call -> {
            State.User u = call.user();
            int teamId = scope(call.teamId());
            List<State.Device> out = new ArrayList<>();
            for (State.Device d : st.devices) {
                if (teamId > 0 ? d.teamId == teamId : d.teamId == 0 && d.userId == u.id) out.add(d);
            }
            return out;
        });

        // DeviceNoPreviewResponse: a number reserved for this user and scope until it is used.
        server.route("GET", "api/devices/manage/preview-no", call -> {
            State.User u = call.user();
            State.DevicePreview p = new State.DevicePreview();
            p.teamId = scope(call.teamId());
            p.userId = u.id;
            p.deviceNo = st.newDeviceNo(p.teamId > 0 ? "T" : "P");
            byte[] b = new byte[12];
            st.random.nextBytes(b);
            String token = HexFormat.of().formatHex(b);
            st.devicePreviews.put(token, p);
            JsonObject o = reply(true, "");
            o.addProperty("device_no", p.deviceNo);
            o.addProperty("preview_token", token);
            return o;
        });

        // Body: is_virtual, and device_no, preview_token, color, team_id when set. Without a token
        // the server numbers the device itself.
        server.route("POST", "api/devices/manage", call -> {
            State.User u = call.user();
            int teamId = call.str("team_id").isEmpty() ? 0 : Integer.parseInt(call.str("team_id"));
            if (!call.str("is_virtual").equals("1")) return reply(false, "实体设备由设备端接入，不能手动添加");
            String token = call.str("preview_token");
            String no;
            if (token.isEmpty()) {
                no = st.newDeviceNo(teamId > 0 ? "T" : "P");
            } else {
                State.DevicePreview p = st.devicePreviews.get(token);
                if (p == null || p.userId != u.id || p.teamId != teamId || !p.deviceNo.equals(call.str("device_no"))) {
                    return reply(false, "编号已失效，请刷新编号后重试");
                }
                st.devicePreviews.remove(token);
                no = p.deviceNo;
            }
            State.Device d = new State.Device();
            d.id = st.nextDeviceId++;
            d.deviceNo = no;
            d.isVirtual = 1;
            d.color = call.str("color");
            d.userId = u.id;
            d.userName = u.displayName();
            d.teamId = teamId;
            st.devices.add(d);
            JsonObject o = reply(true, "添加成功");
            o.addProperty("id", d.id);
            o.addProperty("device_no", no);
            return o;
        });

        // Body: is_virtual and / or color, each only when the app sends it.
        server.route("PUT", "api/devices/manage/{dev_id}", call -> {
            State.Device d = owned(st, call);
            if (call.body().has("color")) d.color = call.str("color");
            if (call.body().has("is_virtual")) d.isVirtual = Integer.parseInt(call.str("is_virtual"));
            return reply(true, "更新成功");
        });

        server.route("DELETE", "api/devices/manage/{dev_id}", call -> {
            st.devices.remove(owned(st, call));
            return reply(true, "删除成功");
        });

        // GpsHistoryResponse: the device's points of one day (date yyyy-MM-dd), oldest first.
        server.route("GET", "api/gps/history/{device_no}", call -> {
            call.user();
            String deviceNo = call.param("device_no");
            if (st.device(deviceNo) == null) throw new StubServer.HttpError(404, "设备不存在");
            String date = call.query("date") == null ? "" : call.query("date");
            List<State.GpsPoint> day = new ArrayList<>();
            for (State.GpsPoint p : st.gpsPoints) {
                if (p.deviceNo.equals(deviceNo) && p.receiveTime.startsWith(date)) day.add(p);
            }
            day.sort((a, b) -> a.receiveTime.compareTo(b.receiveTime));
            JsonObject o = new JsonObject();
            o.addProperty("success", true);
            o.add("data", StubServer.GSON.toJsonTree(day).getAsJsonArray());
            return o;
        });
    }

    /** The team of a scope, 0 for the personal space. */
    private static int scope(Integer teamId) {
        return teamId == null ? 0 : teamId;
    }

    /** The device of {dev_id}, if the caller holds it or it belongs to a team; 404 otherwise. */
    private static State.Device owned(State st, StubServer.Call call) {
        State.User u = call.user();
        int id = Integer.parseInt(call.param("dev_id"));
        for (State.Device d : st.devices) {
            if (d.id == id && (d.userId == u.id || d.teamId > 0)) return d;
        }
        throw new StubServer.HttpError(404, "设备不存在");
    }
}
