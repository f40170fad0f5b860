/*
 * Chooses the key names for timeline, notice, version, URL and maintenance entries based on the
 * build type reported by Utils. Release and debug builds share the unprefixed names, staging
 * builds use the staging: prefix, and any other build falls back to the dev: prefix.
 */
package com.elmevik.anibearar.utils;

public class KeyHelper {

    /**
     * Constants in an interface are implicitly public static final; the interface itself is
     * package-private, so outside code reaches these names only through the getters.
     */
    interface Key {

        String RELEASE_TIMELINE_KEY = "timeline";
        String DEV_TIMELINE_KEY = "dev:timeline";
        String STAGE_TIMELINE_KEY = "staging:timeline";

        String RELEASE_NOTICE_KEY = "notice";
        String DEV_NOTICE_KEY = "dev:notice";
        String STAGE_NOTICE_KEY = "staging:notice";

        String RELEASE_VERSION_KEY = "version";
        String DEV_VERSION_KEY = "dev:version";
        String STAGE_VERSION_KEY = "staging:version";

        String RELEASE_URL_KEY = "url";
        String DEV_URL_KEY = "dev:url";
        String STAGE_URL_KEY = "staging:url";

        String RELEASE_MAINTENANCE_KEY = "maintenance";
        String DEV_MAINTENANCE_KEY = "dev:maintenance";
        String STAGE_MAINTENANCE_KEY = "staging:maintenance";

    }


    public static String getUrlChildKey() {
        // Release and debug are checked first, so a build that also counts as staging still gets
        // the unprefixed key; every getter below uses the same order.
        if (Utils.isReleaseBuild() || Utils.isDebugBuild()) {
            return Key.RELEASE_URL_KEY;
        } else if (Utils.isStageBuild()) {
            return Key.STAGE_URL_KEY;
        } else {
            // Reached when none of the three build checks is true.
            return Key.DEV_URL_KEY;
        }

    }

    public static String getNoticeChildKey() {
        if (Utils.isReleaseBuild() || Utils.isDebugBuild()) {
            return Key.RELEASE_NOTICE_KEY;
        } else if (Utils.isStageBuild()) {
            return Key.STAGE_NOTICE_KEY;
        } else {
            return Key.DEV_NOTICE_KEY;
        }

    }

    public static String getVersionChildKey() {
        if (Utils.isReleaseBuild() || Utils.isDebugBuild()) {
            return Key.RELEASE_VERSION_KEY;
        } else if (Utils.isStageBuild()) {
            return Key.STAGE_VERSION_KEY;
        } else {
            return Key.DEV_VERSION_KEY;
        }

    }

    public static String getTimelineKey() {
        if (Utils.isReleaseBuild() || Utils.isDebugBuild()) {
            return Key.RELEASE_TIMELINE_KEY;
        } else if (Utils.isStageBuild()) {
            return Key.STAGE_TIMELINE_KEY;
        } else {
            return Key.DEV_TIMELINE_KEY;
        }
    }

    public static String getMaintenanceKey() {
        if (Utils.isReleaseBuild() || Utils.isDebugBuild()) {
            return Key.RELEASE_MAINTENANCE_KEY;
        } else if (Utils.isStageBuild()) {
            return Key.STAGE_MAINTENANCE_KEY;
        } else {
            return Key.DEV_MAINTENANCE_KEY;
        }
    }
}
