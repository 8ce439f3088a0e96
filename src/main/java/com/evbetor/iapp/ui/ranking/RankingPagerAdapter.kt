package com.evbetor.iapp.ui.ranking

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.r
import com.evbetor.iapp.data.pojo.RankingType

class RankingPagerAdapter(fm: FragmentManager) : r(fm) {

    private var rankingTypes = emptyList<RankingType>()

    override fun a(position: Int): Fragment {
        // Position must be below b(), which is the list size; otherwise this throws.
        val rankingType = rankingTypes[position]
        return RankingFragment.newInstance(rankingType.type)
    }

    fun setRankingTypes(types: List<RankingType>) {
        rankingTypes = types
        c()
    }

    override fun b(): Int {
        return rankingTypes.size
    }

    override fun b(position: Int): CharSequence {
        // Titles index the same list, so they stay aligned with the fragments.
        return rankingTypes[position].name
    }
}
