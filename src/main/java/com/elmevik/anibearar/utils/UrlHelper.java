/*
 * Picks the backend hosts, web and storage addresses and config key names for one of three server
 * environments, and keeps a timeline mode. Every address getter checks in the same order: a
 * "serverHost" saved in the "UrlType" preferences replaces the host of the release address;
 * otherwise an environment set through changeUrlType, or restored from the saved "chageType" on
 * first use, picks dev, staging or live; otherwise the build flags in Utils decide. The
 * environment lives in two static fields that all getters share. The timeline mode is cached in a
 * static field and saved as an enum ordinal in the secured preferences.
 */
package com.elmevik.anibearar.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elmevik.anibearar.ValdavoApp;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.managers.SecuredPreferenceManager;
import com.elmevik.stringhelper.StringHelper;

public class UrlHelper
{
    /**
     * Environment picked by changeUrlType; stays null until that method runs, which each getter
     * triggers lazily when a saved "chageType" exists.
     */
    private static ChangeType changeType;
    /**
     * In-memory copy of the timeline mode; while it is null, getTimelineType reads the saved
     * ordinal instead.
     */
    private static ChangeTypeforTimeLine changeTypeforTimeLine;

    /**
     * Becomes true once changeUrlType accepts a non-empty type and is never set back to false
     * here, so from then on changeType, not the build flags, decides every getter.
     */
    private static boolean isChangeUrl = false;

    private UrlHelper()
    {
        changeType = ChangeType.NONE;
    }

    private enum ChangeType
    {
        NONE,
        DEV,
        STAGE,
        LIVE
    }

    /**
     * Saved by ordinal, so reordering or inserting constants changes what previously stored
     * numbers map to.
     */
    private enum ChangeTypeforTimeLine
    {
        NONE,
        VALDAVO,
        ARZONE,
        FULLOPEN
    }

    /**
     * Maps the two flags to a mode: change only gives VALDAVO, arzone only gives ARZONE, neither
     * gives NONE, and both give FULLOPEN.
     */
    public static void setTimelineType(Context context, boolean timeline_change_value, boolean timeline_arzone_value)
    {

        // Timeline 변경은 아래 함수 setTimelineType 를 호출하여
        // SecuredPreferenceManager에 저장됨

        if (timeline_change_value && !timeline_arzone_value)
        {
            changeTypeforTimeLine = ChangeTypeforTimeLine.VALDAVO;

        } else if (!timeline_change_value && timeline_arzone_value)
        {
            changeTypeforTimeLine = ChangeTypeforTimeLine.ARZONE;

        } else if (!timeline_change_value && !timeline_arzone_value)
        {
            changeTypeforTimeLine = ChangeTypeforTimeLine.NONE;

        } else
        {
            changeTypeforTimeLine = ChangeTypeforTimeLine.FULLOPEN;
        }
        SharedPreferences.Editor editor = SecuredPreferenceManager.getPreferences(context).edit();
        // The static field already holds the new mode, so getTimelineType returns it at once
        // without waiting for the background write that apply() starts.
        editor.putInt(context.getString(R.string.secure_pref_key_change_type_for_timeline), changeTypeforTimeLine.ordinal()).apply();
    }

    private static ChangeTypeforTimeLine getTimelineType(Context context)
    {
        ChangeTypeforTimeLine type = null;
        if (changeTypeforTimeLine == null)
        {
            Dlog.d("SharedPreferences");
            // With nothing saved the default is FULLOPEN's ordinal, so a fresh install reads as
            // FULLOPEN.
            int typeIndex = SecuredPreferenceManager.getPreferences(context).getInt(context.getString(R.string.secure_pref_key_change_type_for_timeline), ChangeTypeforTimeLine.FULLOPEN.ordinal());
            // Turns the stored int back into a constant; a number that matches no ordinal leaves
            // type null. The result is not cached, so each call reads the preferences again until
            // setTimelineType runs.
            for (ChangeTypeforTimeLine t : ChangeTypeforTimeLine.values())
            {
                if (typeIndex == t.ordinal())
                {
                    type = t;
                    break;
                }
            }
        } else
        {
            Dlog.d("(changeTypeforTimeLine != null");
            type = changeTypeforTimeLine;
        }
        Dlog.d("getTimelineType : " + type);
        return type;
    }

    private interface Url
    {
        String DEV_URL = "dev.api.appservice.example";
        String STAGE_URL = "staging.api.appservice.example";
        String RELEASE_URL = "api.appservice.example";

