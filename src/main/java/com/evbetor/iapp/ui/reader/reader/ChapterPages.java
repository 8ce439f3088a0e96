/*
 * Lays out a chapter's title and text once in a StaticLayout and splits its lines into pages of
 * the given size. starts holds the first line of each page; position and page convert between page
 * numbers and character offsets in the text, and text returns one page's characters. render draws
 * one page and its footer into a new bitmap of the full page size.
 */
package com.evbetor.iapp.ui.reader.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

/**
 * A chapter's text laid out in pages of the given size; each page is drawn as a bitmap with the
 * chapter title, the page number and the battery level at its foot.
 */
public class ChapterPages {

    private static final int PAPER = 0xFFF5EBD7;

    private final String title;
    private final String text;
    private final StaticLayout layout;
    private final List<Integer> starts = new ArrayList<>();
    private final int width, height, padding, footer;
    private final TextPaint footerPaint;

    public ChapterPages(Context context, String title, String content, int width, int height) {
        float density = context.getResources().getDisplayMetrics().density;
        float scaled = context.getResources().getDisplayMetrics().scaledDensity;
        this.title = title == null ? "" : title;
        this.width = width;
        this.height = height;
        // Example: at density 2, padding is 32 px and the footer band 48 px.
        padding = (int) (16 * density);
        footer = (int) (24 * density);

        // The repository's FileSizeFormatter.formatChapterText has indented each paragraph already.
        StringBuilder builder = new StringBuilder(this.title).append("\n\n");
        // Whitespace-only lines are dropped and the rest trimmed, so paragraphs are separated by
        // single newlines; null content leaves a page with just the title.
        for (String paragraph : (content == null ? "" : content).split("\n")) {
            if (!paragraph.trim().isEmpty()) {
                builder.append(paragraph.trim()).append('\n');
            }
        }
        text = builder.toString();
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF333333);
        paint.setTextSize(18 * scaled);
        // The width stays at least 1 even when the page is narrower than both paddings; 1.3 is the
        // line-spacing multiplier.
        layout = new StaticLayout(text, paint, Math.max(1, width - 2 * padding),
                Layout.Alignment.ALIGN_NORMAL, 1.3f, 0, false);
        footerPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        footerPaint.setColor(Color.GRAY);
        footerPaint.setTextSize(12 * scaled);

        // The body is the height less the top padding and the footer band; nothing is reserved
        // below the text besides the footer.
        int bodyHeight = height - padding - footer;
        starts.add(0);
        for (int line = 1; line < layout.getLineCount(); line++) {
            if (layout.getLineBottom(line) - layout.getLineTop(starts.get(starts.size() - 1)) > bodyHeight) {
                starts.add(line);
            }
        }
    }

    public int count() {
        return starts.size();
    }

    /** Where the page starts: the offset of its first character in the chapter's text. */
    public int position(int page) {
        return layout.getLineStart(starts.get(page));
    }

    /** The page that holds the position. */
    public int page(long position) {
        int page = 0;
        // Linear scan for the last page starting at or before position; a position past the end
        // gives the last page, 0 gives page 0.
        while (page + 1 < count() && position(page + 1) <= position) {
            page++;
        }
        return page;
    }

    private int endLine(int page) {
        // Exclusive end line of the page: the next page's first line, or the line count for the
        // last page.
        return page + 1 < starts.size() ? starts.get(page + 1) : layout.getLineCount();
    }

    public String text(int page) {
        return text.substring(layout.getLineStart(starts.get(page)), layout.getLineEnd(endLine(page) - 1));
    }

    public Bitmap render(int page, int battery) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(PAPER);
        int top = layout.getLineTop(starts.get(page));
        canvas.save();
        // Translating by padding - top puts the page's first line at the top padding; the clip, in
        // layout coordinates, hides the lines of other pages.
        canvas.translate(padding, padding - top);
        canvas.clipRect(0, top, width, layout.getLineTop(endLine(page)));
        layout.draw(canvas);
        canvas.restore();
        // The footer's baseline sits at the vertical middle of the footer band.
        float baseline = height - footer / 2f;
        canvas.drawText(title, padding, baseline, footerPaint);
        // Example: page index 2 of 15 at 87% gives "3/15  87%", right-aligned by measuring its
        // width.
        String status = (page + 1) + "/" + count() + "  " + battery + "%";
        canvas.drawText(status, width - padding - footerPaint.measureText(status), baseline, footerPaint);
        return bitmap;
    }
}
