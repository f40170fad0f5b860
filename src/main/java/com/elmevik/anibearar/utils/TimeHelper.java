/*
 * Turns UTC timestamps from the server into display strings and produces current-time strings,
 * plus small helpers for counts, the day of month and token expiry. convertToTimeString parses
 * with stringToCalendar and measures the gap to now in milliseconds. Under a day it picks a
 * relative plural string; beyond that it shows a month.day or year.month.day date, chosen by
 * isThisYear. Every parse method sets the UTC zone, because the 'Z' in the patterns is a quoted
 * literal, not a zone marker; display formatting uses the device's default zone. Each method that
 * parses or formats builds its own SimpleDateFormat.
 */
package com.elmevik.anibearar.utils;

import android.content.Context;

import com.elmevik.anibearar.R;
import com.franmontiel.localechanger.LocaleChanger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * timeline 및 post container에서 시간을 표시하는 방식을 헬퍼 클래스
 * case 1 - "현재와 글이 작성된 시간의 차이"
 * 1분이 안될 인경우 1분 전
 * 60분이 안 될 경우 n분전
 * 오늘내일 일 경우 시간 전
 * 금년 일 경우인 경우 월.일
 * 작년이상인 경우 년.월.일
 *
 */
public class TimeHelper {
    /**
     * Matches second-precision UTC strings ending in a literal Z; GOOGLE_TIME_FORMAT adds a
     * three-digit millisecond part.
     */
    private static final String SERVER_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final String GOOGLE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static final String PRESENT_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String UTC_TIME_ZONE = "UTC";
    private static final String THIS_YEAR_FORMAT = "MM.dd";
    private static final String THE_OTHER_FORMAT = "yy.MM.dd";
    private static final String DAY_FORMAT = "dd";

    /**
     * Spans in milliseconds, compared against the difference computed in convertToTimeString.
     */
    private static final long MINUTE = 60 * 1000;
    private static final long HOUR = 60 * 60 * 1000;
    private static final long DAY = 24 * HOUR;
    private static final long WEEK = DAY * 7;

    /**
     * 시간 차이가 음수인 경우 별도 문구
     * 1분이 안될 인경우 1분 전
     * 60분이 안 될 경우 n분전
     * 24시간이 안 될 경우 시간 전
     * 금년 일 경우 월.일
     * 그 외 년.월.일
     * 파싱에 실패하면 전달 받은 문자열을 그대로 반환
     */
    public static String convertToTimeString(Context context, String timeString) {
        try {
            //현재 시간
            Date presentTime = new Date();
            //전달 받은 시간
            Calendar calendarServer = stringToCalendar(timeString);
            Date targetDate = calendarServer.getTime();
            //두 시간차 계산
            long diff = presentTime.getTime() - targetDate.getTime();
            // Worked cases: a diff of 30000 is under MINUTE and reads as one minute, and 150000
            // divided by MINUTE gives 2 minutes. A diff of 18000000 divided by HOUR gives 5 hours.
            // A target ahead of the device clock gives a negative diff and the
            // home_timeline_traveler string.
            if (diff < 0) {
                return convertDiffMinusToString(context);
            } else if (diff < MINUTE) {
                return convertOneMinuteToString(context);
            } else if (diff < HOUR) {
                return convertMinutesToString(context, diff);
            } else if (diff < DAY) {
                return convertHoursToString(context, diff);
            } else {
                //server 시간을 local 지역 시간으로 변환
                SimpleDateFormat formatServer = new SimpleDateFormat(SERVER_TIME_FORMAT);
                formatServer.setTimeZone(TimeZone.getDefault());
                String convertStringTime = formatServer.format(calendarServer.getTime());
                boolean isThisYear = isThisYear(convertStringTime);
                SimpleDateFormat format;
                if (isThisYear) {
                    format = new SimpleDateFormat(THIS_YEAR_FORMAT);
                    format.setTimeZone(TimeZone.getDefault());
                } else {
                    format = new SimpleDateFormat(THE_OTHER_FORMAT);
                    format.setTimeZone(TimeZone.getDefault());
                }
                // Only the local calendar date is shown here; hours and minutes are dropped.
                return format.format(calendarServer.getTime());
            }
        } catch (ParseException e) {
            // Any string not matching SERVER_TIME_FORMAT, including one with a millisecond part,
            // comes back unchanged.
            return timeString;
        }
    }

    /**
     * Integer division truncates, so 50 hours gives 2 days. The count is cast to int to pick the
     * plural form and passed again as the format argument.
     */
    private static String convertDaysToString(Context context, long diff) {
        long d = diff / DAY;
        return context.getResources().getQuantityString(R.plurals.home_timeline_before_day, (int) d, d);
    }

    private static String convertHoursToString(Context context, long diff) {
        long d = diff / HOUR;
        return context.getResources().getQuantityString(R.plurals.home_timeline_before_hour, (int) d, d);
    }

    private static String convertMinutesToString(Context context, long diff) {
        long d = diff / MINUTE;
        return context.getResources().getQuantityString(R.plurals.home_timeline_before_minute, (int) d, d);
    }

    /**
     * Anything under a minute, zero included, reads as one minute.
     */
    private static String convertOneMinuteToString(Context context) {
        return context.getResources().getQuantityString(R.plurals.home_timeline_before_minute, 1, 1);
    }

    private static String convertDiffMinusToString(Context context) {
        return context.getString(R.string.home_timeline_traveler);
    }



