package com.mirenor.plibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * A ListView that refreshes on a pull from its top. The screens put their rows inside one
 * list entry that holds a ScrollView, so that ScrollView must be at its top as well.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPull() {
        ListView list = getRefreshableView();
        if (list.canScrollVertically(-1)) {
            return false;
        }
        return !hasScrolledChild(list);
    }

    private static boolean hasScrolledChild(View view) {
        if (view instanceof ScrollView && view.getScrollY() > 0) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasScrolledChild(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
