/*
 * Holds a fixed list of notification type strings, each written as scope.feature.event. The
 * church, campus and group scopes each get one entry for every pair of feature and event, across
 * the lesson, prayer, serve and discussion features. That gives 54 entries, followed by one extra
 * entry with scope none for a sent quicknote.
 */
package org.mivaro.utils;

public class NotificationFilter {
    /**
     * Entries are grouped by feature and event, with the three scopes always in church, campus,
     * group order. The array is a public non-final static field, so every caller shares this one
     * array and its elements.
     */
    public static String [] NOTIFICATION_TYPES = {
        "church.lesson.post",
        "campus.lesson.post",
        "group.lesson.post",
        "church.lesson.comment",
        "campus.lesson.comment",
        "group.lesson.comment",
        "church.lesson.commentAfter",
        "campus.lesson.commentAfter",
        "group.lesson.commentAfter",
        "church.prayer.request",
        "campus.prayer.request",
        "group.prayer.request",
        "church.prayer.praise",
        "campus.prayer.praise",
        "group.prayer.praise",
        "church.prayer.prayed",
        "campus.prayer.prayed",
        "group.prayer.prayed",
        "church.prayer.comment",
        "campus.prayer.comment",
        "group.prayer.comment",
        "church.prayer.commentAfter",
        "campus.prayer.commentAfter",
        "group.prayer.commentAfter",
        "church.serve.volunteer",
        "campus.serve.volunteer",
        "group.serve.volunteer",
        "church.serve.share",
        "campus.serve.share",
        "group.serve.share",
        "church.serve.invite",
        "campus.serve.invite",
        "group.serve.invite",
        "church.serve.signup",
        "campus.serve.signup",
        "group.serve.signup",
        "church.serve.withdraw",
        "campus.serve.withdraw",
        "group.serve.withdraw",
        "church.serve.comment",
        "campus.serve.comment",
        "group.serve.comment",
        "church.serve.commentAfter",
        "campus.serve.commentAfter",
        "group.serve.commentAfter",
        "church.discussion.post",
        "campus.discussion.post",
        "group.discussion.post",
        "church.discussion.comment",
        "campus.discussion.comment",
        "group.discussion.comment",
        "church.discussion.commentAfter",
        "campus.discussion.commentAfter",
        "group.discussion.commentAfter",
        "none.quicknote.sent"
    };
}
