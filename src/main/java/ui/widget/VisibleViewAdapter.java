package ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter over a list of views that exposes only the views that are currently visible.
 */
public class VisibleViewAdapter extends BaseAdapter {

    private final List<View> views = new ArrayList<>();
    private final Map<Integer, Integer> visibleIndex = new HashMap<>();

    public void addView(View view) {
        views.add(view);
    }

    public void addViewAt(View view, int position) {
        views.add(position, view);
    }

    /** Rebuilds the map from visible position to list index and returns the number of visible views. */
    @Override
    public int getCount() {
        // The position map is rebuilt only here, so getCount() must run after visibility changes
        // before getView() is called. For example, views [visible, gone, visible] map 0→0 and 1→2.
        visibleIndex.clear();
        int visibleItems = 0;
        int position = 0;
        for (View view : views) {
            if (view.getVisibility() == View.VISIBLE) {
                visibleIndex.put(visibleItems, position);
                visibleItems++;
            }
            position++;
        }
        return visibleItems;
    }

    @Override
    public Object getItem(int index) {
        // Maps the visible position to the full list index, as getView() does.
        return views.get(visibleIndex.get(index));
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public int getItemViewType(int position) {
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Throws on unboxing if the position was not mapped by the last getCount().
        int index = visibleIndex.get(position);
        return views.get(index);
    }

}
