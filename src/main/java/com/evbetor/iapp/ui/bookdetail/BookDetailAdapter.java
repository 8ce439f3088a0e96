/*
 * Holds a mixed list for the book detail screen: titles, comments, the author's other books and
 * recommended books. Each is wrapped in its own MultiItemEntity class that reports one of four
 * type constants. Each type maps to a layout, and both book types share one. When attached, the
 * adapter tells the grid to give book items a single cell and every other item the full row.
 * convert() binds by the item's class, and the static bindComment() fills the comment layout.
 */
package com.evbetor.iapp.ui.bookdetail;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.evbetor.iapp.R;
import com.evbetor.iapp.data.pojo.Book;
import com.evbetor.iapp.data.pojo.Comment;

import java.util.ArrayList;

import vcokey.io.component.graphic.ImageLoader;

/**
 * The lists under the book detail: comments, the author's books and recommendations. Titles and
 * comments take a whole row of the three-column grid, books one cell.
 */
public class BookDetailAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_COMMENT = 2;
    private static final int TYPE_AUTHOR_BOOK = 3;
    private static final int TYPE_RECOMMEND_BOOK = 4;

    public BookDetailAdapter() {
        super(new ArrayList<>());
        // Both book types reuse item_book_detail_book; they differ only in the top padding that
        // convert() gives author books.
        addItemType(TYPE_TITLE, R.layout.item_book_detail_title);
        addItemType(TYPE_COMMENT, R.layout.item_comment);
        addItemType(TYPE_AUTHOR_BOOK, R.layout.item_book_detail_book);
        addItemType(TYPE_RECOMMEND_BOOK, R.layout.item_book_detail_book);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView view) {
        // The RecyclerView must already have a GridLayoutManager; any other manager fails this
        // cast.
        GridLayoutManager manager = (GridLayoutManager) view.getLayoutManager();
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = getItemViewType(position);
                // With a span count of 3, a title or comment fills 3 cells while a book takes 1,
                // so three books sit side by side under their title.
                return type == TYPE_AUTHOR_BOOK || type == TYPE_RECOMMEND_BOOK ? 1 : manager.getSpanCount();
            }
        });
        super.onAttachedToRecyclerView(view);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        if (item instanceof TitleItem) {
            helper.setText(R.id.book_detail_item_title, ((TitleItem) item).title);
        } else if (item instanceof CommentItem) {
            CommentItem c = (CommentItem) item;
            // bindComment() resets top, header, empty and footer to gone. The setGone calls that
            // follow must run after it, or the item's own flags would be overwritten.
            bindComment(helper, c.item);
            helper.setGone(R.id.comment_item_top, c.topPad)
                    .setGone(R.id.comment_item_header, c.topPad)
                    .setGone(R.id.comment_item_divider, c.divider)
                    .setGone(R.id.comment_item_empty, c.item == null)
                    .setGone(R.id.comment_item_footer, c.showBlank)
                    .addOnClickListener(R.id.comment_item_edit)
                    .addOnClickListener(R.id.comment_item_show_all);
        } else {
            // Any item that is neither a title nor a comment is taken to be one of the two book
            // types.
            Book book = item instanceof AuthorBookItem ? ((AuthorBookItem) item).item : ((RecommendBookItem) item).item;
            boolean topPad = item instanceof AuthorBookItem && ((AuthorBookItem) item).topPad;
            // Padding is set on every bind, zero included, because a recycled view would otherwise
            // keep the padding of an author book bound earlier.
            helper.getConvertView().setPadding(0, topPad ? mContext.getResources().getDimensionPixelSize(R.dimen.spacing_small) : 0, 0, 0);
            helper.setText(R.id.book_detail_item_name, book.name);
            ImageLoader.with(mContext).load(book.cover).into(helper.<android.widget.ImageView>getView(R.id.book_detail_item_cover));
        }
    }

    /** Fills a comment row of item_comment, or hides its body for a null comment. */
    public static void bindComment(BaseViewHolder helper, Comment comment) {
        // setGone(id, visible) shows the view when the flag is true, so the body appears only for
        // a non-null comment.
        helper.setGone(R.id.comment_item_body, comment != null)
                .setGone(R.id.comment_item_top, false)
                .setGone(R.id.comment_item_header, false)
                .setGone(R.id.comment_item_empty, false)
                .setGone(R.id.comment_item_footer, false);
        if (comment != null) {
            helper.setText(R.id.comment_item_nick, comment.userNick)
                    .setText(R.id.comment_item_content, comment.content)
                    .setText(R.id.comment_item_time, comment.time)
                    .setText(R.id.comment_item_like, (comment.liked ? "已赞 " : "赞 ") + comment.voteCount)
                    .addOnClickListener(R.id.comment_item_like);
        }
    }

    public static class TitleItem implements MultiItemEntity {
        public final String title;

        public TitleItem(String title) {
            this.title = title;
        }

        @Override
        public int getItemType() {
            return TYPE_TITLE;
        }
    }

    public static class CommentItem implements MultiItemEntity {
        public final Comment item;
        public boolean topPad;
        /**
         * Rows show the divider unless a caller turns it off, while topPad and showBlank start
         * false.
         */
        public boolean divider = true;
        public boolean showBlank;

        public CommentItem(Comment item) {
            this.item = item;
        }

        @Override
        public int getItemType() {
            return TYPE_COMMENT;
        }
    }

    public static class AuthorBookItem implements MultiItemEntity {
        public final Book item;
        /**
         * Set by the caller to pad this book's top by spacing_small.
         */
        public boolean topPad;

        public AuthorBookItem(Book item) {
            this.item = item;
        }

        @Override
        public int getItemType() {
            return TYPE_AUTHOR_BOOK;
        }
    }

    public static class RecommendBookItem implements MultiItemEntity {
        public final Book item;

        public RecommendBookItem(Book item) {
            this.item = item;
        }

        @Override
        public int getItemType() {
            return TYPE_RECOMMEND_BOOK;
        }
    }
}
