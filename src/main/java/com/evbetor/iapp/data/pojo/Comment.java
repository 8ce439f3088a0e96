/*
 * Gson model of a reader comment: the author's nick, id, avatar, VIP level and coin total; the
 * text, time and target; top and good markers as strings; a vote count; and nested replies of the
 * same type.
 */
package com.evbetor.iapp.data.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Comment {

    @SerializedName("chapter")
    public Chapter chapter;

    @SerializedName("is_vip")
    public int isVip;

    @SerializedName("vote_num")
    public int voteCount;

    /**
     * reply nests further Comment objects, so a thread forms a tree; a missing key leaves the list
     * null.
     */
    @SerializedName("reply")
    public List<Comment> reply;

    @SerializedName("user_vip_level")
    public String userVipLevel;

    @SerializedName("comment_content")
    public String content;

    @SerializedName("user_nick")
    public String userNick;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("comment_id")
    public String id;

    @SerializedName("user_coin_total")
    public int userCoinTotal;

    @SerializedName("user_avatar")
    public String avatar;

    @SerializedName("comment_time")
    public String time;

    @SerializedName("comment_target")
    public String target;

    @SerializedName("comment_top")
    public String isTop;

    @SerializedName("comment_good")
    public String isGood;

    @SerializedName("is_author")
    public int isAuthor;

    public boolean liked;

}
