// Stand-in for Toro (im.ene.lab.toro.Toro): automatic playback of the most visible video row in a
// registered RecyclerView.
package im.ene.lab.toro;

import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import im.ene.lab.toro.ext.BasePlayerViewHolder;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Each registered list is watched for scrolling, layout and rows coming and going. After each of
 * these, the row to play is chosen by the strategy: of the rows whose wantsToPlay() is true, the one
 * with the largest visible area, the upper one on a tie. That row is started (prepared with
 * playWhenReady the first time) and the row Toro played before is paused. A row Toro played that
 * leaves the list is paused and its player released. Rows the app plays itself are left alone.
 */
public final class Toro {

    /**
     * How the row to play is chosen.
     */
    public enum Strategies {
        MOST_VISIBLE_TOP_DOWN
    }

    private static Application application;
    private static Strategies strategy = Strategies.MOST_VISIBLE_TOP_DOWN;
    private static final Map<RecyclerView, Manager> managers = new WeakHashMap<>();

    private Toro() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static void setStrategy(Strategies newStrategy) {
        strategy = newStrategy;
    }

    public static void register(RecyclerView recyclerView) {
        if (managers.containsKey(recyclerView)) {
            return;
        }
        Manager manager = new Manager(recyclerView);
        managers.put(recyclerView, manager);
        manager.attach();
    }

    /**
     * Stops watching the list and pauses the row it was playing.
     */
    public static void unregister(RecyclerView recyclerView) {
        Manager manager = managers.remove(recyclerView);
        if (manager != null) {
            manager.detach();
        }
    }

    private static final class Manager extends RecyclerView.OnScrollListener
            implements RecyclerView.OnChildAttachStateChangeListener, View.OnLayoutChangeListener, Runnable {
        private final RecyclerView recyclerView;
        private final Set<BasePlayerViewHolder> prepared = Collections.newSetFromMap(new WeakHashMap<>());
        private BasePlayerViewHolder current;
        private boolean scheduled = false;

        Manager(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        void attach() {
            recyclerView.addOnScrollListener(this);
            recyclerView.addOnChildAttachStateChangeListener(this);
            recyclerView.addOnLayoutChangeListener(this);
            schedule();
        }

        void detach() {
            recyclerView.removeOnScrollListener(this);
            recyclerView.removeOnChildAttachStateChangeListener(this);
            recyclerView.removeOnLayoutChangeListener(this);
            recyclerView.removeCallbacks(this);
            scheduled = false;
            if (current != null && current.isPlaying()) {
                current.pause();
            }
            current = null;
        }

        /**
         * Choosing runs once per main-loop turn, after the list has finished its layout pass.
         */
        private void schedule() {
            if (!scheduled) {
                scheduled = true;
                recyclerView.post(this);
            }
        }

        @Override
        public void run() {
            scheduled = false;
            if (managers.get(recyclerView) != this) {
                return;
            }
            BasePlayerViewHolder chosen = null;
            float chosenOffset = 0f;
            int chosenTop = 0;
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                if (!(holder instanceof BasePlayerViewHolder)) {
                    continue;
                }
                BasePlayerViewHolder player = (BasePlayerViewHolder) holder;
                if (!player.wantsToPlay()) {
                    continue;
                }
                float offset = player.visibleAreaOffset();
                int top = child.getTop();
                if (offset > 0f && (chosen == null || offset > chosenOffset
                        || (offset == chosenOffset && top < chosenTop))) {
                    chosen = player;
                    chosenOffset = offset;
                    chosenTop = top;
                }
            }

            if (chosen != current) {
                if (current != null && current.isPlaying()) {
                    current.pause();
                }
                if (chosen != null && !chosen.isPlaying()) {
                    if (prepared.contains(chosen)) {
                        chosen.start();
                    } else {
                        prepared.add(chosen);
                        chosen.preparePlayer(true);
                    }
                }
            }
            current = chosen;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                schedule();
            }
        }

        @Override
        public void onChildViewAttachedToWindow(View view) {
            schedule();
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            if (holder instanceof BasePlayerViewHolder && prepared.remove(holder)) {
                BasePlayerViewHolder player = (BasePlayerViewHolder) holder;
                if (player.isPlaying()) {
                    player.pause();
                }
                player.releasePlayer();
                if (player == current) {
                    current = null;
                }
            }
            schedule();
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            schedule();
        }
    }
}
