// Stand-in for the account-side calls of the app's API: service registration and "me" calls
// (likes, favourites, notifications, nickname, password, social links, sign-up, resign, questions),
// channels and subscriptions, blocks, AR-zone codes, the FAQ and the notices list.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import server.Model.ArCode;
import server.Model.Edge;
import server.Model.Post;
import server.Model.User;
import server.StubServer.Fail;
import server.StubServer.Req;
import server.StubServer.Res;

/**
 * Serves account-side HTTP routes against one shared Model, whose users, edges, codes and lists
 * every handler reads and changes in place. routes() binds each handler to a method and path on
 * the StubServer. Handlers find the caller through Req, refuse a request by throwing Fail with a
 * status code, and answer with Res.json or Res.ok. The static claimCode is shared by register,
 * connectEmail and claim, so a code pays its ribbon to one user only. Like, favourite, follow and
 * block edges are read backwards, newest first. Follower, followee and block lists leave out edges
 * made after the snapshot time t, then pass through Model.page.
 */
final class People {
    private final Model m;

    People(Model m) {
        this.m = m;
    }

    void routes(StubServer s) {
        s.on("POST", "/me/v1/valdavo", this::register);
        s.on("GET", "/me/v1/likes/posts", r -> myPosts(r, m.likes));
        s.on("GET", "/me/v1/favorites/posts", r -> myPosts(r, m.favorites));
        s.on("GET", "/me/v1/push", this::push);
        s.on("GET", "/api/me/social/services/", r -> Res.json(Json.obj("services", Json.list(r.member(m).socials.keySet()))));
        s.on("POST", "/me/v1/nickname", r -> {
            User u = r.member(m);
            u.nickname = freeNickname(r, u);
            return Res.ok();
        });
        s.on("GET", "/me/v1/nickname", r -> {
            freeNickname(r, r.viewer(m));
            return Res.ok();
        });
        s.on("POST", "/api/me/password/", r -> {
            User u = checkPassword(r);
            u.password = r.param("newpassword", u.password);
            return Res.ok();
        });
        s.on("POST", "/api/me/password/check/", r -> {
            checkPassword(r);
            return Res.ok();
        });
        s.on("POST", "/me/v1/questions", r -> {
            User u = r.viewer(m);
            m.questions.add(Json.obj("sub", u == null ? "" : u.id, "email", r.param("email", ""), "title", r.param("title", ""),
                    "content", r.param("content", ""), "appVersion", r.param("appVersion", ""), "device", r.param("device", ""),
                    "lang", r.param("lang", ""), "regDate", Model.time(Instant.now())));
            return Res.ok();
        });
        s.on("POST", "/api/me/resign/", r -> {
            m.resign(checkPassword(r));
            return Res.ok();
        });
        s.on("POST", "/api/me/social/resign/", r -> {
            m.resign(r.member(m));
            return Res.ok();
        });
        s.on("POST", "/me/v1/connect", this::connectEmail);
        s.on("POST", "/me/v1/guest/social/{type}", this::connectGuestSocial);
        s.on("POST", "/api/me/social/{type}/", this::linkSocial);
        s.on("POST", "/api/me/social/{type}/disconnect/", this::unlinkSocial);

        s.on("GET", "/user/v1/maintenance/admin", r -> {
            User u = r.viewer(m);
            return Res.json(Json.obj("data", u != null && u.admin ? 1 : 0));
        });
        s.on("GET", "/user/v1/{id}/channel", r -> Res.json(Json.obj("channel", m.userJson(channel(r), r.viewer(m)))));
        s.on("GET", "/user/v1/{id}/posts", r -> {
            User owner = channel(r), v = r.viewer(m);
            return Res.json(Posts.newPosts(m, m.visible(v, Model.snapshot(r.param("t")), p -> p.owner.equals(owner.id)), r, "user", null, v));
        });
        s.on("GET", "/user/v1/{id}/subscribers", r -> {
            String id = channel(r).id;
            return users(r, e -> e.to.equals(id), true);
        });
        s.on("GET", "/user/v1/{id}/subscribees", r -> {
            String id = channel(r).id;
            return users(r, e -> e.from.equals(id), false);
        });
        s.on("POST", "/user/v1/{id}/subscribers", this::subscribe);

        s.on("POST", "/block/v1/user", this::block);
        s.on("GET", "/block/v1/user", this::blocks);
        s.on("DELETE", "/block/v1/user", r -> {
            User u = r.member(m);
            m.blocks.removeIf(e -> e.from.equals(u.id) && e.to.equals(r.param("targetId", "")));
            return Res.ok();
        });

        s.on("POST", "/arzone/v1/code", this::claim);
        s.on("GET", "/arzone/v1/auth/code", this::codePost);

        s.on("GET", "/faq/v1/list", r -> Res.json(Json.obj("faq", Json.list(inLanguage(m.faqs, r.param("lang", "en"))))));
        s.on("GET", "/notice/v1/list", r -> {
            List<JsonObject> list = inLanguage(m.notices, r.param("lang", "en"));
            return Res.json(Json.obj("notices", Json.list(list), "count", list.size()));
        });
    }

