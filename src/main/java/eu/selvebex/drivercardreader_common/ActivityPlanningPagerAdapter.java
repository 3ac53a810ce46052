package eu.selvebex.drivercardreader_common;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the planning screen that already stand in its layout as children of the ViewPager:
 * the page at a position is the view with the id inserted at that position. The pages are never
 * created or removed, only found.
 */
public class ActivityPlanningPagerAdapter extends PagerAdapter {

    public final ArrayList<Integer> viewIds = new ArrayList<>();

    public void insertViewId(int viewId) {
        viewIds.add(viewId);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        return container.findViewById(viewIds.get(position));
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The page stays in the layout.
    }

    @Override
    public int getCount() {
        return viewIds.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
