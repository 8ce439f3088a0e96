/*
 * Supplies two fixed pages to a ViewPager: position 0 builds a BoutiqueFragment and any other
 * position a BookStoreFragment, while the page count and tab titles both come from the titles
 * list.
 */
package com.evbetor.iapp.ui.bookrecommend

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.evbetor.iapp.ui.bookrecommend.boutique.BoutiqueFragment
import com.evbetor.iapp.ui.bookstore.BookStoreFragment

class BookRecommendPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    /**
     * Order must match getItem(): index 0 gets BoutiqueFragment, every other index gets
     * BookStoreFragment.
     */
    private val titles = arrayListOf("精品", "推荐")

    /**
     * FragmentPagerAdapter calls this only when it has no fragment cached for the position.
     */
    override fun getItem(position: Int): Fragment {
        return if (position == 0) BoutiqueFragment.newInstance() else BookStoreFragment.create()
    }

    override fun getCount(): Int {
        return titles.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

}
