// Stand-in for the upload and media hosts: the encoding service's upload and progress calls and its
// signed upload target, Vimeo's ticket/upload/status/files calls, Google Cloud Storage (profile and
// thumbnail PUTs, images, videos, terms pages), Firebase Storage notice pages, and the web pages
// the app opens (vendor legal pages, API notice/FAQ/guide pages, the social sign-in page).
package server;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.List;

import server.Model.Blob;
import server.Model.User;
import server.Model.Video;
import server.StubServer.Fail;
import server.StubServer.Req;
import server.StubServer.Res;

final class Media {
    private final Model m;

    Media(Model m) {
        this.m = m;
    }

    void routes(StubServer s) {
        s.on("GET", "/video/v1/upload", r -> {
            User u = r.member(m);
            Video v = newVideo(u, false);
            return Res.json(Json.obj("expires", Model.time(Instant.now().plusSeconds(3600)), "videoId", v.id,
                    "contentType", "video/mp4", "url", m.base + "/upload/video/" + v.id));
        });
        s.on("PUT", "/upload/video/{id}", r -> {
            Video v = video(r.arg(0));
            m.blobs.put("/upload/video/" + v.id, new Blob(r.body, "video/mp4"));
            v.status = "PROGRESS";
            return Res.ok();
        });
        s.on("GET", "/video/v1/progress", this::progress);

        s.on("POST", "/me/videos/", this::vimeoTicket);
        s.on("POST", "/me/videos", this::vimeoTicket);
        s.on("POST", "/upload/vimeo/{id}", this::vimeoUpload);
        s.on("GET", "/api/vimeo/uploaddone/", r -> Res.json(Json.obj("vimeo_id", r.param("video_uri", ""))));
        s.on("GET", "/videos/{id}", this::vimeoVideo);

        s.on("PUT", "/" + Model.BUCKET + "/user-img/{file}", r -> {
            String id = r.arg(0).replaceFirst("\\.jpg$", "");
            if (!m.users.containsKey(id)) throw new Fail(403, "no upload target");
            m.blobs.put(Model.photoPath(id), new Blob(r.body, "image/jpeg"));
            return Res.ok();
        });
        s.on("PUT", "/" + Model.BUCKET + "/video-img/{file}", r -> {
            if (!m.videos.containsKey(r.arg(0).replaceFirst("\\.jpg$", ""))) throw new Fail(403, "no upload target");
            m.blobs.put(r.path, new Blob(r.body, "image/jpeg"));
            return Res.ok();
        });

        s.on("GET", "/storage/v1/b/{bucket}/o/**", r -> blob("/" + r.arg(0) + "/" + r.arg(1)));
        s.on("GET", "/v0/b/{bucket}/o/**", this::noticePage);
        s.on("GET", "/termsofservice", r -> legal("AGREEMENT"));
        s.on("GET", "/privacy", r -> legal("PRIVACY"));
        s.on("GET", "/copyright", r -> legal("COPYRIGHT"));
        s.on("GET", "/notice/", r -> list("Notices", m.notices, "body"));
        s.on("GET", "/faq/", r -> list("FAQ", m.faqs, "doc"));
        s.on("GET", "/guide/", r -> Res.html(200, page("How to make a video",
                "<ol><li>Tap the camera button.</li><li>Pick an AR character and record.</li><li>Write a caption and upload.</li></ol>")));
        s.on("GET", "/social/{type}/login", this::socialPage);
        s.on("POST", "/social/{type}/login", this::socialSignIn);
        s.on("GET", "/**", r -> blob(r.path));
    }

    private Video newVideo(User owner, boolean vimeo) {
        Video v = new Video();
        v.id = vimeo ? m.newId("") : m.newId("v");
        v.owner = owner == null ? "" : owner.id;
        v.vimeo = vimeo;
        m.videos.put(v.id, v);
        return v;
    }

    private Video video(String id) {
        Video v = m.videos.get(id);
        if (v == null) throw new Fail(404, "no video " + id);
        return v;
    }

    /** Encoding progress: once the file is in, each poll moves it on by half until DONE. */
    private Res progress(Req r) {
        r.member(m);
        if (StubServer.encodingUnavailable) throw new Fail(503, "encoding service unavailable");
        Video v = video(r.param("videoId", ""));
        if ("PROGRESS".equals(v.status)) {
            v.percentage = Math.min(100, v.percentage + 50);
            if (v.percentage == 100) v.status = "DONE";
        }
        return Res.json(Json.obj("percentage", v.percentage, "status", v.status));
    }