    // ---- me -----------------------------------------------------------------------------------

    /** Registers the signed-in guest or member on the service (device token, time zone, AR-zone code). */
    private Res register(Req r) {
        User u = r.account(m);
        u.registered = true;
        u.deviceToken = r.param("deviceToken", u.deviceToken);
        u.timezone = r.param("timezone", u.timezone);
        JsonObject o = Json.obj("userId", u.id, "registered", 1);
        String ribbon = claimCode(m, u, r.param("arZoneCode"));
        if (ribbon != null) o.addProperty("rewardRibbon", ribbon);
        return Res.json(o);
    }

    /**
     * Claims an AR-zone code for the user during registration or sign-in; returns the reward
     * ribbon, or null when there is no code or it cannot be claimed.
     */
    static String claimCode(Model m, User u, String code) {
        ArCode c = code == null ? null : m.arCodes.get(code);
        if (c == null || c.claimedBy != null) return null;
        c.claimedBy = u.id;
        u.ribbon += Integer.parseInt(c.ribbon);
        return c.ribbon;
    }

    /** Posts the viewer liked (or favourited), latest first; an anonymous viewer has none. */
    private Res myPosts(Req r, List<Edge> edges) {
        User v = r.viewer(m);
        List<Post> all = new ArrayList<>();
        if (v != null)
            for (int i = edges.size() - 1; i >= 0; i--) {
                Post p = m.posts.get(edges.get(i).to);
                if (edges.get(i).from.equals(v.id) && m.postRefusal(p, v) == 0) all.add(p);
            }
        return Res.json(Posts.newPosts(m, all, r, "latest", null, v));
    }

    /**
     * The viewer's notifications, newest first, at most 9 (the app asks again with the same cursor
     * when 10 arrive); last > 0 continues below that key. Listed ones count as read from then on.
     */
    private Res push(Req r) {
        User v = r.viewer(m);
        long last = r.intParam("last", 0);
        JsonArray rows = new JsonArray();
        long lowest = 0;
        if (v != null) {
            List<Model.Notification> mine = m.notifications.stream()
                    .filter(n -> n.recipient.equals(v.id) && (last <= 0 || n.key < last) && m.users.containsKey(n.actor))
                    .sorted((a, b) -> Long.compare(b.key, a.key)).limit(9).collect(Collectors.toList());
            for (Model.Notification n : mine) {
                rows.add(Json.obj("notificationKey", n.key, "postId", n.postId, "isRead", n.read ? 1 : 0, "pushType", n.type,
                        "regDate", Model.time(n.regDate), "nickname", m.users.get(n.actor).nickname, "userIdx", n.actor,
                        "targetUserIdx", n.recipient));
                n.read = true;
                lowest = n.key;
            }
        }
        return Res.json(Json.obj("count", rows.size(), "last", lowest, "result", rows));
    }

    private String freeNickname(Req r, User self) {
        String nickname = r.param("nickname", "").trim();
        if (nickname.isEmpty() || m.nicknameTaken(nickname, self)) throw new Fail(446, "nickname taken");
        return nickname;
    }

    private User checkPassword(Req r) {
        User u = r.member(m);
        if (u.password == null || !u.password.equals(r.param("password"))) throw new Fail(444, "wrong password");
        return u;
    }

    /** Makes an e-mail member: the signed-in guest becomes one, else a new account is made. */
    private Res connectEmail(Req r) {
        User v = r.viewer(m);
        String email = r.param("email", "").trim(), password = r.param("password", "");
        if (email.isEmpty() || password.isEmpty() || !password.equals(r.param("passwordConfirm", password))) throw new Fail(400, "e-mail and password required");
        User existing = m.byEmail(email);
        if (existing != null) {
            if (password.equals(existing.password) && r.param("nickname", "").equals(existing.nickname)) { // sent again
                if (existing.unverified) mailVerification(existing);
                return Res.ok();
            }
            throw new Fail(409, "e-mail already registered");
        }
        String nickname = freeNickname(r, v);
        User u = v != null && "guest".equals(v.kind) ? v : m.newUser("member");
        u.kind = "member";
        u.deviceId = null;
        u.email = email;
        u.password = password;
        u.nickname = nickname;
        u.level = 1;
        u.lang = r.param("lang", u.lang);
        u.registered = true;
        u.unverified = true;
        mailVerification(u);
        claimCode(m, u, r.param("arZoneCode"));
        return Res.ok();
    }

