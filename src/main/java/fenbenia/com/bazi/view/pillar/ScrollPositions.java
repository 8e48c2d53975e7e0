/*
 * Keeps one shared map from string keys to saved scroll coordinates, used to put a ScrollView or a
 * RecyclerView back at its stored spot. Entries with fewer than two values are ignored.
 */
package fenbenia.com.bazi.view.pillar;

import android.widget.ScrollView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

public class ScrollPositions {
    private static ScrollPositions instance;
    public int currentPage = 1;
    /**
     * Each array holds x at index 0 and y at index 1.
     */
    public Map<String, Integer[]> positions = new HashMap<>();// 滚动条位置集合

    /**
     * Creates the shared instance on the first call; later calls return that same object.
     */
    public static ScrollPositions getInstance() {
        if (instance == null) {
            instance = new ScrollPositions();
        }
        return instance;
    }

    public void restoreScrollView(final String key, final ScrollView scrollView) {
        Integer[] position = positions.get(key);
        if (position != null) {
            // Posting defers the scroll until after the view's pending layout, so scrollTo works
            // on measured content.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    if (position.length > 1) {
                        scrollView.scrollTo(position[0], position[1]);
                    }
                }
            });
        }
    }

    public void restoreRecyclerView(String key, RecyclerView recyclerView) {
        if (positions != null && positions.containsKey(key)) {
            Integer[] position = ScrollPositions.getInstance().positions.get(key);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null && position.length > 1) {
                // Reads only the y value: it jumps to item 0 and shifts it up by that amount, e.g.
                // stored {0, 300} puts item 0 300 px above the top.
                layoutManager.scrollToPositionWithOffset(0, -position[1]);
            }
        }
    }
}
