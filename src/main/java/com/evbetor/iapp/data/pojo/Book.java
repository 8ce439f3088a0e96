/*
 * Book record shared by the bookshelf, search, ranking and reading calls. The fields above the
 * marker comment map server JSON keys through Gson, while the transient fields below hold local
 * state that neither Gson nor Java serialization carries. clone makes a shallow copy, and toString
 * lists most fields for logging.
 */
package com.evbetor.iapp.data.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Book implements Serializable, Cloneable {

    @SerializedName("book_id")
    public int id;

    @SerializedName("book_name")
    public String name;

    @SerializedName("book_cover")
    public String cover;

    @SerializedName("book_status")
    public int status;

    @SerializedName("book_update")
    public String updateTime;

    @SerializedName("author_name")
    public String authorName;

    /**
     * The JSON key user_id fills authorId here.
     */
    @SerializedName("user_id")
    public int authorId;

    @SerializedName("class_name")
    public String category;

    @SerializedName("subclass_name")
    public String subcategory;

    @SerializedName("book_intro")
    public String intro;

    /**
     * vip is a String on Book but an int on Chapter.
     */
    @SerializedName("book_vip")
    public String vip;

    @SerializedName("book_price")
    public int price;

    @SerializedName("book_chapters")
    public int chapterCount;

    @SerializedName("book_words")
    public int wordsCount;

    @SerializedName("book_subscribe")
    public boolean subscribe;

    @SerializedName("book_last_read_time")
    public String lastReadTime;

    @SerializedName("read_num")
    public int readNum;

    @SerializedName("book_tags")
    public String tags;

    /**
     * download arrives as a String, not a boolean or a number.
     */
    @SerializedName("book_download")
    public String download;

    @SerializedName("last_chapter_id")
    public int lastChapterId;

    @SerializedName("last_chapter_title")
    public String lastChapterTitle;

    @SerializedName("vote_number")
    public int voteNumber;

    @SerializedName("book_label")
    public String label;

    @SerializedName("book_short_intro")
    public String shortIntro;

    // Below are transient extra fields
    public transient int dirty;
    /**
     * Being transient, these flags start at 0 or false on every Book that Gson deserializes or
     * Java deserialization restores, whatever the JSON holds.
     */
    public transient boolean deleted;
    public transient int newUpdate;
    public transient boolean favorite;
    public transient int lastReadChapter;
    public transient String lastReadChapterTitle;
    /**
     * lastReaderPosition is a long, while saveReadRecord takes the position as an int.
     */
    public transient long lastReaderPosition;
    public transient String chapterUpdateTime;

    public transient boolean autoSubscribe;

    /**
     * A shallow copy: every field, including the transient ones, is copied, and string references
     * are shared. Because Book implements Cloneable, the catch branch cannot run, so the method
     * does not return null.
     */
    @Override
    public Book clone() {
        Book obj = null;
        try {
            obj = (Book) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Includes the transient reader state but leaves out readNum, tags and the dirty, deleted and
     * newUpdate flags.
     */
    @Override
    public String toString() {
        return "Book{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", cover='" + cover + '\'' +
                ", status=" + status +
                ", updateTime='" + updateTime + '\'' +
                ", authorName='" + authorName + '\'' +
                ", authorId=" + authorId +
                ", category='" + category + '\'' +
                ", subcategory='" + subcategory + '\'' +
                ", intro='" + intro + '\'' +
                ", vip='" + vip + '\'' +
                ", price=" + price +
                ", chapterCount=" + chapterCount +
                ", wordsCount=" + wordsCount +
                ", favorite=" + favorite +
                ", subscribe=" + subscribe +
                ", lastReadTime='" + lastReadTime + '\'' +
                ", download='" + download + '\'' +
                ", lastChapterId=" + lastChapterId +
                ", lastChapterTitle='" + lastChapterTitle + '\'' +
                ", voteNumber=" + voteNumber +
                ", label='" + label + '\'' +
                ", shortIntro='" + shortIntro + '\'' +
                ", lastReadChapter=" + lastReadChapter +
                ", lastReadChapterTitle='" + lastReadChapterTitle + '\'' +
                ", lastReaderPosition=" + lastReaderPosition +
                ", chapterUpdateTime='" + chapterUpdateTime + '\'' +
                ", autoSubscribe=" + autoSubscribe +
                '}';
    }
}
