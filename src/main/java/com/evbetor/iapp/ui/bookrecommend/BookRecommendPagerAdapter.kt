package com.evbetor.iapp.ui.bookrecommend

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.r

import com.evbetor.iapp.ui.bookrecommend.boutique.BoutiqueFragment
import com.evbetor.iapp.ui.bookstore.BookStoreFragment

class BookRecommendPagerAdapter(fm: FragmentManager) : r(fm) {

    /**
     * Order must match a(): index 0 gets BoutiqueFragment, every other index gets
     * BookStoreFragment.
     */
    private val titles = arrayListOf("精品", "推荐")

    override fun a(position: Int): Fragment {
        return if (position == 0) BoutiqueFragment.create() else BookStoreFragment.create()
    }

    override fun b(): Int {
        return titles.size
    }

    override fun b(position: Int): CharSequence {
        return titles[position]
    }

}
