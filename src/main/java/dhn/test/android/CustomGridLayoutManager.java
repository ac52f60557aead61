package dhn.test.android;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid for a RecyclerView inside a NestedScrollView: the grid does not scroll vertically itself,
 * so the NestedScrollView does.
 */
public class CustomGridLayoutManager extends GridLayoutManager {

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