        String DEV_WEBURL = "dev-web.appservice.example";
        String STAGE_WEBURL = "staging-web.appservice.example";
        String RELEASE_WEBURL = "web.appservice.example";

        String DEV_STORAGE_URL = "https://storage.googleapis.com/dev-sample-project/";
        String STAGE_STORAGE_URL = "https://storage.googleapis.com/staging-sample-project/";
        String RELEASE_STORAGE_URL = "https://storage.googleapis.com/live-sample-project/";

        String DEV_GOOGLEURL = "www.googleapis.com/storage/v1/b/dev-sample-project/o/";
        String STAGE_GOOGLEURL = "www.googleapis.com/storage/v1/b/staging-sample-project/o/";
        String RELEASE_GOOGLEURL = "www.googleapis.com/storage/v1/b/live-sample-project/o/";


        String DEV_LANDINGURL = "dev-web.appservice.example/posts/";
        String STAGE_LANDINGURL = "staging-web.appservice.example/posts/";
        String RELEASE_LANDINGURL = "web.appservice.example/posts/";

        String DEV_ACCOUNT_URL = "dev.account.appaccount.example";
        String STAGE_ACCOUNT_URL= "staging.account.appaccount.example";
        String RELEASE_ACCOUNT_URL = "account.appaccount.example";
    }

    /**
     * Matching is by substring with "dev" checked first: "staging" gives STAGE, "dev-staging"
     * gives DEV, and any other non-empty text such as "release" gives LIVE. Null or empty input
     * changes nothing.
     */
    public static void changeUrlType(String type)
    {
        if (!StringHelper.isNullOrEmpty(type))
        {
            isChangeUrl = true;
            if (type.contains("dev"))
            {
                changeType = ChangeType.DEV;
            } else if (type.contains("staging"))
            {
                changeType = ChangeType.STAGE;
            } else
            {
                changeType = ChangeType.LIVE;
            }
            // The raw text, not the derived enum, is persisted, and it is rewritten only when it
            // differs from what is already saved.
            if (getChangeType() != null)
            {
                if (!getChangeType().equals(type))
                {
                    setChangeType(type);
                }
            } else
            {
                setChangeType(type);
            }
        }
    }

    /**
     * Example: with no server host and no saved type, isChangeUrl stays false, so a stage build
     * returns STAGE_URL, while a debug build gets RELEASE_URL just like a release build.
     */
    public static String getUrl()
    {
        if (getServerHost() != null) return toServer(Url.RELEASE_URL);
        // Restores a saved environment once per process: changeType is null only before
        // changeUrlType has run, and that call sets isChangeUrl so later calls skip this block.
        if (getChangeType() != null)
        {
            if (!isChangeUrl)
            {
                if (changeType == null)
                {
                    changeUrlType(getChangeType());
                }
            }
        }

        if (isChangeUrl)
        {
            switch (changeType)
            {
                case DEV:
                    return Url.DEV_URL;
                case STAGE:
                    return Url.STAGE_URL;
                case LIVE:
                    return Url.RELEASE_URL;
                // changeUrlType never assigns NONE; if it is ever the value, the dev host is used.
                case NONE:
                    return Url.DEV_URL;
            }
        }

        if (Utils.isReleaseBuild() || Utils.isDebugBuild())
        {
            return Url.RELEASE_URL;
        } else if (Utils.isStageBuild())
        {
            return Url.STAGE_URL;
        } else
        {
            return Url.DEV_URL;
        }
    }

    /**
     * Same lookup order as getUrl, applied to the account service hosts.
     */
    public static String getAccountUrl()
    {
        if (getServerHost() != null) return toServer(Url.RELEASE_ACCOUNT_URL);
        if (getChangeType() != null)
        {
            if (!isChangeUrl)
            {
                if (changeType == null)
                {
                    changeUrlType(getChangeType());
                }
            }
        }

        if (isChangeUrl)
        {
            switch (changeType)
            {
                case DEV:
                    return Url.DEV_ACCOUNT_URL;
                case STAGE:
                    return Url.STAGE_ACCOUNT_URL;
                case LIVE:
                    return Url.RELEASE_ACCOUNT_URL;
                case NONE:
                    return Url.DEV_ACCOUNT_URL;
            }
        }

        if (Utils.isReleaseBuild() || Utils.isDebugBuild())
        {
            return Url.RELEASE_ACCOUNT_URL;
        } else if (Utils.isStageBuild())
        {
            return Url.STAGE_ACCOUNT_URL;
        } else
        {
            return Url.DEV_ACCOUNT_URL;
        }
    }

