// Stand-in for the account (OAuth2) server and the sign-in calls of the app's API: the token grants
// (guest, authorization_code with PKCE, refresh_token), userinfo, /users/v1 profile calls, the
// sign-in and account pages opened in a browser tab, the terms list, and the legacy e-mail/social
// login and sign-up calls.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;

import server.Model.Grant;
import server.Model.User;
import server.StubServer.Fail;
import server.StubServer.Req;
import server.StubServer.Res;

final class Account {
    private final Model m;

    Account(Model m) {
        this.m = m;
    }

    void routes(StubServer s) {
        s.on("POST", "/oauth2/v1/token", this::token);
        s.on("GET", "/oauth2/v1/auth", r -> signInPage(r, null));
        s.on("POST", "/oauth2/v1/auth", this::signIn);
        s.on("GET", "/oauth2/v1/userinfo", r -> Res.json(m.userInfo(live(r))));
        s.on("GET", "/users/v1/{id}", r -> Res.json(m.userInfo(self(r))));
        s.on("GET", "/users/v1/{id}/photo", this::photoUploadUrl);
        s.on("DELETE", "/users/v1/{id}/photo", r -> {
            m.blobs.remove(Model.photoPath(self(r).id));
            return Res.ok();
        });
        s.on("GET", "/users/v1/{id}/code", this::accessCode);
        s.on("POST", "/users/v1/{id}/guestCode", this::guestCode);
        s.on("GET", "/page/v1/user/{page}", r -> accountPage(r, null));
        s.on("POST", "/page/v1/user/{page}", this::accountChange);
        s.on("GET", "/terms/v1/", this::terms);
        s.on("GET", "/terms/v1", this::terms);
        s.on("POST", "/auth/v1/login", this::emailLogin);
        s.on("POST", "/auth/v1/social/{type}/login", this::socialLogin);
        s.on("POST", "/api/auth/social/{type}/signup/auth/", this::socialSignup);
        s.on("POST", "/api/auth/password/reset/", r -> {
            if (m.byEmail(r.param("email", "")) == null) throw new Fail(404, "e-mail not registered");
            m.sendMail(r.param("email"), "Reset your password: " + m.base + "/page/v1/user/password");
            return Res.ok();
        });
        s.on("POST", "/api/auth/email-check/", r -> {
            if (r.param("email", "").trim().isEmpty() || m.byEmail(r.param("email")) != null) throw new Fail(445, "e-mail taken");
            return Res.ok();
        });
        s.on("GET", "/api/auth/email/verify", r -> {
            Grant g = m.redeem(r.param("code"), "email_verify");
            if (g == null || !m.users.containsKey(g.sub)) return Res.html(403, "<!DOCTYPE html><html><body><p>This link has expired.</p></body></html>");
            m.users.get(g.sub).unverified = false;
            return Res.html(200, "<!DOCTYPE html><html><body><p>Your e-mail address is confirmed.</p></body></html>");
        });
        s.on("POST", "/api/auth/nickname-check/", r -> {
            if (r.param("nickname", "").trim().isEmpty() || m.nicknameTaken(r.param("nickname"), null)) throw new Fail(446, "nickname taken");
            return Res.ok();
        });
    }

    /** The account behind the Bearer access token; 401 when it is not valid, 403 when the account is closed. */
    private User live(Req r) {
        String token = r.bearer();
        User u = token == null ? null : m.byAccessToken(token);
        if (u == null) throw new Fail(401, "invalid or expired token");
        if (!"active".equals(u.state) && !"private".equals(u.state)) throw new Fail(403, "account closed");
        return u;
    }

    /** The token's own account, which must be the one named in the path. */
    private User self(Req r) {
        User u = live(r);
        if (!u.id.equals(r.arg(0))) throw new Fail(403, "not your account");
        return u;
    }

    // ---- /oauth2/v1/token ---------------------------------------------------------------------

