package com.evbetor.iapp.ui.bookshelf

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.r

import com.evbetor.iapp.ui.bookshelf.readlog.ReadLogFragment
import com.evbetor.iapp.ui.bookshelf.shelf.ShelfFragment

class BookshelfPagerAdapter(fm: FragmentManager) : r(fm) {

    /**
     * Index 0 returns ShelfFragment in a(), and any other index returns ReadLogFragment, so this
     * order must match.
     */
    private val titles = arrayListOf("我的书架", "最近阅读")

    override fun a(position: Int): Fragment {
        if (position == 0) {
            return ShelfFragment.newInstance()
        }
        return ReadLogFragment.newInstance()
    }

    override fun b(): Int {
        return titles.size
    }

    override fun b(position: Int): CharSequence {
        return titles[position]
    }

}
