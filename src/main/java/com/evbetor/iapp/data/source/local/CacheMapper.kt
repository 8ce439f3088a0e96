/*
 * Reads the key, value and expire columns of the cursor's current row, each found by name, into a
 * Cache; the caller must have positioned the cursor on a row.
 */
package com.evbetor.iapp.data.source.local

import android.database.Cursor
import com.evbetor.iapp.data.pojo.Cache

class CacheMapper {

    companion object {
        @JvmStatic
        fun mapCursor(cursor: Cursor): Cache {
            val key = cursor.getString(cursor.getColumnIndex("key"))
            val value = cursor.getString(cursor.getColumnIndex("value"))
            val expire = cursor.getLong(cursor.getColumnIndex("expire"))
            return Cache(key, value, expire)
        }
    }
}
