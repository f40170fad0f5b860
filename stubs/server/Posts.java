// Stand-in for the post calls of the app's API: feed, search, detail, metadata, meta listings,
// likes, favourites, view counts, reports, edit, delete, the upload call that creates a post, the
// thumbnail upload target, and comments.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import server.Model.Comment;
import server.Model.Post;
import server.Model.User;
import server.StubServer.Fail;
import server.StubServer.Req;
import server.StubServer.Res;

final class Posts {
    private final Model m;

    Posts(Model m) {
        this.m = m;
    }

    void routes(StubServer s) {
        s.on("GET", "/posts/v1", this::feed);
        s.on("GET", "/posts/v1/search", this::search);
        s.on("GET", "/posts/v1/comments", this::comments);
        s.on("POST", "/posts/v1/comments", this::addComment);
        s.on("DELETE", "/posts/v1/comments/{id}", this::deleteComment);
        s.on("GET", "/posts/v1/image/{videoId}", r -> {
            r.member(m);
            return Res.json(Json.obj("uploadUrl", m.base + "/" + Model.BUCKET + "/video-img/" + r.arg(0) + ".jpg",
                    "contentType", "image/jpeg", "expires", Model.time(Instant.now().plusSeconds(900))));
        });
        s.on("POST", "/posts/v1/upload", this::upload);
        s.on("GET", "/posts/v1/brand/{id}/posts", r -> listing(r, p -> Model.metaHas(p, "brands", "brandId", r.arg(0)), "brand"));
        s.on("GET", "/posts/v1/arzone/{id}/posts", r -> listing(r, p -> Model.metaHas(p, "arZone", "userId", r.arg(0)), "arzone"));
        s.on("GET", "/posts/v1/motion/{id}/posts", r -> listing(r, p -> Model.metaHas(p, "deco", "storeId", r.arg(0))
                || Model.metaHas(p, "filter", "storeId", r.arg(0)) || Model.metaHas(p, "sound", "storeId", r.arg(0)), "motion"));
        s.on("GET", "/posts/v1/{id}", r -> Res.json(Json.obj("post", m.postJson(open(r), r.viewer(m)))));
        s.on("GET", "/posts/v1/{id}/metadata", r -> Res.json(Json.obj("metadata", m.metadata(open(r)))));
        s.on("GET", "/posts/v1/{id}/likes", this::likedUsers);
        s.on("POST", "/posts/v1/{id}/likes", this::like);
        s.on("POST", "/api/posts/{id}/favorites/", r -> {
            User u = r.member(m);
            Model.set(m.favorites, u.id, open(r).id, r.flag("favorite"));
            return Res.ok();
        });
        s.on("POST", "/posts/v1/{id}/counts", r -> {
            open(r).views++;
            return Res.ok();
        });
        s.on("POST", "/posts/v1/{id}/reports", this::report);
        s.on("GET", "/posts/v1/{id}/reported", r -> {
            User u = r.member(m);
            if (Model.has(m.reports, u.id, r.arg(0))) throw new Fail(429, "already reported");
            return Res.ok();
        });
        s.on("POST", "/posts/v1/{id}/edit", this::edit);
        s.on("DELETE", "/posts/v1/{id}", r -> {
            User u = r.member(m);
            Post p = own(r, u);
            p.state = "deleted";
            return Res.ok();
        });
    }

    /** The post in the path, if the viewer may open it; otherwise the status code that says why not. */
    private Post open(Req r) {
        Post p = m.posts.get(r.arg(0));
        int refusal = m.postRefusal(p, r.viewer(m));
        if (refusal != 0) throw new Fail(refusal, "post " + r.arg(0));
        return p;
    }

    private Post own(Req r, User u) {
        Post p = m.posts.get(r.arg(0));
        if (p == null || "deleted".equals(p.state)) throw new Fail(p == null ? 404 : 410, "post " + r.arg(0));
        if (!p.owner.equals(u.id)) throw new Fail(403, "not your post");
        return p;
    }

    static JsonObject newPosts(Model m, List<Post> all, Req r, String filter, String id, User viewer) {
        int count = r.intParam("count", Model.PAGE);
        JsonArray rows = new JsonArray();
        for (Post p : Model.page(all, r.intParam("page", 1), count)) rows.add(m.postJson(p, viewer));
        return Json.obj("totalCount", all.size(), "filter", filter, "count", count, "id", id == null ? "" : id, "posts", rows);
    }

