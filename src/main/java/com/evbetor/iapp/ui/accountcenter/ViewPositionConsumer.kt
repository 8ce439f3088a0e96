/*
 * RxJava Consumer that writes one fixed list position onto each BenefitDetail passing through, so
 * a result can be matched to its row.
 */
package com.evbetor.iapp.ui.accountcenter

import com.evbetor.iapp.data.pojo.BenefitDetail
import io.reactivex.functions.Consumer

internal class ViewPositionConsumer(private val position: Int)
    : Consumer<BenefitDetail> {

    fun applyViewPosition(benefitDetail: BenefitDetail) {
        benefitDetail.viewPosition = position
    }

    override fun accept(t: BenefitDetail) {
        applyViewPosition(t)
    }

}
