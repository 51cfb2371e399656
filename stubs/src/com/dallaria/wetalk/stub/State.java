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

    // ── Voiceprints (virtual feature) ──
    // Voiceprint roles in a personal space (teamId 0, seen by their creator) or a team; audio is
    // the uploaded sample, served back as is and never sent in the JSON.

    public final List<Voiceprint> voiceprints = new ArrayList<>();
    public int nextVoiceprintId = 1;

    /** Shape of VoiceprintItem (snake_case through StubServer.GSON). */
    public static final class Voiceprint {
        public int id;
        public String name = "";
        /** "member", "customer" or "other"; a member role names its user in userId. */
        public String roleType = "other";
        public Integer userId;
        public int teamId;
        public String audioFilename = "";
        public double durationSeconds;
        /** New roles start inactive; they can be turned on once they have a sample. */
        public int isActive;
        public String createdAt = "";
        public String voiceprintId = "";
        public String voiceprintGroupId = "";
        public int createdBy;
        public transient byte[] audio;
    }

    // ── End of voiceprints ──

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

    /** The seed file: {"users": [...], "app_version": {...}}, snake_case keys. */
    private static final class Seed {
        List<User> users = List.of();
        AppVersion appVersion;
    }

    static State load(Path seedFile) throws IOException {
        State s = new State();
        if (seedFile == null) return s;
        Seed seed = StubServer.GSON.fromJson(Files.readString(seedFile, StandardCharsets.UTF_8), Seed.class);
        for (User u : seed.users) s.addUser(u);
        if (seed.appVersion != null) s.appVersion = seed.appVersion;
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
