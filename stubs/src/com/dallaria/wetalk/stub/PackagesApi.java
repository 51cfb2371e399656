/*
 * Packages and orders for the backend stand-in: the package catalogue (from the seed), orders for
 * the personal space or a team (team orders only by its owner or leaders), the pending-duplicate
 * check, the paged and filtered order list, cancelling, and the WeChat pay stand-in. Payment is a
 * billing service that can't be had here: paying hands out app parameters or a native code_url
 * with a QR image, but nothing ever marks an order paid, so pay-status keeps answering the
 * order's unpaid status. The workspace comes as ?team_id= (WorkspaceInterceptor) on list and
 * duplicate check, and in the body on create.
 */
package com.dallaria.wetalk.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import javax.imageio.ImageIO;

import static com.dallaria.wetalk.stub.StubServer.reply;

final class PackagesApi {

    private PackagesApi() {}

    static void register(StubServer server) {
        State st = server.state;

        // List<PackageItem>, every package including those off sale; the app keeps status 1.
        server.route("GET", "api/packages", call -> {
            call.user();
            return st.packages;
        });

        // CreateOrderResponse
        server.route("POST", "api/orders", call -> {
            State.User u = call.user();
            State.Package p = null;
            for (State.Package k : st.packages) {
                if (String.valueOf(k.id).equals(call.str("package_id"))) p = k;
            }
            if (p == null || p.status != 1) return reply(false, "套餐不存在或已下架");
            State.Order o = new State.Order();
            o.orderType = call.str("order_type").isEmpty() ? "personal" : call.str("order_type");
            if (o.orderType.equals("team")) {
                State.Team t = st.team((int) Double.parseDouble(call.str("team_id").isEmpty() ? "0" : call.str("team_id")));
                if (t == null || !t.isManager(u.id)) return reply(false, "仅团队长/管理员可为团队购买时长包");
                o.teamId = t.id;
            } else if (!o.orderType.equals("personal")) {
                return reply(false, "订单类型无效");
            }
            o.id = st.nextOrderId++;
            o.userId = u.id;
            o.packageId = p.id;
            o.packageName = p.name;
            o.hours = p.hours;
            o.amount = p.price;
            o.originalAmount = p.originalPrice;
            o.createdAt = State.now();
            o.orderNo = "WT" + o.createdAt.replaceAll("\\D", "") + String.format("%04d", o.id);
            st.orders.add(o);
            JsonObject r = reply(true, "订单已创建");
            r.add("order", StubServer.GSON.toJsonTree(orderItem(o)));
            return r;
        });

        // OrderListResponse: the workspace's orders, newest first, filtered and paged.
        server.route("GET", "api/orders", call -> {
            State.User u = call.user();
            int page = Math.max(1, intQuery(call, "page", 1));
            int size = Math.max(1, intQuery(call, "size", 15));
            String status = orEmpty(call.query("status"));
            String start = orEmpty(call.query("start_date"));
            String end = orEmpty(call.query("end_date"));
            String type = orEmpty(call.query("order_type"));
            List<State.Order> hits = new ArrayList<>();
            for (int k = st.orders.size() - 1; k >= 0; k--) {
                State.Order o = st.orders.get(k);
                if (!inWorkspace(st, o, u, call.teamId())) continue;
                if (!status.isEmpty() && !o.status.equals(status)) continue;
                if (!type.isEmpty() && !o.orderType.equals(type)) continue;
                String day = o.createdAt.substring(0, 10);
                if (!start.isEmpty() && day.compareTo(start) < 0) continue;
                if (!end.isEmpty() && day.compareTo(end) > 0) continue;
                hits.add(o);
            }
            JsonArray items = new JsonArray();
            for (int k = (page - 1) * size; k < Math.min(hits.size(), page * size); k++) {
                items.add(StubServer.GSON.toJsonTree(orderItem(hits.get(k))));
            }
            JsonObject r = new JsonObject();
            r.add("items", items);
            r.addProperty("total", hits.size());
            r.addProperty("pages", Math.max(1, (hits.size() + size - 1) / size));
            r.addProperty("page", page);
            return r;
        });

        // CheckDuplicateResponse: a pending order of the same package in this workspace.
        server.route("GET", "api/orders/check-duplicate", call -> {
            State.User u = call.user();
            JsonObject r = new JsonObject();
            for (State.Order o : st.orders) {
                if (o.status.equals("pending") && String.valueOf(o.packageId).equals(call.query("package_id"))
                        && inWorkspace(st, o, u, call.teamId())) {
                    r.addProperty("exists", true);
                    r.add("order", StubServer.GSON.toJsonTree(orderItem(o)));
                    return r;
                }
            }
            r.addProperty("exists", false);
            return r;
        });

        // PayOrderResponse. "app" gives WeChat SDK parameters, "native" a code_url and its QR
        // image; neither ever leads to a paid order here.
        server.route("POST", "api/orders/{order_id}/pay", call -> {
            State.Order o = ownOrder(st, call);
            if (!o.status.equals("pending")) return reply(false, "订单状态不可支付");
            String clientType = call.str("client_type").isEmpty() ? "native" : call.str("client_type");
            byte[] b = new byte[16];
            st.random.nextBytes(b);
            String nonce = HexFormat.of().formatHex(b);
            String prepayId = "wx" + o.orderNo + nonce.substring(0, 8);
            JsonObject r = reply(true, "");
            r.addProperty("client_type", clientType);
            r.addProperty("prepay_id", prepayId);
            if (clientType.equals("app")) {
                JsonObject p = new JsonObject();
                p.addProperty("appid", "wx-stand-in");
                p.addProperty("partnerid", "stand-in-mch");
                p.addProperty("prepayid", prepayId);
                p.addProperty("packageValue", "Sign=WXPay");
                p.addProperty("noncestr", nonce);
                p.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                p.addProperty("sign", "stand-in");
                p.addProperty("signType", "RSA");
                r.add("app_params", p);
            } else if (clientType.equals("native")) {
                o.codeUrl = "weixin://wxpay/bizpayurl?pr=" + nonce;
                r.addProperty("code_url", o.codeUrl);
                // The image loader fetches it without the session, so the nonce is its key.
                r.addProperty("qrcode", call.server.baseUrl() + "api/pay/qrcode/" + nonce);
            } else {
                return reply(false, "不支持的支付方式");
            }
            return r;
        });

        // The QR image of a native code_url: a plain PNG drawn from the code (a stand-in, not a
        // scannable code), answered as bytes.
        server.route("GET", "api/pay/qrcode/{pr}", call -> {
            for (State.Order o : st.orders) {
                if (!o.codeUrl.isEmpty() && o.codeUrl.endsWith("=" + call.param("pr"))) return qrImage(o.codeUrl);
            }
            throw new StubServer.HttpError(404, "二维码不存在");
        });

        // PayStatusResponse: the order's own status; nothing here sets "paid".
        server.route("GET", "api/orders/{order_id}/pay-status", call -> {
            State.Order o = ownOrder(st, call);
            JsonObject r = reply(true, "");
            r.addProperty("status", o.status);
            r.addProperty("paid_at", o.paidAt);
            return r;
        });

        server.route("POST", "api/orders/{order_id}/cancel", call -> {
            State.Order o = ownOrder(st, call);
            if (!o.status.equals("pending")) throw new StubServer.HttpError(400, "仅待支付订单可以取消");
            o.status = "void";
            return reply(true, "订单已取消");
        });
    }