    /**
     * serverCreatedAt = 2018-02-08T06:29:12Z
     * 해당 시간은 Z(zulu) 이므로 UTC 시간임
     * 따라서 이 UTC 시간을 기반으로 한 Calendar를 만들고 이 Calendar를 기반으로 데이터 표시해야한다.
     */
    public static Calendar stringToCalendar(String serverCreatedAt) throws ParseException {
        // Setting UTC before parsing makes the literal Z act as a real UTC marker. The returned
        // Calendar is also in UTC, so its fields read as UTC values, while getTime is the absolute
        // instant.
        SimpleDateFormat sdf = new SimpleDateFormat(SERVER_TIME_FORMAT, LocaleChanger.getLocale());
        sdf.setTimeZone(TimeZone.getTimeZone(UTC_TIME_ZONE));
        Date date = sdf.parse(serverCreatedAt);
        Calendar calendar = Calendar.getInstance(sdf.getTimeZone());
        calendar.setTime(date);
        return calendar;
    }

    /**
     * google의 시간으로 변환해서 보내줌
     */

    public static Calendar googleStringToCalendar(String serverCreatedAt) throws ParseException {
        // Unlike stringToCalendar, this requires the millisecond part, so a second-only string
        // throws ParseException.
        SimpleDateFormat sdf = new SimpleDateFormat(GOOGLE_TIME_FORMAT, LocaleChanger.getLocale());
        sdf.setTimeZone(TimeZone.getTimeZone(UTC_TIME_ZONE));
        Date date = sdf.parse(serverCreatedAt);
        Calendar calendar = Calendar.getInstance(sdf.getTimeZone());
        calendar.setTime(date);
        return calendar;
    }
    /**
     * 현재의 시간을 UTC
     * @return 현재시간
     */
    public static String getCurrentTimeInUTC() {
        // Output is in SERVER_TIME_FORMAT, so stringToCalendar can parse it back.
        SimpleDateFormat sdf = new SimpleDateFormat(SERVER_TIME_FORMAT, LocaleChanger.getLocale());
        sdf.setTimeZone(TimeZone.getTimeZone(UTC_TIME_ZONE));
        return sdf.format(new Date());
    }

    /**
     * google 의 시간으로 변환해서 보내줌
     */
    public static String getCurrentTimeInUTCGoogle() {
        SimpleDateFormat sdf = new SimpleDateFormat(GOOGLE_TIME_FORMAT, LocaleChanger.getLocale());
        sdf.setTimeZone(TimeZone.getTimeZone(UTC_TIME_ZONE));
        return sdf.format(new Date());
    }

    public static Calendar serverStringToCalendar(String serverCreatedAt) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(SERVER_TIME_FORMAT, LocaleChanger.getLocale());
        sdf.setTimeZone(TimeZone.getTimeZone(UTC_TIME_ZONE));
        Date date = sdf.parse(serverCreatedAt);
        Calendar calendar = Calendar.getInstance(sdf.getTimeZone());
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Always shows yy.MM.dd in the device zone, whatever the year; on parse failure the input is
     * returned as is.
     */
    public static String convertToWebTimeString(String sourceTime) {
        String convertStringTime = sourceTime;
        try {
            Calendar calendar = TimeHelper.stringToCalendar(sourceTime);
            SimpleDateFormat format = new SimpleDateFormat(THE_OTHER_FORMAT);
            format.setTimeZone(TimeZone.getDefault());
            convertStringTime = format.format(calendar.getTime());
        } catch (ParseException e) {
            return convertStringTime;
        }
        return convertStringTime;
    }

    /**
     * Returns the first ten characters, the yyyy-MM-dd part of SERVER_TIME_FORMAT. Input shorter
     * than ten characters throws StringIndexOutOfBoundsException.
     */
    public static String getDateExcludedTime(String sourceTime) {
        return sourceTime.substring(0, 10);
    }

    /**
     * The input must start with a four-digit year, because its first four characters are compared
     * as text with the current year from the default-zone Calendar.
     */
    public static boolean isThisYear(String time) {
        String thisYear = time.substring(0, 4);
        String today = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        return thisYear.equals(today);
    }

    public static String withSuffix(long count) {
        if (count < 1000) return "" + count;
        // exp is the power of 1000 at or below count. For 1500 the log ratio is about 1.06, so exp
        // is 1, 1500/1000 gives 1.5 and the letter is k, giving "1.5 k" with a space. The decimal
        // separator follows the default locale, and below 1000, negatives included, plain digits
        // are returned.
        int exp = (int) (Math.log(count) / Math.log(1000));
        return String.format("%.1f %c",
                count / Math.pow(1000, exp),
                "kMGTPE".charAt(exp - 1));
    }

    /**
     * Two-digit day of month in the device's zone.
     */
    public static String getDay() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat(DAY_FORMAT, LocaleChanger.getLocale());
        format.setTimeZone(TimeZone.getDefault());
        return format.format(date);
    }

    /**
     * 만료 시간(초)에서 현재 시간(초)을 뺀 값이 0 이하이면 만료된 토큰으로 판단한다.
     * @param expireTime 만료 시간 (초)
     * @return 만료 여부
     */
    public static boolean isExpireToken(long expireTime) {
        // expireTime is in seconds and the clock in milliseconds, so the clock is divided by 1000
        // first. An expireTime equal to the current second already counts as expired.
        long now = expireTime - System.currentTimeMillis() / 1000;
        return now <= 0;
    }
}