    /** The main feed: latest, arzonelatest, follow (owners the viewer follows) or hot (likes and views). */
    private Res feed(Req r) {
        User v = r.viewer(m);
        String filter = r.param("filter", "latest"), tag = r.param("tag");
        Predicate<Post> tagged = p -> tag == null || tag.isEmpty() || p.tags.contains(tag.replace("#", ""));
        Predicate<Post> which;
        switch (filter) {
            case "arzonelatest":
                which = p -> p.metadata.has("arZone") && p.metadata.get("arZone").isJsonArray() && p.metadata.getAsJsonArray("arZone").size() > 0;
                break;
            case "follow":
                which = p -> v != null && Model.has(m.follows, v.id, p.owner);
                break;
            default:
                which = p -> true;
        }
        List<Post> all = m.visible(v, Model.snapshot(r.param("t")), which.and(tagged));
        String seed = null;
        if ("hot".equals(filter)) {
            seed = r.param("id", "");
            if (seed.isEmpty() || "null".equals(seed)) seed = m.randomText(8);
            all.sort(Comparator.comparingLong((Post p) -> -(5 * Model.count(m.likes, e -> e.to.equals(p.id)) + p.views)));
        }
        return Res.json(newPosts(m, all, r, filter, seed, v));
    }

    private Res listing(Req r, Predicate<Post> which, String filter) {
        User v = r.viewer(m);
        return Res.json(newPosts(m, m.visible(v, Model.snapshot(r.param("t")), which), r, filter, null, v));
    }

    /** post (text), tagPost (hashtag), nickname (users) or tag (hashtags) search; look-ahead pages of 10. */
    private Res search(Req r) {
        User v = r.viewer(m);
        String filter = r.param("filter", "post"), keyword = r.param("keyword", "").trim();
        String k = keyword.toLowerCase(Locale.ROOT).replace("#", "");
        int page = r.intParam("page", 1);
        Instant t = Model.snapshot(r.param("t"));
        switch (filter) {
            case "nickname": {
                JsonArray rows = new JsonArray();
                String name = k.startsWith("@") ? k.substring(1) : k; // "@jo" (the app's nickname prefix) finds "joon"
                List<User> found = m.users.values().stream()
                        .filter(u -> "member".equals(u.kind) && m.channelRefusal(u, v) == 0 && u.nickname != null
                                && u.nickname.toLowerCase(Locale.ROOT).contains(name))
                        .collect(Collectors.toList());
                for (User u : Model.page(found, page, Model.PAGE)) {
                    JsonObject o = m.userJson(u, v);
                    rows.add(Json.obj("userId", u.id, "photo", o.get("photo"), "nickname", u.nickname, "subscribed", o.get("subscribed"),
                            "user_resign", 0, "profileUrl", o.get("profileUrl")));
                }
                return Res.json(Json.obj("nicknames", rows));
            }
            case "tag": {
                List<String> tags = new ArrayList<>();
                for (String tag : m.hashtags.keySet()) if (tag.toLowerCase(Locale.ROOT).contains(k)) tags.add(tag);
                JsonArray rows = new JsonArray();
                for (String tag : Model.page(tags, page, Model.PAGE)) rows.add(Json.obj("idx", m.tagIdx(tag), "tag", tag));
                return Res.json(Json.obj("tags", rows));
            }
            default: {
                Predicate<Post> which = "tagPost".equals(filter)
                        ? p -> p.tags.stream().anyMatch(tag -> tag.equalsIgnoreCase(k))
                        : p -> p.doc.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
                JsonArray rows = new JsonArray();
                for (Post p : Model.page(m.visible(v, t, which), page, Model.PAGE)) rows.add(m.searchPostJson(p, v));
                return Res.json(Json.obj("posts", rows));
            }
        }
    }

    private Res likedUsers(Req r) {
        User v = r.viewer(m);
        Post p = open(r);
        List<User> likers = new ArrayList<>();
        for (int i = m.likes.size() - 1; i >= 0; i--) {
            Model.Edge e = m.likes.get(i);
            User u = m.users.get(e.from);
            if (e.to.equals(p.id) && u != null && m.channelRefusal(u, v) == 0) likers.add(u);
        }
        JsonArray rows = new JsonArray();
        for (User u : Model.page(likers, r.intParam("page", 1), Model.PAGE)) {
            JsonObject o = m.userJson(u, v);
            rows.add(Json.obj("user_idx", u.id, "photo", o.get("photo"), "nickname", u.nickname, "subscribed", o.get("subscribed"),
                    "user_resign", 0, "profileUrl", o.get("profileUrl")));
        }
        return Res.json(Json.obj("users", rows));
    }

    private Res like(Req r) {
        User u = r.member(m);
        Post p = open(r);
        boolean on = r.flag("like");
        if (Model.set(m.likes, u.id, p.id, on) && on) m.notify(p.owner, u.id, p.id, "like");
        return Res.ok();
    }

