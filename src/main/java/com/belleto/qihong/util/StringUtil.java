/*
 * Collects string helpers for date formatting and parsing, null-to-empty replacement, filtering
 * space-separated tags, and turning @mentions and #topics# in post content into HTML anchors. The
 * tag helpers can be chained: getExistTag keeps the tags found in a text, and getListBySymbol
 * narrows any list by a leading symbol. The methods share no state.
 */
package com.belleto.qihong.util;

import android.text.TextUtils;

import com.belleto.qihong.pojo.Topic;
import com.belleto.qihong.pojo.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StringUtil {
    // 公用Format格式字符串
    public static final String COMMON_DATE_FORMAT_PRE = "yyyy-MM-dd";
    public static final String COMMON_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String COMMON_DATE_FORMAT_SPECIAL = "yyyy-MM-dd HH:mm";

    /**
     * 日期转字符串
     */
    public static String date2String(Date date, String formatString) {
        // A new SimpleDateFormat is made on each call because instances hold mutable parse state
        // and cannot be shared across threads.
        SimpleDateFormat sdf = new SimpleDateFormat(formatString);
        return sdf.format(date);
    }

    /**
     * 字符串转日期
     */
    public static Date string2Date(String date, String formatString) {
        // The ParseException is only printed, so text that does not match the pattern returns null
        // and callers must check for it.
        SimpleDateFormat sdf = new SimpleDateFormat(formatString);
        Date d=null;
        try {
            d = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }
    /**
     * 空字符串检查
     */
    public static String null2EmptyString(String source) {
        return source == null ? "" : source;
    }

    /**
     * Null content yields "". Otherwise every occurrence is replaced: target "a", replacement "b"
     * and content "aXa" give "bXb". When target is absent the same content object comes back.
     */
    public static String replaceString(String target, String replaceString,
                                       String content) {
        if (content == null)
            return null2EmptyString(content);
        int contain = content.indexOf(target);
        if (contain >= 0)
            return content.replace(target, replaceString);
        else
            return content;
    }
    /**
     * 返回content中在text里也存在的标签
     */
    public static List<String> getExistTag(String content, String text) {
        // Returns null, not an empty list, when either input is null or empty.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(text)) {
            return null;
        }
        // The split uses a single space, so "#a  #b" yields an empty tag between the two spaces,
        // and text.contains("") keeps that empty tag.
        String[] oldTags = content.split(" ");
        List<String> oldList = arrayToList(oldTags);
        // 需要移除的标签
        List<String> removeLabels = new ArrayList<String>();
        if (content != null) {
            for (int i = 0; i < oldList.size(); i++) {
               String oldTagStr = oldList.get(i);
                // This is a substring match: tag "ab" is kept when text is "xabx".
                if (!text.contains(oldTagStr)){
                    removeLabels.add(oldTagStr);
                }

            }
            // removeAll drops every equal copy. For content "#a #b" and text "see #a", "#b" is
            // removed and the result is ["#a"].
            oldList.removeAll(removeLabels);
        }
        return oldList;
    }
    /**
     * 筛选以指定符号开头的标签
     */
    public static List<String> getListBySymbol(List<String> oldList,String str){
        // A null list gives an empty list, and input order is kept.
        List<String> newTags = new ArrayList<String>();
        if (oldList != null) {

            for (int i = 0; i < oldList.size(); i++) {
                String oldTagStr = oldList.get(i);
                if (oldTagStr.startsWith(str)){
                    newTags.add(oldTagStr);
                }

            }
        }
        return newTags;
    }
    /**
     * 将字符串数组转换为list
     */
    private static List<String> arrayToList(String [] str){
        List<String> newTags = new ArrayList<String>();
        if (str != null) {

            for (int i = 0; i < str.length; i++) {
                newTags.add(str[i]);
            }
        }
        return newTags;
    }
    /**
     * 将内容中的@昵称和#话题#转换为链接
     */
    public static String getCircleContent(String circleContent,ArrayList<User> noticeUsers,ArrayList<Topic> topics){
        // Any null or empty input returns "" instead of the content.
        if (TextUtils.isEmpty(circleContent)
                || noticeUsers == null
                || topics == null){
            return "";
        }
        for (int i = 0; i < noticeUsers.size(); i++) {
            User user = noticeUsers.get(i);
            //判断内容中是否包含这个群成员名字
            if (!TextUtils.isEmpty(user.nickname) && circleContent.contains(user.nickname)) {
                StringBuffer nameString = new StringBuffer();
                nameString.append("<a style='text-decoration:none; color:#5CACEE' href=http://www.baidu.com/?@"
                        + user.userID + ">@" + TextUtils.htmlEncode(user.nickname) + "</a>");
                nameString.append("   ");
                // The contains check uses the bare nickname, but only "@" + nickname is replaced.
                // For example "hi @Tom" with user ID 7 becomes an anchor whose href ends in "?@7",
                // showing "@Tom", followed by three spaces.
                circleContent = circleContent.replace("@" + user.nickname, nameString);
            }
        }
        for (int i = 0; i < topics.size(); i++) {
            Topic topic = topics.get(i);
            //判断内容中是否包含这个话题
            if (!TextUtils.isEmpty(topic.name) && circleContent.contains(topic.name)) {
                StringBuffer tagString = new StringBuffer();
                tagString.append("<a style='text-decoration:none; color:#5CACEE' href=http://www.baidu.com/?*" + topic.id
                        + ">#" + TextUtils.htmlEncode(topic.name) + "#</a>");
                tagString.append("   ");

                // Topics are matched only with # on both sides, so "#food#" with id 3 becomes an
                // anchor ending in "?*3". This loop runs over text that already holds the user
                // anchors.
                circleContent = circleContent.replace("#" + topic.name + "#", tagString);
            }

        }
        return circleContent;
    }

}
