/*
 * setupGrid, called once per screen, installs a GridLayoutManager or LinearLayoutManager on the
 * RecyclerView. It returns the view type that ItemListAdapter switches on, so the layout and the
 * holders always match.
 */
package common.ui;

import android.app.Activity;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.model.LockType;

/**
 * Picks how a screen lays out files or albums: a grid for pictures and videos, a list otherwise.
 */
public class GridHelper {

    /**
     * Sets the matching layout manager on the RecyclerView and returns the adapters' view type:
     * 0 for grid tiles (IMAGES, VIDEOS), 1 for list rows. Album tiles (folders) are wider than file
     * tiles, so fewer fit in a row; at least two always do.
     */
    public static int setupGrid(Activity activity, RecyclerView recyclerView, LockType type, boolean folders) {
        if (type == LockType.IMAGES || type == LockType.VIDEOS) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // Working in dp makes the column count follow the physical width of the screen rather
            // than its pixel density.
            float widthDp = metrics.widthPixels / metrics.density;
            // A 411 dp screen gives 3 file columns (411 / 110) or 2 album columns (411 / 160). A
            // 200 dp screen would give 1 and is raised to 2.
            int columns = Math.max(2, (int) (widthDp / (folders ? 160 : 110)));
            recyclerView.setLayoutManager(new GridLayoutManager(activity, columns));
            return 0;
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        return 1;
    }
}