    /**
     * Returns a key name, not an age. Unlike the address getters it ignores the server host
     * override, so a saved "serverHost" still yields the key for the chosen environment.
     */
    public static String getFirebaseMaxAge() {

        String key = "dev_max_age";

        if (getChangeType() != null) {
            if (!isChangeUrl) {
                if (changeType == null) {
                    changeUrlType(getChangeType());
                }
            }
        }

        if (isChangeUrl) {
            switch (changeType) {
                case DEV:
                    key = "dev_max_age";
                    break;
                case STAGE:
                    key = "staging_max_age";
                    break;
                case LIVE:
                    key = "live_max_age";
                    break;
                case NONE:
                    key = "dev_max_age";
                    break;
            }
            // Returning here keeps the build flags from overriding an explicitly chosen
            // environment.
            return key;
        }

        if (Utils.isReleaseBuild() || Utils.isDebugBuild()) {
            key = "live_max_age";
        } else if (Utils.isStageBuild()) {
            key = "staging_max_age";
        } else {
            key = "dev_max_age";
        }

        return key;
    }

    /**
     * Same choice as getFirebaseMaxAge, yielding the account-server key name for the environment.
     */
    public static String getFirebaseAccountServer() {

        String key = "dev_account_server";

        if (getChangeType() != null) {
            if (!isChangeUrl) {
                if (changeType == null) {
                    changeUrlType(getChangeType());
                }
            }
        }

        if (isChangeUrl) {
            switch (changeType) {
                case DEV:
                    key = "dev_account_server";
                    break;
                case STAGE:
                    key = "staging_account_server";
                    break;
                case LIVE:
                    key = "live_account_server";
                    break;
                case NONE:
                    key = "dev_account_server";
                    break;
            }
            return key;
        }

        if (Utils.isReleaseBuild() || Utils.isDebugBuild()) {
            key = "live_account_server";
        } else if (Utils.isStageBuild()) {
            key = "staging_account_server";
        } else {
            key = "dev_account_server";
        }

        return key;
    }

    /**
     * Labels the environment "dev", "staging" or "release", with LIVE mapping to "release". There
     * is no server host check, so an override does not change this label.
     */
    public static String getUrlType()
    {
        if (getChangeType() != null)
        {
            if (!isChangeUrl)
            {
                if (changeType == null)
                {
                    changeUrlType(getChangeType());
                }
            }
        }

        if (isChangeUrl)
        {
            switch (changeType)
            {
                case DEV:
                    return "dev";
                case STAGE:
                    return "staging";
                case LIVE:
                    return "release";
                case NONE:
                    return "dev";
            }
        }

        if (Utils.isReleaseBuild() || Utils.isDebugBuild())
        {
            return "release";
        } else if (Utils.isStageBuild())
        {
            return "staging";
        } else
        {
            return "dev";
        }
    }

    /**
     * Returns the mode's constant name, e.g. "ARZONE" after setTimelineType(context, false, true).
     */
    public static String getTimeStatus(Context context)
    {
        switch (getTimelineType(context))
        {
            case VALDAVO:
            case FULLOPEN:
            case NONE:
            case ARZONE:
                return getTimelineType(context).name();
            default:
                return ChangeTypeforTimeLine.FULLOPEN.name();
        }
    }

    public static String getWebUrl()
    {
        if (getServerHost() != null) return toServer(Url.RELEASE_WEBURL);
        if (getChangeType() != null)
        {
            if (!isChangeUrl)
            {
                if (changeType == null)
                {
                    changeUrlType(getChangeType());
                }
            }
        }

        if (isChangeUrl)
        {
            switch (changeType)
            {
                case DEV:
                    return Url.DEV_WEBURL;
                case STAGE:
                    return Url.STAGE_WEBURL;
                case LIVE:
                    return Url.RELEASE_WEBURL;
                case NONE:
                    return Url.DEV_WEBURL;
            }
        }

        if (Utils.isReleaseBuild() || Utils.isDebugBuild())
        {
            return Url.RELEASE_WEBURL;
        } else if (Utils.isStageBuild())
        {
            return Url.STAGE_WEBURL;
        } else
        {
            return Url.DEV_WEBURL;
        }
    }

