/*
 * The stand-in's in-memory state: users, their sessions (token to user), the SMS codes the
 * gateway stand-in sent, and the app version it reports. A seed file (seed.json) fills it at
 * start; requests change it afterwards. Fields are public so feature classes and tests can read
 * and set them; the server runs one request at a time under this object's lock, and tests that
 * touch it from another thread lock it the same way (the methods here do).
 */
package com.dallaria.wetalk.stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

public final class State {

    public final List<User> users = new ArrayList<>();
    /** Bearer token to its user. */
    public final Map<String, User> sessions = new HashMap<>();
    /** Phone to the last code sent and not yet used. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** What GET api/app/version reports; tests may replace it or change its fields. */
    public volatile AppVersion appVersion = new AppVersion();
    public int nextUserId = 1;

    final SecureRandom random = new SecureRandom();

    // ── Teams (team feature; messages, voiceprints and devices read them too) ──
    // Plain public structures: a team holds its members with their roles ("owner", "leader",
    // "member", as data/workspace/teamRoleLabel reads them); invitations go to a registered
    // user's phone. Use team(id), teamsOf(userId) and Team.roleOf(userId) to look them up.

    public final List<Team> teams = new ArrayList<>();
    public final List<Invitation> invitations = new ArrayList<>();
    public int nextTeamId = 1;
    public int nextInvitationId = 1;

    public static final class Team {
        public int id;
        public String name = "";
        public String contactPhone = "";
        public String description = "";
        /** Hours of transcription bought or granted for the team (team orders add to it once paid). */
        public double quotaHours;
        /** The owner is the first entry; the creator of the team. */
        public final List<Member> members = new ArrayList<>();

        public Member member(int userId) {
            for (Member m : members) if (m.userId == userId) return m;
            return null;
        }

        /** "owner", "leader", "member", or null when the user is not in the team. */
        public String roleOf(int userId) {
            Member m = member(userId);
            return m == null ? null : m.role;
        }

        /** Owners and leaders manage the team (stats, messages, team orders). */
        public boolean isManager(int userId) {
            String r = roleOf(userId);
            return "owner".equals(r) || "leader".equals(r);
        }
    }

    public static final class Member {
        public int userId;
        public String role = "member";
        public String joinedAt = "";
    }

    public static final class Invitation {
        public int id;
        public int teamId;
        public int userId;
        public String phone = "";
        /** "pending", "accepted" or "rejected". */
        public String status = "pending";
        public String createdAt = "";
        public String handledAt = "";
    }

    public synchronized Team team(int id) {
        for (Team t : teams) if (t.id == id) return t;
        return null;
    }

    /** The teams the user belongs to, in creation order. */
    public synchronized List<Team> teamsOf(int userId) {
        List<Team> out = new ArrayList<>();
        for (Team t : teams) if (t.member(userId) != null) out.add(t);
        return out;
    }

    public synchronized User userById(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    /** The time format the app shows as is: "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        return java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    // ── End of teams ──

    // ── Packages and orders (packages feature) ──
    // The package catalogue comes from the seed; orders are made by requests. The WeChat pay
    // stand-in never marks an order paid, so status stays "pending" until the user cancels it
    // ("void", 已作废).

    public final List<Package> packages = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    public int nextOrderId = 1;

    /** Shape of PackageItem; status 1 is on sale. */
    public static final class Package {
        public int id;
        public String name = "";
        public int hours;
        public double price;
        public double originalPrice;
        public int status = 1;
    }

    public static final class Order {
        public int id;
        public String orderNo = "";
        public int userId;
        /** "personal" or "team"; teamId is 0 for personal orders. */
        public String orderType = "personal";
        public int teamId;
        public int packageId;
        public String packageName = "";
        public int hours;
        public double amount;
        public double originalAmount;
        /** "pending", "paid" or "void". */
        public String status = "pending";
        public String paidAt = "";
        public String createdAt = "";
        /** The last native-pay code_url handed out for this order; its QR image is served by it. */
        public String codeUrl = "";
    }

    public synchronized Order order(int id) {
        for (Order o : orders) if (o.id == id) return o;
        return null;
    }

    // ── End of packages and orders ──

    public static final class User {
        public int id;
        public String username = "";
        public String phone = "";
        public String password = "";
        public String nickname = "";
        /** The app's codes: 0 成员, 1 团队长, -1 admin (util/Constants.kt). */
        public int role;
        public String storeName = "";
        public String avatar = "";

        /** The name the app shows: the nickname, else the login name. */
        public String displayName() {
            return nickname.isEmpty() ? username : nickname;
        }
    }

    /** Shape of AppVersionResponse without its success flag. */
    public static final class AppVersion {
        public int versionCode;
        public String versionName = "";
        public String downloadUrl = "";
        public boolean force;
        public String notes = "";
    }

    /** The seed file: {"users": [...], "app_version": {...}, "packages": [...]}, snake_case keys. */
    private static final class Seed {
        List<User> users = List.of();
        AppVersion appVersion;
        List<Package> packages = List.of();
    }

    static State load(Path seedFile) throws IOException {
        State s = new State();
        if (seedFile == null) return s;
        Seed seed = StubServer.GSON.fromJson(Files.readString(seedFile, StandardCharsets.UTF_8), Seed.class);
        for (User u : seed.users) s.addUser(u);
        if (seed.appVersion != null) s.appVersion = seed.appVersion;
        s.packages.addAll(seed.packages);
        return s;
    }

    public synchronized User addUser(User u) {
        u.id = nextUserId++;
        if (u.username.isEmpty()) u.username = u.phone;
        users.add(u);
        return u;
    }

    /** A login name is the username or the phone. */
    public synchronized User findUser(String name) {
        for (User u : users) {
            if (u.username.equals(name) || u.phone.equals(name)) return u;
        }
        return null;
    }

    public synchronized String newSession(User u) {
        byte[] b = new byte[24];
        random.nextBytes(b);
        String token = HexFormat.of().formatHex(b);
        sessions.put(token, u);
        return token;
    }

    /** The code the SMS gateway stand-in last sent to this phone, or null once it is used. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Checks a code and uses it up, as a real verification code is good once. */
    public synchronized boolean useSmsCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) return false;
        smsCodes.remove(phone);
        return true;
    }

    // ── WeChat sign-in stand-in (WechatApi) ─────────────────────────────────

    /** A WeChat account as the sign-in stand-in knows it; user stays null until a phone is bound. */
    public static final class WechatUser {
        public String openid = "";
        public String nickname = "";
        public String avatarUrl = "";
        public User user;
    }

    /** openid to its WeChat account; each auth code makes its own openid. */
    public final Map<String, WechatUser> wechatUsers = new HashMap<>();
    /** preview_key / bind_key to the openid they were handed out for; each is good once. */
    public final Map<String, String> wechatPreviews = new HashMap<>();
    public final Map<String, String> wechatBinds = new HashMap<>();

    /** A fresh random key for a preview or bind step. */
    public synchronized String newKey() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }
}