    private Res token(Req r) throws Exception {
        String grant = r.param("grant_type", "");
        switch (grant) {
            case "guest": {
                String device = r.param("device_id", ""), password = r.param("password", "");
                if (device.isEmpty() || password.isEmpty()) return oauthError("invalid_request");
                User u = null;
                for (User g : m.users.values())
                    if ("guest".equals(g.kind) && "active".equals(g.state) && device.equals(g.deviceId)) u = g;
                if (u != null && !password.equals(u.password)) return oauthError("invalid_grant");
                if (u == null) {
                    u = m.newUser("guest");
                    u.deviceId = device;
                    u.password = password;
                    u.nickname = "";
                    u.level = 0;
                }
                u.lang = r.param("lang", u.lang);
                return Res.json(m.issue(u, r.origin(), r.param("nonce")));
            }
            case "authorization_code": {
                Grant g = m.redeem(r.param("code"), "authorization_code");
                if (g == null || !g.redirectUri.equals(r.param("redirect_uri", ""))
                        || !Model.CLIENT_ID.equals(r.param("client_id")) || !pkce(g, r.param("code_verifier", "")))
                    return oauthError("invalid_grant");
                return Res.json(m.issue(m.users.get(g.sub), r.origin(), g.nonce));
            }
            case "refresh_token": {
                Model.Token t = m.tokens.get(r.param("refresh_token", ""));
                if (t == null || !t.refresh || t.exp < Model.clock()) return oauthError("invalid_grant");
                User u = m.users.get(t.sub);
                if (u == null || "resigned".equals(u.state)) return oauthError("invalid_grant");
                m.tokens.remove(t.value);
                return Res.json(m.issue(u, r.origin(), null));
            }
            default:
                return oauthError("unsupported_grant_type");
        }
    }

    private static Res oauthError(String error) {
        return Res.json(400, Json.obj("error", error));
    }

    private static boolean pkce(Grant g, String verifier) throws Exception {
        if (g.challenge == null || g.challenge.isEmpty()) return true;
        if ("plain".equals(g.challengeMethod)) return g.challenge.equals(verifier);
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
        return g.challenge.equals(Base64.getUrlEncoder().withoutPadding().encodeToString(digest));
    }

    // ---- /oauth2/v1/auth: the sign-in page ----------------------------------------------------

    private static final String[] AUTH_FIELDS = {"response_type", "client_id", "redirect_uri", "scope", "state", "nonce",
            "code_challenge", "code_challenge_method", "guest_code", "lang", "os", "code"};

    private Res signInPage(Req r, String error) {
        return Res.html(error == null ? 200 : 400, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Sign in</title></head><body>"
                + "<h1>Sign in</h1>" + (error == null ? "" : "<p class=\"error\">" + esc(error) + "</p>")
                + "<form method=\"post\" action=\"/oauth2/v1/auth\">" + hidden(r)
                + "<label>E-mail <input name=\"email\" type=\"email\" value=\"" + esc(r.param("email", "")) + "\"></label><br>"
                + "<label>Password <input name=\"password\" type=\"password\"></label><br>"
                + "<label>Nickname (new account only) <input name=\"nickname\"></label><br>"
                + "<button type=\"submit\">Sign in</button></form></body></html>");
    }

    /**
     * Checks e-mail and password (an unknown e-mail with a nickname signs up; the guest named by
     * guest_code becomes that new member), then sends the browser to redirect_uri with a one-time
     * code bound to the client, redirect URI, PKCE challenge and nonce.
     */
    private Res signIn(Req r) {
        if (!Model.CLIENT_ID.equals(r.param("client_id")) || r.param("redirect_uri", "").isEmpty())
            return signInPage(r, "Unknown client.");
        String email = r.param("email", "").trim(), password = r.param("password", ""), nickname = r.param("nickname", "").trim();
        if (email.isEmpty() || password.isEmpty()) return signInPage(r, "Enter your e-mail and password.");
        User u = m.byEmail(email);
        boolean created = false;
        if (u == null) {
            if (nickname.isEmpty()) return signInPage(r, "No account for this e-mail. Add a nickname to sign up.");
            if (m.nicknameTaken(nickname, null)) return signInPage(r, "This nickname is taken.");
            Grant guest = m.redeem(r.param("guest_code"), "guest_code");
            u = guest != null && m.users.containsKey(guest.sub) ? m.users.get(guest.sub) : m.newUser("member");
            u.kind = "member";
            u.deviceId = null;
            u.email = email;
            u.password = password;
            u.nickname = nickname;
            u.level = 1;
            u.regDate = java.time.Instant.now();
            created = true;
        } else if (!password.equals(u.password)) {
            return signInPage(r, "Wrong password.");
        } else if ("banned".equals(u.state)) {
            return signInPage(r, "This account is banned.");
        }
        u.lang = r.param("lang", u.lang);
        Grant g = m.grant("authorization_code", u.id, 600);
        g.redirectUri = r.param("redirect_uri");
        g.challenge = r.param("code_challenge");
        g.challengeMethod = r.param("code_challenge_method", "S256");
        g.nonce = r.param("nonce");
        g.newUser = created;
        return Res.redirect(withQuery(g.redirectUri, "code", m.codeOf(g), "state", r.param("state", ""), "isNewUser", created ? "1" : "0"));
    }

