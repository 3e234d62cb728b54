/*
 * Stand-in for the card library's card stack, written from this project's callers only. It shows
 * the adapter's current card on top and the next one under it, offset by the item space. A tap on
 * the top card, a drag (when it can move), a move out to either side, the previous card coming back
 * and the end of the stack are told to the listener b_2.
 */
package com.chiemy.cardview.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {

    public interface b_2 {
        /** The top card was tapped. */
        void a(View view, int position);

        /** The top card starts moving out to the right. */
        void a(View view);

        /** The last card has moved out. */
        void q();

        /** The top card is dragged to the right. */
        boolean r();

        /** The top card is dragged to the left. */
        boolean s();

        /** A drag was released early: the card went back. */
        void t();

        /** A card has moved out. */
        void u();

        /** The previous card has come back. */
        void v();

        /** A move has ended. */
        void w();
    }

    private static final int DURATION = 300;

    /** True while a card moves. */
    public boolean a;
    private Activity ctx;
    private b_2 listener;
    private com.chiemy.cardview.view.b_2<?> adapter;
    private int itemSpace;
    private int position;
    private boolean canMove;
    private View top;
    private float downX, downY;
    private int dragDirection;
    private boolean dragged;
    private final int touchSlop;

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCtx(Activity ctx) {
        this.ctx = ctx;
    }

    public void setOnCardClickListener(b_2 listener) {
        this.listener = listener;
    }

    public void setItemSpace(int itemSpace) {
        this.itemSpace = itemSpace;
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    /**
     * Keeps the position reached, within the new adapter's items.
     */
    public void setAdapter(com.chiemy.cardview.view.b_2<?> adapter) {
        this.adapter = adapter;
        adapter.cardView = this;
        int size = adapter.a().size();
        show(size == 0 ? 0 : position % size);
    }

    /**
     * The top card, or null when none shows.
     */
    public View getFirstView() {
        return top;
    }

    void show(int position) {
        this.position = position;
        removeAllViews();
        top = null;
        int size = adapter.a().size();
        if (position + 1 < size)
            addCard(position + 1, itemSpace);
        if (position < size)
            top = addCard(position, 0);
    }

    private View addCard(int position, int offset) {
        View card = adapter.cardAt(position, this);
        card.setTranslationX(0);
        card.setRotation(0);
        card.setTranslationY(offset);
        addView(card);
        return card;
    }

    /**
     * Moves the top card out to the right.
     */
    public void b(boolean animate) {
        moveOut(1, animate);
    }

    /**
     * Moves the top card out to the left.
     */
    public void a(boolean animate) {
        moveOut(-1, animate);
    }

    private void moveOut(int direction, boolean animate) {
        if (top == null || a)
            return;
        a = true;
        if (direction > 0)
            listener.a(top);
        top.animate().translationX(direction * 1.5f * ctx.getResources().getDisplayMetrics().widthPixels)
                .rotation(direction * 20).setDuration(animate ? DURATION : 0)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        a = false;
                        show(position + 1);
                        listener.u();
                        listener.w();
                        if (position >= adapter.a().size())
                            listener.q();
                    }
                });
    }

    /**
     * Brings the previous card back on top; callers pass null.
     */
    public void a(View view) {
        if (position == 0 || a)
            return;
        a = true;
        show(position - 1);
        top.setTranslationX(-ctx.getResources().getDisplayMetrics().widthPixels);
        top.animate().translationX(0).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                a = false;
                listener.v();
                listener.w();
            }
        });
    }

    /**
     * Puts the top card back at rest.
     */
    public void a() {
        if (top != null)
            top.animate().translationX(0).rotation(0).setDuration(DURATION);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (top == null || a)
            return false;
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragged = false;
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                dragged |= Math.abs(dx) > touchSlop || Math.abs(event.getY() - downY) > touchSlop;
                if (!canMove || !dragged)
                    break;
                top.setTranslationX(dx);
                top.setRotation(dx / 20);
                int direction = dx > 0 ? 1 : -1;
                if (direction != dragDirection) {
                    dragDirection = direction;
                    if (direction > 0)
                        listener.r();
                    else
                        listener.s();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged)
                    listener.a(top, position);
                else if (canMove && Math.abs(dx) > getWidth() / 3f)
                    moveOut(dx > 0 ? 1 : -1, true);
                else
                    release();
                break;
            case MotionEvent.ACTION_CANCEL:
                release();
                break;
        }
        return true;
    }

    private void release() {
        a();
        listener.t();
    }
}
