/*
 * Gson model of one chapter: its text, note, type, word count, VIP flag, publish time and code.
 * Each mapped field carries @Expose, so Gson set to handle exposed fields only still reads and
 * writes them.
 */
package com.evbetor.iapp.data.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Chapter {

    @Expose
    @SerializedName("book_id")
    public int bookId;

    @Expose
    @SerializedName("chapter_id")
    public int chapterId;

    @Expose
    @SerializedName("chapter_title")
    public String title;

    @Expose
    @SerializedName("content")
    public String content;

    @Expose
    @SerializedName("chapter_note")
    public String note;

    @Expose
    @SerializedName("chapter_type")
    public int type;

    @Expose
    @SerializedName("chapter_words")
    public int wordCount;

    /**
     * vip is an int here but a String on Book.
     */
    @Expose
    @SerializedName("chapter_vip")
    public int vip;

    @Expose
    @SerializedName("chapter_pubtime")
    public String pubtime;

    @Expose
    @SerializedName("chapter_code")
    public int code;

    /**
     * subscribe is transient and not exposed, so it is local state that is not filled from JSON.
     */
    public transient boolean subscribe;

    /**
     * Prints the whole content field, so logging a chapter outputs its full text.
     */
    @Override
    public String toString() {
        return "Chapter{" +
                "bookId=" + bookId +
                ", chapterId=" + chapterId +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", note='" + note + '\'' +
                ", type=" + type +
                ", wordCount=" + wordCount +
                ", vip=" + vip +
                ", pubtime='" + pubtime + '\'' +
                ", code=" + code +
                ", subscribe=" + subscribe +
                '}';
    }
}