    // ---- Vimeo --------------------------------------------------------------------------------

    private static void vimeoAuth(Req r) {
        String token = r.bearer();
        if (token == null || token.isEmpty()) throw new Fail(401, "Vimeo token required");
    }

    private Res vimeoTicket(Req r) {
        vimeoAuth(r);
        Video v = newVideo(null, true);
        return Res.json(Json.obj("upload_link_secure", m.base + "/upload/vimeo/" + v.id));
    }

    private Res vimeoUpload(Req r) {
        Video v = video(r.arg(0));
        byte[] file = r.files.get("file_data");
        if (file == null) throw new Fail(400, "file_data required");
        m.blobs.put("/upload/video/" + v.id, new Blob(file, "video/mp4"));
        v.uploadStatus = "complete";
        return Res.json(Json.obj("vimeo_id", "/videos/" + v.id));
    }

    /** Status (transcoding completes on the poll after the upload) or the HLS file of a Vimeo video. */
    private Res vimeoVideo(Req r) {
        vimeoAuth(r);
        Video v = video(r.arg(0));
        if (r.param("fields", "").contains("files")) {
            Blob media = m.blobs.get("/upload/video/" + v.id);
            if (media == null) throw new Fail(404, "nothing uploaded");
            String url = m.publishVideo(v.id, media.bytes);
            return Res.json(Json.obj("files", Json.arr(Json.obj("quality", "hls", "type", "video/mp4", "width", 720, "height", 1280,
                    "link", url, "created_time", Model.time(Instant.now()), "size", media.bytes.length, "md5", "", "link_secure", url))));
        }
        JsonObject status = Json.obj("upload", Json.obj("status", v.uploadStatus), "transcode", Json.obj("status", v.transcodeStatus));
        if ("complete".equals(v.uploadStatus)) v.transcodeStatus = "complete";
        return Res.json(status);
    }

    // ---- storage and pages --------------------------------------------------------------------

    private Res blob(String path) {
        Blob b = m.blobs.get(path);
        if (b == null) throw new Fail(404, "no object " + path);
        return Res.bytes(b);
    }

    /** Firebase Storage notice pages: "…notice/<lang>/<key>.html" shows the notice with that id. */
    private Res noticePage(Req r) {
        String object = r.arg(1);
        String key = object.substring(object.lastIndexOf('/') + 1).replaceFirst("\\.html$", "");
        for (JsonObject n : m.notices)
            if (n.get("noticeId").getAsString().equals(key))
                return Res.html(200, page(n.get("title").getAsString(), n.get("body").getAsString()));
        throw new Fail(404, "no notice " + key);
    }

    private Res legal(String type) {
        List<String[]> revisions = m.terms.get(type);
        return blob("/" + Model.BUCKET + "/" + revisions.get(revisions.size() - 1)[1]);
    }

    private static Res list(String title, List<JsonObject> items, String bodyKey) {
        StringBuilder sb = new StringBuilder();
        for (JsonObject o : items)
            sb.append("<section><h2>").append(Account.esc(o.get("title").getAsString())).append("</h2>")
                    .append(o.get(bodyKey).getAsString()).append("</section>");
        return Res.html(200, page(title, sb.toString()));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Account.esc(title) + "</title></head><body><h1>"
                + Account.esc(title) + "</h1>" + body + "</body></html>";
    }

    /** The web social sign-in: the user names the account; the result page hands a token to the app's "Android" bridge. */
    private Res socialPage(Req r) {
        String type = Account.esc(r.arg(0));
        return Res.html(200, page("Sign in with " + type, "<form method=\"post\" action=\"/social/" + type + "/login\">"
                + "<label>Account <input name=\"account\"></label><button type=\"submit\">Continue</button></form>"
                + "<button onclick=\"Android.socialFail()\">Cancel</button>"));
    }

    private Res socialSignIn(Req r) {
        String type = r.arg(0), account = r.param("account", "").trim();
        if (account.isEmpty()) return socialPage(r);
        String token = m.randomText(40);
        m.socialTokens.put(token, type + ":" + account);
        return Res.html(200, page("Signed in", "<script>Android.socialSuccess('" + token + "', '" + Account.esc(type).replace("'", "")
                + "');</script>"));
    }
}
