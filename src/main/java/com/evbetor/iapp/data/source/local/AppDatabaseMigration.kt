/*
 * Builds and upgrades the app's local SQLite schema at version 10 through the support-library
 * open-helper callback. onCreate issues the full set of CREATE TABLE statements plus one seed row.
 * onUpgrade walks every version from the old one up to the one before the new one and runs that
 * version's step. Each step reruns onCreate through a wrapper that rewrites its SQL, so an upgrade
 * ends with every table of a fresh install present.
 */
package com.evbetor.iapp.data.source.local

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.db.SupportSQLiteOpenHelper

/**
 * The 10 passed to the base callback is the schema version; raising it without adding a matching
 * branch in applyMigrationStep makes the new step a no-op.
 */
class AppDatabaseMigration : SupportSQLiteOpenHelper.Callback(10) {

    /**
     * Maps one old version to its step; any version outside 1 to 9 matches no branch and changes
     * nothing.
     */
    private fun applyMigrationStep(db: SupportSQLiteDatabase, version: Int) {
        when (version) {
            1 -> migrate1(db)
            2 -> migrate2(db)
            3 -> migrate3(db)
            4 -> migrate4(db)
            5 -> migrate5(db)
            6 -> migrate6(db)
            7 -> migrate7(db)
            8 -> migrate8(db)
            9 -> migrate9(db)
        }
    }

    /**
     * Runs the steps from start up to but not including end, in ascending order; for example,
     * upgrading from 7 to 10 runs steps 7, 8 and 9, and upgrading from 9 to 10 runs only step 9.
     */
    override fun onUpgrade(db: SupportSQLiteDatabase, start: Int, end: Int) {
        (start until end).forEach { applyMigrationStep(db, it) }
    }


    override fun onCreate(db: SupportSQLiteDatabase) {
        db.execSQL("CREATE TABLE BookStore(id INTEGER PRIMARY KEY,name TEXT,updateTime TEXT,lastReadTime TEXT,lastReadChapter INTEGER DEFAULT 0,lastReadPosition INTEGER DEFAULT 0,chapterUpdateTime TEXT,chapterCount INTEGER,book_price INTEGER,authorName TEXT,lastReadTitle TEXT,authorId INTEGER,cover TEXT,description TEXT default '',category TEXT default '',subcategory TEXT,deleted INTEGER DEFAULT 0,subscribe INTEGER,lastChapterId INTEGER,lastChapterTitle TEXT,favorite INTEGER, vote_number INTEGER default 0, status INTEGER default 1, auto_subscribe INTEGER, words_count INTEGER, new_update INTEGER default 0, dirty INTEGER default 0, tags TEXT)")

        db.execSQL("CREATE TABLE AuthorizationStore(id INTEGER PRIMARY KEY AUTOINCREMENT, token TEXT,refreshToken TEXT)")

        db.execSQL("CREATE TABLE UserStore(id INTEGER PRIMARY KEY AUTOINCREMENT,nick TEXT,mobile TEXT,mobile_verify INTEGER,level INTEGER,coin INTEGER,premium INTEGER,vip_level INTEGER,avatar TEXT,sign_time TEXT,vip_expired_time TEXT,sign_in INTEGER,ticket INTEGER,point INTEGER,complete_info INTEGER,lastLoginTime TEXT)")

        db.execSQL("CREATE TABLE CommentLikeStore(id INTEGER PRIMARY KEY AUTOINCREMENT, like INTEGER DEFAULT 0)")

        // keyword is UNIQUE, so the table holds at most one row per search term.
        db.execSQL("CREATE TABLE SearchHistoryStore(_id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT UNIQUE)")

        // The composite key allows one row per pair of event id and user id.
        db.execSQL("CREATE TABLE ActivityEventStore(event_id TEXT, user_id INTEGER, expired_time TEXT, take_part INTEGER DEFAULT 0 , hint_time TEXT,hint INTEGER DEFAULT 0, PRIMARY KEY(event_id,user_id))")

        db.execSQL("CREATE TABLE ReadHistoryStore (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER, chapter_id INTEGER, chapter_title TEXT NOT NULL, position INTEGER, read_time INTEGER NOT NULL, sync_time INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE reading_statistics (_id INTEGER PRIMARY KEY AUTOINCREMENT,date INTEGER NOT NULL,start_time INTEGER DEFAULT 0,end_time INTEGER DEFAULT 0,duration INTEGER DEFAULT 0,report INTEGER DEFAULT 0)")
        db.execSQL("CREATE TABLE user_statistics (_id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER NOT NULL UNIQUE,latest_use_app INTEGER DEFAULT 0,daily_duration INTEGER DEFAULT 0,accumulated_duration INTEGER DEFAULT 0 )")
        // Seeds a row with uid -1; because uid is UNIQUE, the INSERT OR IGNORE form used during
        // upgrades leaves an existing -1 row in place instead of failing.
        db.execSQL("INSERT INTO user_statistics (uid) VALUES (-1)")

        db.execSQL("CREATE TABLE cache (key TEXT not null PRIMARY KEY ,value text default '',expire long default 0)")
    }


}

// The schemas of the versions before 10 are not known here, so every step creates whatever of
// onCreate's tables is still missing; rows that exist are kept.
private fun migrate1(db: SupportSQLiteDatabase) = createMissingTables(db)
private fun migrate2(db: SupportSQLiteDatabase) = createMissingTables(db)
private fun migrate3(db: SupportSQLiteDatabase) = createMissingTables(db)
private fun migrate4(db: SupportSQLiteDatabase) = createMissingTables(db)
private fun migrate5(db: SupportSQLiteDatabase) = createMissingTables(db)
private fun migrate6(db: SupportSQLiteDatabase) = createMissingTables(db)
private fun migrate7(db: SupportSQLiteDatabase) = createMissingTables(db)
private fun migrate8(db: SupportSQLiteDatabase) = createMissingTables(db)
private fun migrate9(db: SupportSQLiteDatabase) = createMissingTables(db)

/**
 * Runs onCreate's statements with IF NOT EXISTS and INSERT OR IGNORE.
 */
private fun createMissingTables(db: SupportSQLiteDatabase) {
    // A throwaway instance is used only for its onCreate. The object delegates every
    // SupportSQLiteDatabase call to db and overrides only execSQL, so each statement is rewritten
    // before it runs. A table that already exists is skipped as a whole and keeps its current
    // columns.
    AppDatabaseMigration().onCreate(object : SupportSQLiteDatabase by db {
        // Both rewrites match the exact upper-case text with its trailing space, which every
        // statement in onCreate uses; a statement written in another case or spacing would run
        // without being rewritten.
        override fun execSQL(sql: String) = db.execSQL(sql
                .replace("CREATE TABLE ", "CREATE TABLE IF NOT EXISTS ")
                .replace("INSERT INTO ", "INSERT OR IGNORE INTO "))
    })
}
