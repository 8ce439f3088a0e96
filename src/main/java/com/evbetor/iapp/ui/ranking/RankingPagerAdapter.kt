/*
 * Backs a ViewPager with one RankingFragment per RankingType and uses each type's name as its tab
 * title. setRankingTypes replaces the list and notifies the pager, which then reads the count and
 * titles again.
 */
package com.evbetor.iapp.ui.ranking

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.evbetor.iapp.data.pojo.RankingType

class RankingPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private var rankingTypes = emptyList<RankingType>()

    override fun getItem(position: Int): Fragment {
        // Position must be below getCount(), which is the list size; otherwise this throws.
        return RankingFragment.newInstance(rankingTypes[position].type)
    }

    fun setRankingTypes(types: List<RankingType>) {
        rankingTypes = types
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return rankingTypes.size
    }

    /**
     * Like getItem, this throws for a position outside the current list.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return rankingTypes[position].name
    }
}
