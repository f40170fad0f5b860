/*
 * Wraps a raw event map for one notice and reads its type and a title chosen by the current
 * locale. It also keeps a no-show flag that holds only for the day on which it was set.
 */
package com.elmevik.anibearar.models;

import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.TimeHelper;
import com.franmontiel.localechanger.LocaleChanger;

import java.util.HashMap;

public class NoticeInfo {
    private HashMap eventInfo = null;
    private String key = "";
    private boolean isNoShow = false;
    private String day = null;

    public NoticeInfo(String key, HashMap eventInfo) {
        this.key = key;
        this.eventInfo = eventInfo;
    }

    public void setNoShow(boolean tf) {
        this.isNoShow = tf;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getTitle() {
        return (String) this.eventInfo.get(LocaleHelper.toServerConvertLanguageCodeToLanguageString(LocaleChanger.getLocale()) + "Title");
    }

    public String getType() {
        return (String) this.eventInfo.get("type");
    }

    /**
     * When the stored day is not today, the flag and the day are cleared, so a no-show lapses on
     * the next day. After that reset the && stops before day.equals is reached.
     */
    public boolean isNoShow() {
        if(TimeHelper.getDay().equals(day) == false) {
            isNoShow = false;
            day = null;
        }

        return isNoShow && day.equals(TimeHelper.getDay());
    }

    public String getKey() {
        return this.key;
    }
}