    /** A 25×25-module black-and-white PNG whose modules follow the code's hash, with finder squares. */
    private static byte[] qrImage(String code) throws IOException {
        int n = 25, scale = 8;
        BufferedImage img = new BufferedImage(n * scale, n * scale, BufferedImage.TYPE_BYTE_BINARY);
        java.util.Random bits = new java.util.Random(code.hashCode());
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                boolean finder = (x < 7 || x >= n - 7) && y < 7 || x < 7 && y >= n - 7;
                boolean dark = finder ? (Math.max(Math.abs(x % (n - 7) - 3), Math.abs(y % (n - 7) - 3)) != 2) : bits.nextBoolean();
                int rgb = dark ? 0x000000 : 0xFFFFFF;
                for (int dy = 0; dy < scale; dy++) {
                    for (int dx = 0; dx < scale; dx++) img.setRGB(x * scale + dx, y * scale + dy, rgb);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** OrderItem's fields, as the app reads them. */
    private record OrderItem(int id, String orderNo, String packageName, int hours, double amount,
                             double originalAmount, String status, String paidAt, String createdAt) {}

    private static OrderItem orderItem(State.Order o) {
        return new OrderItem(o.id, o.orderNo, o.packageName, o.hours, o.amount, o.originalAmount,
                o.status, o.paidAt, o.createdAt);
    }

    /** Personal space: the caller's personal orders; a team: that team's orders, for its members. */
    private static boolean inWorkspace(State st, State.Order o, State.User u, Integer teamId) {
        if (teamId == null) return o.orderType.equals("personal") && o.userId == u.id;
        State.Team t = st.team(teamId);
        return t != null && t.member(u.id) != null && o.orderType.equals("team") && o.teamId == teamId;
    }

    /** The path's order, which the caller made or manages as a team owner/leader. */
    private static State.Order ownOrder(State st, StubServer.Call call) {
        State.User u = call.user();
        State.Order o;
        try {
            o = st.order(Integer.parseInt(call.param("order_id")));
        } catch (NumberFormatException e) {
            o = null;
        }
        if (o == null) throw new StubServer.HttpError(404, "订单不存在");
        State.Team t = st.team(o.teamId);
        if (o.userId != u.id && !(o.orderType.equals("team") && t != null && t.isManager(u.id))) {
            throw new StubServer.HttpError(403, "无权操作该订单");
        }
        return o;
    }

    private static int intQuery(StubServer.Call call, String name, int dflt) {
        try {
            return Integer.parseInt(call.query(name));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s.trim();
    }
}