    public static String getStorageUrl()
    {
        if (getServerHost() != null) return toServer(Url.RELEASE_STORAGE_URL);
        if (getChangeType() != null)
        {
            if (!isChangeUrl)
            {
                if (changeType == null)
                {
                    changeUrlType(getChangeType());
                }
            }
        }

        if (isChangeUrl)
        {
            switch (changeType)
            {
                case DEV:
                    return Url.DEV_STORAGE_URL;
                case STAGE:
                    return Url.STAGE_STORAGE_URL;
                case LIVE:
                    return Url.RELEASE_STORAGE_URL;
                case NONE:
                    return Url.DEV_STORAGE_URL;
            }
        }

        if (Utils.isReleaseBuild() || Utils.isDebugBuild())
        {
            return Url.RELEASE_STORAGE_URL;
        } else if (Utils.isStageBuild())
        {
            return Url.STAGE_STORAGE_URL;
        } else
        {
            return Url.DEV_STORAGE_URL;
        }
    }

    /**
     * Same order as getUrl; the override keeps the "/storage/v1/b/.../o/" path and swaps only the
     * host.
     */
    public static String getGoogleUrl()
    {
        if (getServerHost() != null) return toServer(Url.RELEASE_GOOGLEURL);
        if (getChangeType() != null)
        {
            if (!isChangeUrl)
            {
                if (changeType == null)
                {
                    changeUrlType(getChangeType());
                }
            }
        }

        if (isChangeUrl)
        {
            switch (changeType)
            {
                case DEV:
                    return Url.DEV_GOOGLEURL;
                case STAGE:
                    return Url.STAGE_GOOGLEURL;
                case LIVE:
                    return Url.RELEASE_GOOGLEURL;
                case NONE:
                    return Url.DEV_GOOGLEURL;
            }
        }

        if (Utils.isReleaseBuild() || Utils.isDebugBuild())
        {
            return Url.RELEASE_GOOGLEURL;
        } else if (Utils.isStageBuild())
        {
            return Url.STAGE_GOOGLEURL;
        } else
        {
            return Url.DEV_GOOGLEURL;
        }
    }

    /**
     * Landing addresses end in "/posts/", so with an override the result is the server host
     * followed by "/posts/".
     */
    public static String getLandingUrl()
    {
        if (getServerHost() != null) return toServer(Url.RELEASE_LANDINGURL);
        if (getChangeType() != null)
        {
            if (!isChangeUrl)
            {
                if (changeType == null)
                {
                    changeUrlType(getChangeType());
                }
            }
        }

        if (isChangeUrl)
        {
            switch (changeType)
            {
                case DEV:
                    return Url.DEV_LANDINGURL;
                case STAGE:
                    return Url.STAGE_LANDINGURL;
                case LIVE:
                    return Url.RELEASE_LANDINGURL;
                case NONE:
                    return Url.DEV_LANDINGURL;
            }
        }

        if (Utils.isReleaseBuild() || Utils.isDebugBuild())
        {
            return Url.RELEASE_LANDINGURL;
        } else if (Utils.isStageBuild())
        {
            return Url.STAGE_LANDINGURL;
        } else
        {
            return Url.DEV_LANDINGURL;
        }
    }


    /**
     * A "host:port" saved under "serverHost" in the "UrlType" preferences points every host this
     * app names at one server (a local stand-in of the backend). Null when none is saved.
     */
    private static String getServerHost()
    {
        return ValdavoApp.getAppContext().getSharedPreferences("UrlType", Context.MODE_PRIVATE).getString("serverHost", null);
    }

    /**
     * Gives url with its host replaced by the saved server host, keeping the scheme (if any) and
     * the path. Without a saved server host url comes back unchanged.
     */
    public static String toServer(String url)
    {
        String server = getServerHost();
        // The regex matches an optional http or https scheme plus everything up to the first
        // slash. $1 puts the scheme back, and for a bare host like "api.appservice.example" the
        // group is unmatched, so the result is just the server text.
        return server == null ? url : url.replaceFirst("^(https?://)?[^/]+", "$1" + server);
    }

    private static String getChangeType()
    {
        SharedPreferences prefs = ValdavoApp.getAppContext().getSharedPreferences("UrlType", Context.MODE_PRIVATE);
        // setChangeType writes the same "chageType" key, so both must change together or saved
        // environments stop being found.
        return prefs.getString("chageType", null);
    }

    private static void setChangeType(String ChangeType)
    {
        SharedPreferences.Editor prefs = ValdavoApp.getAppContext().getSharedPreferences("UrlType", Context.MODE_PRIVATE).edit();
        prefs.putString("chageType", ChangeType).apply();
    }

}