    /** Mails the member a link that confirms the address; e-mail sign-in answers 450 until it is followed. */
    private void mailVerification(User u) {
        m.sendMail(u.email, m.base + "/api/auth/email/verify?code=" + m.codeOf(m.grant("email_verify", u.id, 86400)));
    }

    /** The signed-in guest becomes a member through a social account. */
    private Res connectGuestSocial(Req r) {
        User u = r.account(m);
        if (!"guest".equals(u.kind)) throw new Fail(403, "guests only");
        String type = r.arg(0), socialId = m.socialId(type, r.param("socialAccessToken", ""));
        if (socialId.isEmpty()) throw new Fail(400, "socialAccessToken required");
        if (m.bySocial(type, socialId) != null) throw new Fail(447, "social account already linked");
        u.nickname = freeNickname(r, u);
        u.kind = "member";
        u.deviceId = null;
        u.password = null;
        u.email = r.param("email", "");
        u.level = Model.level(type);
        u.lang = r.param("lang", u.lang);
        u.socials.put(type, socialId);
        return Res.ok();
    }

    private Res linkSocial(Req r) {
        User u = r.member(m);
        String type = r.arg(0), socialId = m.socialId(type, r.param("access_token", ""));
        if (socialId.isEmpty()) throw new Fail(400, "access_token required");
        User other = m.bySocial(type, socialId);
        if (other != null && other != u) throw new Fail(447, "social account linked to another account");
        u.socials.put(type, socialId);
        return Res.ok();
    }

    /**
     * Unlinks a social account; the last way to sign in can only go when the account has a password:
     * without one the call needs a new password (449), which the account then keeps.
     */
    private Res unlinkSocial(Req r) {
        User u = r.member(m);
        String type = r.arg(0), password = r.param("password");
        if (!u.socials.containsKey(type)) throw new Fail(404, "not linked");
        if (u.password == null && u.socials.size() == 1) {
            if (password == null || password.isEmpty()) throw new Fail(449, "set a password first");
            u.password = password;
        }
        if (password != null && !password.equals(u.password)) throw new Fail(444, "wrong password");
        u.socials.remove(type);
        return Res.ok();
    }

    // ---- channels and subscriptions -----------------------------------------------------------

    /** The user in the path, if the viewer may open the channel; else the status code that says why not. */
    private User channel(Req r) {
        User owner = m.users.get(r.arg(0));
        int refusal = m.channelRefusal(owner, r.viewer(m));
        if (refusal != 0) throw new Fail(refusal, "channel " + r.arg(0));
        return owner;
    }

    /** Followers (from-side of the edges) or followees (to-side), latest first, look-ahead pages of 10. */
    private Res users(Req r, Predicate<Edge> which, boolean followers) {
        User v = r.viewer(m);
        Instant t = Model.snapshot(r.param("t"));
        List<User> list = new ArrayList<>();
        for (int i = m.follows.size() - 1; i >= 0; i--) {
            Edge e = m.follows.get(i);
            User u = m.users.get(followers ? e.from : e.to);
            if (which.test(e) && !e.at.isAfter(t) && m.channelRefusal(u, v) == 0) list.add(u);
        }
        JsonArray rows = new JsonArray();
        for (User u : Model.page(list, r.intParam("page", 1), r.intParam("count", Model.PAGE))) rows.add(m.userJson(u, v));
        return Res.json(Json.obj("users", rows));
    }

    private Res subscribe(Req r) {
        User u = r.member(m);
        User target = m.users.get(r.arg(0));
        if (target == null || "resigned".equals(target.state) || !"member".equals(target.kind)) throw new Fail(404, "user gone");
        if (target == u) throw new Fail(400, "cannot follow yourself");
        boolean on = r.flag("subscribe");
        if (on && m.blockedBetween(u.id, target.id)) throw new Fail(422, "blocked");
        if (Model.set(m.follows, u.id, target.id, on) && on) m.notify(target.id, u.id, "", "subscribe");
        return Res.ok();
    }