    // ---- /users/v1 ----------------------------------------------------------------------------

    private Res photoUploadUrl(Req r) {
        User u = self(r);
        JsonObject info = m.userInfo(u);
        info.addProperty("url", m.base + Model.photoPath(u.id));
        info.addProperty("expires_in", 900);
        return Res.json(info);
    }

    /** A one-time access code (5 minutes) that the account pages accept for this member. */
    private Res accessCode(Req r) {
        User u = self(r);
        if (!"member".equals(u.kind)) throw new Fail(403, "members only");
        JsonObject info = m.userInfo(u);
        info.addProperty("guest_code", m.codeOf(m.grant("access_code", u.id, 300)));
        info.addProperty("expires_in", 300);
        return Res.json(info);
    }

    /** A one-time code naming this guest, for the sign-in page; the body must carry the guest's password. */
    private Res guestCode(Req r) {
        User u = live(r);
        if (!u.id.equals(r.arg(0)) || !"guest".equals(u.kind)) throw new Fail(403, "not this guest");
        JsonObject body = Model.parseObject(new String(r.body, StandardCharsets.UTF_8));
        if (body == null || !body.has("password") || !body.get("password").getAsString().equals(u.password))
            throw new Fail(403, "wrong password");
        return Res.json(Json.obj("guest_code", m.codeOf(m.grant("guest_code", u.id, 600)), "expires_in", 600));
    }

    // ---- /page/v1/user/{nickname|password|resign} ---------------------------------------------

    private Res accountPage(Req r, String error) {
        String page = r.arg(0);
        Grant g = m.grants.get(r.param("code", ""));
        if (g == null || !"access_code".equals(g.kind) || g.exp < Model.clock())
            return Res.html(403, "<!DOCTYPE html><html><body><p>This link has expired.</p></body></html>");
        String fields;
        switch (page) {
            case "nickname":
                fields = "<label>New nickname <input name=\"nickname\" value=\"" + esc(m.users.get(g.sub).nickname) + "\"></label>";
                break;
            case "password":
                fields = "<label>Current password <input name=\"password\" type=\"password\"></label><br>"
                        + "<label>New password <input name=\"newpassword\" type=\"password\"></label>";
                break;
            case "resign":
                fields = "<label>Password <input name=\"password\" type=\"password\"></label>"
                        + "<input type=\"hidden\" name=\"confirm\" value=\"1\">";
                break;
            default:
                throw new Fail(404, "no page " + page);
        }
        return Res.html(error == null ? 200 : 400, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><h1>" + page + "</h1>"
                + (error == null ? "" : "<p class=\"error\">" + esc(error) + "</p>")
                + "<form method=\"post\" action=\"/page/v1/user/" + page + "\">" + hidden(r) + fields
                + "<button type=\"submit\">OK</button></form></body></html>");
    }

    /** Makes the change the page asks for, uses up the access code and returns to redirect_uri with state and type. */
    private Res accountChange(Req r) {
        String page = r.arg(0);
        Grant g = m.grants.get(r.param("code", ""));
        if (g == null || !"access_code".equals(g.kind) || g.exp < Model.clock()) return accountPage(r, null);
        User u = m.users.get(g.sub);
        switch (page) {
            case "nickname": {
                String nickname = r.param("nickname", "").trim();
                if (nickname.isEmpty() || m.nicknameTaken(nickname, u)) return accountPage(r, "This nickname is taken.");
                u.nickname = nickname;
                break;
            }
            case "password": {
                if (u.password != null && !u.password.equals(r.param("password"))) return accountPage(r, "Wrong password.");
                if (r.param("newpassword", "").length() < 6) return accountPage(r, "Use at least 6 characters.");
                u.password = r.param("newpassword");
                m.revokeTokens(u.id);
                break;
            }
            case "resign": {
                if (u.password != null && !u.password.equals(r.param("password"))) return accountPage(r, "Wrong password.");
                m.resign(u);
                break;
            }
            default:
                throw new Fail(404, "no page " + page);
        }
        m.grants.remove(r.param("code"));
        return Res.redirect(withQuery(r.param("redirect_uri", ""), "state", r.param("state", ""), "type", page));
    }

