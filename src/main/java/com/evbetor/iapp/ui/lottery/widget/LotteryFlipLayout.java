/*
 * Lays out the cards in a three-column grid and makes each child clickable once inflation ends. A
 * tap reports the card's index. startFlip chains the animations: the picked card turns, its end
 * action starts all the others turning together, and a delayed post tells the end listener. Each
 * turn is two half turns of 150 ms, so one card takes 300 ms.
 */
package com.evbetor.iapp.ui.lottery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;

/**
 * The lottery cards, three to a row. A tap on a card is reported while the layout is enabled;
 * startFlip turns the picked card, then the others, and then tells the end listener.
 */
public class LotteryFlipLayout extends GridLayout {

    public interface OnItemClickListener {
        void onItemClick(LotteryFlipLayout parent, View view, int position);
    }

    public interface OnEndFlipListener {
        void onEndFlip();
    }

    private static final long HALF_TURN_MILLIS = 150;

    private OnItemClickListener itemClickListener;
    private OnEndFlipListener endFlipListener;

    public LotteryFlipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only children present at inflation get a listener. Each listener captures its index, so
        // position 4 is the fifth card.
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(v -> {
                if (isEnabled() && itemClickListener != null) {
                    itemClickListener.onItemClick(this, v, position);
                }
            });
        }
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnEndFlipListener(OnEndFlipListener listener) {
        endFlipListener = listener;
    }

    /**
     * The enabled state is not changed here, so taps during the flip are still reported while the
     * layout is enabled.
     */
    public void startFlip(int position) {
        flip(getChildAt(position), () -> {
            for (int i = 0; i < getChildCount(); i++) {
                if (i != position) {
                    flip(getChildAt(i), null);
                }
            }
            // 2 × 150 = 300 ms is one full turn, so the listener runs about when the other cards
            // finish.
            postDelayed(() -> {
                if (endFlipListener != null) {
                    endFlipListener.onEndFlip();
                }
            }, 2 * HALF_TURN_MILLIS);
        });
    }

    /**
     * Turns the card edge-on, then back from the other side.
     */
    private void flip(View card, Runnable end) {
        card.animate().rotationY(90).setDuration(HALF_TURN_MILLIS).withEndAction(() -> {
            // The jump from 90 to -90 happens while the card is edge-on and unseen, so the second
            // half turn shows the card coming round from the other side.
            card.setRotationY(-90);
            card.animate().rotationY(0).setDuration(HALF_TURN_MILLIS).withEndAction(() -> {
                if (end != null) {
                    end.run();
                }
            }).start();
        }).start();
    }
}
