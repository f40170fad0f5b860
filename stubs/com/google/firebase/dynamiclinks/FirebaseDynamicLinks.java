// Stand-in for Firebase Dynamic Links (com.google.firebase.dynamiclinks.FirebaseDynamicLinks): short links
// are kept in this process and resolved back to their long links.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * A short link is the domain prefix plus a code made from the long link's SHA-256, so the same
 * long link always gets the same short link. getDynamicLink reads the Intent's data: a known short
 * link or a long link gives the deep link in its "link" parameter; anything else, or no data
 * (and no pending link, see setPendingLinkForTest), gives a null result.
 */
public class FirebaseDynamicLinks {
    private static final String CODE_ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final int CODE_LENGTH = 6;

    private static FirebaseDynamicLinks instance;

    private final Map<String, Uri> longLinks = new HashMap<>();

    private Uri pendingLink;

    private FirebaseDynamicLinks() {
    }

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) {
            instance = new FirebaseDynamicLinks();
        }
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    /**
     * Test hook: a dynamic link the user opened (a short link made here or a long link with a
     * "link" parameter), which the service keeps for the app: the next getDynamicLink whose Intent
     * carries no link gives it, once.
     */
    public synchronized void setPendingLinkForTest(Uri link) {
        pendingLink = link;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent != null ? intent.getData() : null;
        if (data == null) {
            synchronized (this) {
                data = pendingLink;
                pendingLink = null;
            }
        }
        if (data == null) {
            return Tasks.forResult(null);
        }
        Uri longLink;
        synchronized (longLinks) {
            longLink = longLinks.get(data.toString());
        }
        if (longLink == null && data.isHierarchical() && data.getQueryParameter("link") != null) {
            longLink = data;
        }
        if (longLink == null) {
            return Tasks.forResult(null);
        }
        return Tasks.forResult(new PendingDynamicLinkData(Uri.parse(longLink.getQueryParameter("link"))));
    }

    Uri shorten(String domainUriPrefix, Uri longLink) {
        Uri shortLink = Uri.parse(domainUriPrefix + "/" + codeFor(longLink.toString()));
        synchronized (longLinks) {
            longLinks.put(shortLink.toString(), longLink);
        }
        return shortLink;
    }

    private static String codeFor(String longLink) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(longLink.getBytes(StandardCharsets.UTF_8));
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < CODE_LENGTH; i++) {
                code.append(CODE_ALPHABET.charAt((digest[i] & 0xff) % CODE_ALPHABET.length()));
            }
            return code.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
