/*
 * Supplies the bookshelf screen's two tabbed pages: position 0 gets a ShelfFragment and every
 * other position a ReadLogFragment, with the count and titles taken from the titles list.
 */
package com.evbetor.iapp.ui.bookshelf

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.evbetor.iapp.ui.bookshelf.readlog.ReadLogFragment
import com.evbetor.iapp.ui.bookshelf.shelf.ShelfFragment

class BookshelfPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    /**
     * Index 0 returns ShelfFragment in getItem(), and any other index returns ReadLogFragment, so this
     * order must match.
     */
    private val titles = arrayListOf("我的书架", "最近阅读")

    override fun getItem(position: Int): Fragment {
        if (position == 0) {
            return ShelfFragment.newInstance()
        }
        return ReadLogFragment.newInstance()
    }

    override fun getCount(): Int {
        return titles.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        // An index outside 0..1 throws from the list lookup rather than returning a default title.
        return titles[position]
    }

}