    // ---- blocks -------------------------------------------------------------------------------

    private Res block(Req r) {
        User u = r.member(m);
        User target = m.users.get(r.param("targetId", ""));
        if (target == null || target == u) throw new Fail(404, "no such user");
        if (Model.has(m.blocks, u.id, target.id)) throw new Fail(471, "already blocked");
        if (Model.count(m.blocks, e -> e.from.equals(u.id)) >= Model.MAX_BLOCKS) throw new Fail(470, "block limit reached");
        m.blocks.add(new Edge(u.id, target.id));
        Model.set(m.follows, u.id, target.id, false);
        Model.set(m.follows, target.id, u.id, false);
        return Res.ok();
    }

    private Res blocks(Req r) {
        User u = r.member(m);
        Instant t = Model.snapshot(r.param("t"));
        List<Edge> mine = new ArrayList<>();
        for (int i = m.blocks.size() - 1; i >= 0; i--)
            if (m.blocks.get(i).from.equals(u.id) && !m.blocks.get(i).at.isAfter(t)) mine.add(m.blocks.get(i));
        JsonArray rows = new JsonArray();
        for (Edge e : Model.page(mine, r.intParam("page", 1), r.intParam("count", Model.PAGE))) {
            User target = m.users.get(e.to);
            rows.add(Json.obj("targetId", target.id, "nickname", target.nickname, "photo", m.hasPhoto(target) ? 1 : 0,
                    "regDate", Model.time(e.at)));
        }
        return Res.json(Json.obj("total", Model.count(m.blocks, e -> e.from.equals(u.id)), "max", Model.MAX_BLOCKS, "data", rows));
    }

    // ---- AR-zone codes ------------------------------------------------------------------------

    /** Claims a code: 404 unknown, 491 claimed by someone else, 500 already claimed by this user. */
    private Res claim(Req r) {
        User u = r.account(m);
        ArCode c = m.arCodes.get(r.param("code", "").trim());
        if (c == null) throw new Fail(404, "unknown code");
        if (c.claimedBy != null) throw new Fail(c.claimedBy.equals(u.id) ? 500 : 491, "code already used");
        claimCode(m, u, c.code);
        return Res.json(Json.obj("rewardRibbon", c.ribbon, "postId", c.postId, "ribbon", u.ribbon));
    }

    /** The post behind a code, with the AR-zone owner in metadata.arZone[0]. */
    private Res codePost(Req r) {
        User v = r.viewer(m);
        ArCode c = m.arCodes.get(r.param("code", "").trim());
        if (c == null) throw new Fail(404, "unknown code");
        Post p = m.posts.get(c.postId);
        if (m.postRefusal(p, v) != 0) throw new Fail(404, "post gone");
        JsonObject post = m.postJson(p, v);
        JsonArray zone = new JsonArray();
        for (com.google.gson.JsonElement e : m.metadata(p).getAsJsonArray("arZone")) {
            JsonObject z = e.getAsJsonObject();
            zone.add(Json.obj("userId", z.has("userId") ? z.get("userId") : p.owner, "title", z.has("title") ? z.get("title") : ""));
        }
        if (zone.size() == 0) zone.add(Json.obj("userId", p.owner, "title", ""));
        return Res.json(Json.obj("seq", Long.parseLong(p.id.substring(1)), "postId", p.id, "content", p.doc, "videoUrl", p.videoUrl,
                "vimeoId", p.videoId, "videoSize", p.videoSize, "regDate", p.regDate.toString(), "view", p.views,
                "privacy", p.privacy, "likes", post.get("likes"), "follower", Model.count(m.follows, e -> e.to.equals(p.owner)),
                "nickname", post.get("nickname"), "userId", p.owner, "photo", post.get("photo"), "subscribed", post.get("subscribed"),
                "myLinke", post.get("myLike"), "myFavorite", post.get("myFavorite"), "thumbnails", post.get("thumbnails"),
                "comments", post.get("comments"), "metadata", Json.obj("arZone", zone)));
    }

    // ---- FAQ and notices ----------------------------------------------------------------------

    /** Entries in the language asked for (English when there are none), at most 9. */
    private static List<JsonObject> inLanguage(List<JsonObject> all, String lang) {
        List<JsonObject> list = all.stream().filter(o -> o.get("lang").getAsString().equals(lang)).limit(9).collect(Collectors.toList());
        return list.isEmpty() ? all.stream().filter(o -> o.get("lang").getAsString().equals("en")).limit(9).collect(Collectors.toList()) : list;
    }
}
