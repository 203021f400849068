/*
 * Formats times for display: getFriendChatTime turns a server timestamp in seconds into a
 * chat-style label in Chinese. It picks a relative phrase, a weekday, a month-day or a full date
 * by comparing calendar fields of the timestamp with the current time. It relies on
 * serverToClientTime to scale seconds to milliseconds and on the SimpleDateFormat helpers for the
 * text. secondsToHMS separately renders a duration as mm:ss or hh:mm:ss, and one shared instance
 * is handed out by getInstance.
 */
package com.fenlavo.majiabao.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MTimeUtils {

    /**
     * Created by the first getInstance call and returned on every later one.
     */
    private static MTimeUtils m ;

    /**
     * Indexed by DAY_OF_WEEK minus one, so Calendar's Sunday value 1 maps to index 0.
     */
    String[] daynames = {"周日","周一","周二","周三","周四","周五","周六"};

    private MTimeUtils() {
    }

    public static MTimeUtils getInstance() {
        if (m == null) {
            m = new MTimeUtils();
        }
        return m;
    }

    /**
     * Checks run from coarse to fine: a different year gives yyyy-MM-dd HH:mm, a different month
     * gives MM-dd HH:mm, and only within the same month does the day difference pick a relative
     * label.
     */
    public String getFriendChatTime(long newDateTime) {
        // The argument is in seconds; it becomes milliseconds before any Calendar use.
        long mdate = Long.parseLong(serverToClientTime(newDateTime + ""));
        String result = "";
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(mdate);
        getyeartime(mdate, "yyyy-MM-dd HH:mm");
        if (c.get(Calendar.YEAR)==c1.get(Calendar.YEAR)) {
            if (c.get(Calendar.MONTH)==c1.get(Calendar.MONTH)) {
                // Plain day-of-month subtraction, which works only because the month already
                // matches; a later day in the same month gives a negative value and falls to
                // default.
                int date = c.get(Calendar.DATE) - c1.get(Calendar.DATE);
                switch (date) {
                    case 0:
                        result = gethourandmin(mdate);
                        // Same hour: 14:30 now against 14:05 gives "25分钟前", and an equal minute
                        // gives "刚刚"; in a different hour the HH:mm already set stays.
                        int hour = c.get(Calendar.HOUR_OF_DAY)-c1.get(Calendar.HOUR_OF_DAY);
                        if (hour==0) {
                            int mim = c.get(Calendar.MINUTE)-c1.get(Calendar.MINUTE);
                            result=(mim)+"分钟前";
                            if (mim ==0) {
                                result ="刚刚";
                            }
                        }
                        break;
                    case 1:
                        result =  "昨天 "+gethourandmin(mdate);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        // For two to six days back, a weekday name is used only when both times
                        // fall in the same WEEK_OF_MONTH, and a Sunday timestamp still gets MM-dd
                        // HH:mm.
                        int week = c1.get(Calendar.WEEK_OF_MONTH) - c.get(Calendar.WEEK_OF_MONTH);

                        if (week==0) {
                            int week_index = c1.get(Calendar.DAY_OF_WEEK)-1;
                            if (week_index==0) {
                                result = gettime(mdate, "MM-dd HH:mm");
                            }else{
                                result = daynames[week_index] + gethourandmin(mdate);
                            }
                        }else{
                            result =  gettime(mdate, "MM-dd HH:mm");
                        }
                        break;
                    default:
                        result =  gettime(mdate, "MM-dd HH:mm");
                        break;
                }
            }else{
                result =  gettime(mdate, "MM-dd HH:mm");
            }
        }else{
            result =  getyeartime(mdate, "yyyy-MM-dd HH:mm");
        }
        return result;
    }


    public String gethourandmin(long time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(new Date(time));
    }

    /**
     * Each call builds a fresh SimpleDateFormat in the default locale and time zone, so type may
     * be any pattern that class accepts.
     */
    public  String gettime(long time, String type) {
        SimpleDateFormat format = new SimpleDateFormat(type);
        return format.format(new Date(time));
    }

    public String getyeartime(long time, String type) {
        SimpleDateFormat format = new SimpleDateFormat(type);
        return format.format(new Date(time));
    }

    /**
     * 服务器时间转换为时间戳（毫秒）
     * 服务器返回的精度是秒
     */
    private String serverToClientTime(String serverTime) {
        if (serverTime == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        try {
            // Appending "000" multiplies the seconds by 1000 as text, so "5" becomes 5000 ms; text
            // that is not a number is returned unchanged.
            calendar.setTime(new Date(Long.parseLong(serverTime + "000")));
        } catch (NumberFormatException e) {
            return serverTime;
        }
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        return calendar.getTime().getTime() + "";
    }



    /**
     * 秒转时分秒
     */
    public String secondsToHMS(int second){
        // Output by range: 7 gives "00:07", 75 gives "01:15" and 3725 gives "01:02:05"; every
        // field below 10 gets a leading zero.
        if (second < 10) {
            return "00:0" + second;
        } else if (second < 60) {
            return "00:" + second;
        } else if (second < 60 * 60) {
            int m = second / 60;
            int s = second - m * 60;
            if (m < 10) {
                if (s < 10) {
                    return "0" + m + ":0" + s;
                }else {
                    return "0" + m + ":" + s;
                }
            }else {
                if (s < 10) {
                    return m + ":0" + s;
                }else {
                    return m + ":" + s;
                }
            }
        }else {
            // Hours are not capped, so 360000 seconds yields "100:00:00".
            int h = second/(60*60);
            int surplus = second - h*60*60;
            int m = surplus/60;
            int s = surplus - m*60;
            if (h < 10) {
                if (m < 10) {
                    if (s<10) {
                        return "0" + h + ":0" + m + ":0" + s;
                    }else {
                        return "0" + h + ":0" + m + ":" + s;
                    }
                }else {
                    if (s<10) {
                        return "0" + h + ":" + m + ":0" + s;
                    }else {
                        return "0" + h + ":" + m + ":" + s;
                    }
                }
            }else {
                if (m < 10) {
                    if (s<10) {
                        return h + ":0" + m + ":0" + s;
                    }else {
                        return h + ":0" + m + ":" + s;
                    }
                }else {
                    if (s<10) {
                        return h + ":" + m + ":0" + s;
                    }else {
                        return h + ":" + m + ":" + s;
                    }
                }
            }
        }
    }







}