    private Res report(Req r) {
        User u = r.member(m);
        Post p = m.posts.get(r.arg(0));
        if (p == null || "deleted".equals(p.state)) throw new Fail(404, "post deleted");
        if (Model.has(m.reports, u.id, p.id)) throw new Fail(429, "already reported");
        Model.Edge e = new Model.Edge(u.id, p.id);
        e.text = r.param("reason", "");
        m.reports.add(e);
        return Res.ok();
    }

    private static List<String> tags(Req r) {
        List<String> tags = new ArrayList<>();
        for (int i = 0; r.param("tags[" + i + "]") != null; i++) tags.add(r.param("tags[" + i + "]").replace("#", ""));
        return tags.isEmpty() ? Model.tagsOf(r.param("doc")) : tags;
    }

    private Res edit(Req r) {
        User u = r.member(m);
        Post p = own(r, u);
        p.doc = r.param("doc", p.doc);
        p.privacy = r.param("privacy") == null ? p.privacy : r.flag("privacy") ? 1 : 0;
        p.tags = tags(r);
        for (String t : p.tags) m.tagIdx(t);
        return Res.ok();
    }

    /**
     * Creates the post for an uploaded video (vimeoId = the encoding service's videoId or the Vimeo
     * id). The post plays this server's copy of the video when it holds one, and gets a thumbnail:
     * the uploaded one, else a generated image.
     */
    private Res upload(Req r) {
        User u = r.member(m);
        String videoId = r.param("vimeoId", "");
        if (videoId.isEmpty()) throw new Fail(400, "vimeoId required");
        JsonObject meta = Model.parseObject(r.param("metadata", ""));
        Post p = m.addPost(u, videoId, r.param("doc", ""), tags(r), meta, Instant.now());
        p.privacy = r.param("privacy") == null || r.flag("privacy") ? 1 : 0;
        p.videoSize = r.param("video_size", p.videoSize);
        Model.Video video = m.videos.get(videoId);
        Model.Blob media = m.blobs.get("/upload/video/" + videoId);
        if (video != null && media != null) p.videoUrl = m.publishVideo(videoId, media.bytes);
        else p.videoUrl = r.param("videoUrl", "");
        m.postMedia(p, videoId.hashCode() & 0xFFFFFF);
        for (Model.Edge e : m.follows) if (e.to.equals(u.id)) m.notify(e.from, u.id, p.id, "follow_new");
        return Res.ok();
    }

    // ---- comments (D19-D21) -------------------------------------------------------------------

    private Res comments(Req r) {
        User v = r.viewer(m);
        Post p = m.posts.get(r.param("postId", ""));
        int refusal = m.postRefusal(p, v);
        if (refusal != 0) throw new Fail(refusal, "post");
        List<Comment> all = m.comments.stream().filter(c -> c.postId.equals(p.id)).collect(Collectors.toList());
        JsonArray rows = new JsonArray();
        for (Comment c : Model.page(all, r.intParam("page", 1), r.intParam("count", Model.PAGE))) {
            User w = m.users.get(c.sub);
            rows.add(Json.obj("commentId", c.id, "userId", c.sub, "nickname", w.nickname, "photo", m.hasPhoto(w) ? 1 : 0,
                    "comment", c.deleted ? "" : c.text, "isWithdraw", "resigned".equals(w.state) ? 1 : 0, "isDeleted", c.deleted ? 1 : 0,
                    "parentId", c.parentId, "regDate", Model.time(c.regDate),
                    "childCount", all.stream().filter(x -> x.parentId.equals(c.id)).count()));
        }
        return Res.json(Json.obj("totalCount", all.size(), "data", rows));
    }

    private Res addComment(Req r) {
        User u = r.member(m);
        Post p = m.posts.get(r.param("postId", ""));
        int refusal = m.postRefusal(p, u);
        if (refusal != 0) throw new Fail(refusal, "post");
        Comment c = new Comment();
        c.id = m.newId("c");
        c.postId = p.id;
        c.sub = u.id;
        c.parentId = r.param("parentId", "");
        c.text = r.param("comment", "");
        m.comments.add(c);
        Comment parent = m.comments.stream().filter(x -> x.id.equals(c.parentId)).findFirst().orElse(null);
        if (parent != null) m.notify(parent.sub, u.id, p.id, "comment_reply");
        else m.notify(p.owner, u.id, p.id, "comment_me");
        return Res.ok();
    }

    private Res deleteComment(Req r) {
        User u = r.member(m);
        Comment c = m.comments.stream().filter(x -> x.id.equals(r.arg(0))).findFirst().orElseThrow(() -> new Fail(404, "comment"));
        if (!c.sub.equals(u.id)) throw new Fail(403, "not your comment");
        c.deleted = true;
        return Res.ok();
    }
}
