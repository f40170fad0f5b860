/*
 * Extends RecyclerView so that, after each scroll step, it waits 200 ms and then asks every
 * visible ParallaxVideoViewHolder to translate its thumbnail image. The image moves only if the
 * last reported scroll state is dragging or settling. All three constructors register the same
 * listener, which remembers the latest scroll state.
 */
package com.elmevik.anibearar.adapters.viewholders;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class ParallaxVideoRecyclerView extends RecyclerView {
    public ParallaxVideoRecyclerView(@NonNull Context context) {
        super(context);
        addOnScrollListener(defaultListener);
    }

    public ParallaxVideoRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(defaultListener);
    }

    public ParallaxVideoRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addOnScrollListener(defaultListener);
    }

    /**
     * Field initializers run before the constructor body, so defaultListener is already set when
     * addOnScrollListener uses it.
     */
    private OnScrollListener defaultListener = new OnScrollListener() {

        int prevState = RecyclerView.SCROLL_STATE_IDLE;
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            prevState = newState;
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A new Handler is made on each scroll callback, bound to the calling thread's looper,
            // so a fling queues one delayed runnable per onScrolled.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // prevState is read when the runnable runs, 200 ms after posting; if scrolling
                    // has gone idle by then, no image moves.
                    if (prevState == SCROLL_STATE_DRAGGING || prevState == SCROLL_STATE_SETTLING){
                        for (int i = 0; i < recyclerView.getChildCount(); i++) {
                            if (recyclerView.getChildViewHolder(recyclerView.getChildAt(i)) instanceof ParallaxVideoViewHolder){
                                ((ParallaxVideoViewHolder)recyclerView.getChildViewHolder(recyclerView.getChildAt(i))).animateImage();
                            }
                        }
                    }
                }
            }, 200);
        }

    };


}
