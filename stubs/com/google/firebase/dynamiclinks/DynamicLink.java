// Stand-in for Firebase Dynamic Links' DynamicLink (com.google.firebase.dynamiclinks): building long and
// short dynamic links.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * A long link is the domain prefix followed by the parameters: {@code <prefix>/?link=<deep link>&apn=<package>}
 * and, with social meta tags, {@code &st=<title>&sd=<description>&si=<image>}.
 */
public final class DynamicLink {

    private DynamicLink() {
    }

    public static final class Builder {
        private final FirebaseDynamicLinks dynamicLinks;
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;
        private SocialMetaTagParameters socialMetaTagParameters;

        Builder(FirebaseDynamicLinks dynamicLinks) {
            this.dynamicLinks = dynamicLinks;
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters socialMetaTagParameters) {
            this.socialMetaTagParameters = socialMetaTagParameters;
            return this;
        }

        /**
         * Builds the long link and registers a short one for it; the Task is already complete, or
         * failed when the link or the domain prefix is missing.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (link == null || domainUriPrefix == null) {
                return Tasks.forException(new IllegalArgumentException("Link and domain URI prefix are required"));
            }
            StringBuilder longLink = new StringBuilder(domainUriPrefix)
                    .append("/?link=").append(Uri.encode(link.toString()));
            if (androidParameters != null) {
                longLink.append("&apn=").append(Uri.encode(androidParameters.packageName));
            }
            if (socialMetaTagParameters != null) {
                if (socialMetaTagParameters.title != null) {
                    longLink.append("&st=").append(Uri.encode(socialMetaTagParameters.title));
                }
                if (socialMetaTagParameters.description != null) {
                    longLink.append("&sd=").append(Uri.encode(socialMetaTagParameters.description));
                }
                if (socialMetaTagParameters.imageUrl != null) {
                    longLink.append("&si=").append(Uri.encode(socialMetaTagParameters.imageUrl.toString()));
                }
            }
            // The short link comes from shorten in this process, not from the Dynamic Links
            // service, and the Task returned below is already complete, whereas the real builder
            // finishes only after a network request.
            final Uri shortLink = dynamicLinks.shorten(domainUriPrefix, Uri.parse(longLink.toString()));
            final Uri previewLink = Uri.parse(shortLink + "?d=1");
            return Tasks.forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }

                @Override
                public Uri getPreviewLink() {
                    return previewLink;
                }
            });
        }
    }

    public static final class AndroidParameters {
        final String packageName;

        private AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static final class Builder {
            private final String packageName;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }

    public static final class SocialMetaTagParameters {
        final String title;
        final String description;
        final Uri imageUrl;

        private SocialMetaTagParameters(Builder builder) {
            title = builder.title;
            description = builder.description;
            imageUrl = builder.imageUrl;
        }

        public static final class Builder {
            private String title;
            private String description;
            private Uri imageUrl;

            public Builder() {
            }

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public Builder setDescription(String description) {
                this.description = description;
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                this.imageUrl = imageUrl;
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(this);
            }
        }
    }
}
