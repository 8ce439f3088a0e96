/*
 * Shows boutique recommendations in a multi-type RecyclerView list built on
 * BaseMultiItemQuickAdapter. Each row's view type comes from its wrapper entity: BookEntity is 0,
 * RefreshEntity is 1 and CompactBookEntity is 2. The init block maps types 0 and 2 to one book
 * layout and type 1 to a refresh layout. convert sends book rows through bindRecommend, which
 * fills the title, intro, size ratio and cover, and removeRefreshItem deletes the refresh row from
 * the data.
 */
package com.evbetor.iapp.ui.bookrecommend.boutique

import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.evbetor.iapp.R
import com.evbetor.iapp.data.pojo.MainRecommends
import vcokey.io.component.graphic.GlideApp
import vcokey.io.component.widget.AspectRatioLayout

class BoutiqueAdapter : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(ArrayList()) {

    class BookEntity(val recommends: MainRecommends) : MultiItemEntity {
        override fun getItemType() = 0
    }
    class RefreshEntity : MultiItemEntity {
        override fun getItemType() = 1
    }
    class CompactBookEntity(val recommends: MainRecommends) : MultiItemEntity {
        override fun getItemType() = 2
    }

    init {
        // Types 0 and 2 share the book layout and differ only in what bindEntity and bindRecommend
        // do to it.
        addItemType(0, R.layout.item_boutique)
        addItemType(2, R.layout.item_boutique)
        addItemType(1, R.layout.item_boutique_refresh)
    }

    /**
     * The stable ids BoutiqueFragment asks for: a row's id is its entry's, so it stays while rows
     * are added above it; the load-more row has none.
     */
    override fun getItemId(position: Int): Long {
        return if (position < data.size) System.identityHashCode(data[position]).toLong() else RecyclerView.NO_ID
    }

    fun dataSize(): Int {
        return data.size
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        bindEntity(helper, item)
    }

    private fun bindEntity(holder: BaseViewHolder, entity: MultiItemEntity) {
        // A RefreshEntity matches no branch, so its layout is shown as inflated with nothing
        // bound.
        when (entity) {
            is BookEntity -> {
                bindRecommend(holder, entity.recommends)
            }
            is CompactBookEntity -> {
                bindRecommend(holder, entity.recommends)
                // The compact row keeps the shared layout but hides the read-count group, since
                // with BaseViewHolder.setGone a false argument means gone.
                holder.setGone(R.id.item_boutique_count_group, false)
            }
        }
    }

    private fun bindRecommend(holder: BaseViewHolder, recommends: MainRecommends) {
        holder.setText(R.id.item_boutique_name, recommends.title)
                .setText(R.id.item_boutique_intro, recommends.desc)

        // Only type 0 gets the read-count text, so readNum 1200 shows as "1200追读"; type 2 leaves
        // it unset because its group is hidden.
        if (holder.itemViewType == 0) {
            holder.setText(R.id.item_boutique_count, String.format("%s追读", recommends.readNum))
        }

        val container = holder.getView<AspectRatioLayout>(R.id.item_boutique_layout)
        // The container ratio and Glide's override both use the entry's width and height, so the
        // cover is requested at the same proportions the container is given.
        container.setRatio(recommends.width, recommends.height)

        val cover = holder.getView<ImageView>(R.id.item_boutique_cover)
        GlideApp.with(holder.itemView.context)
                .load(recommends.cover)
                .override(recommends.width, recommends.height)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(cover)
    }

    fun removeRefreshItem() {
        // Only the first RefreshEntity is removed, because the return leaves the whole function
        // right after remove and iteration does not go on over the shrunken list; with no refresh
        // row nothing changes.
        data.forEachIndexed { index, entity ->
            if (entity is RefreshEntity) {
                remove(index)
                return
            }
        }
    }

    companion object

}