    // ---- terms (account.appaccount host) ------------------------------------------------------

    private Res terms(Req r) {
        List<String[]> revisions = m.terms.get(r.param("type", ""));
        if (revisions == null) throw new Fail(404, "no terms of type " + r.param("type"));
        JsonArray list = new JsonArray();
        for (String[] rev : revisions) list.add(Json.obj("revision", rev[0], "filename", rev[1]));
        return Res.json(Json.obj("terms", list));
    }

    // ---- legacy API sign-in -------------------------------------------------------------------

    private Res emailLogin(Req r) {
        User u = m.byEmail(r.param("email", ""));
        if (u == null) throw new Fail(404, "e-mail not registered");
        if (u.wrongPasswords >= 5) throw new Fail(429, "too many wrong passwords");
        if (!r.param("password", "").equals(u.password)) {
            u.wrongPasswords++;
            throw new Fail(403, "wrong password");
        }
        u.wrongPasswords = 0;
        if (u.unverified) throw new Fail(450, "e-mail not verified");
        return loggedIn(r, u, false);
    }

    private Res socialLogin(Req r) {
        String type = r.arg(0);
        String socialId = m.socialId(type, r.param("socialAccessToken", ""));
        User u = m.bySocial(type, socialId);
        if (u == null) {
            // A social account new to the service: the signed-in guest becomes a member through it
            // (its nickname is set next); without a guest the account has to sign up first.
            User guest = r.viewer(m);
            if (socialId.isEmpty() || guest == null || !"guest".equals(guest.kind)) throw new Fail(404, "social account not registered");
            guest.kind = "member";
            guest.deviceId = null;
            guest.password = null;
            guest.email = "";
            guest.level = Model.level(type);
            guest.socials.put(type, socialId);
            return loggedIn(r, guest, true);
        }
        if ("banned".equals(u.state)) throw new Fail(403, "banned");
        return loggedIn(r, u, false);
    }

    private Res loggedIn(Req r, User u, boolean isNewUser) {
        u.deviceToken = r.param("deviceToken", u.deviceToken);
        u.timezone = r.param("timezone", u.timezone);
        u.lang = r.param("lang", u.lang);
        u.registered = true;
        String token = m.issue(u, r.origin(), null).get("access_token").getAsString();
        JsonObject o = Json.obj("token", token, "user_idx", u.id, "userId", u.id, "isNewUser", isNewUser ? 1 : 0);
        String ribbon = People.claimCode(m, u, r.param("arZoneCode"));
        if (ribbon != null) o.addProperty("rewardRibbon", ribbon);
        return Res.json(o);
    }

    /** Signs up a member from a social account (e-mail, nickname, social token). */
    private Res socialSignup(Req r) {
        String type = r.arg(0), nickname = r.param("nickname", "").trim();
        String socialId = m.socialId(type, r.param("access_token", ""));
        if (socialId.isEmpty()) throw new Fail(400, "access_token required");
        if (m.bySocial(type, socialId) != null) throw new Fail(447, "social account already registered");
        if (nickname.isEmpty() || m.nicknameTaken(nickname, null)) throw new Fail(446, "nickname taken");
        User u = m.newUser("member");
        u.email = r.param("email", "");
        u.nickname = nickname;
        u.level = Model.level(type);
        u.lang = r.param("lang", u.lang);
        u.socials.put(type, socialId);
        return Res.ok();
    }

    // ---- helpers ------------------------------------------------------------------------------

    private static String hidden(Req r) {
        StringBuilder sb = new StringBuilder();
        for (String f : AUTH_FIELDS) {
            String v = r.param(f);
            if (v != null) sb.append("<input type=\"hidden\" name=\"").append(f).append("\" value=\"").append(esc(v)).append("\">");
        }
        return sb.toString();
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String withQuery(String uri, String... kv) {
        StringBuilder sb = new StringBuilder(uri);
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(kv[i]).append('=')
                    .append(java.net.URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        }
        return sb.toString();
    }
}
