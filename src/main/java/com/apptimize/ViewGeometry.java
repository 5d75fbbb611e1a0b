package com.apptimize;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;

/**
 * The geometry of views as shown in the view hierarchy.
 */
class ViewGeometry {
    // A debug flag: nothing sets it, so it keeps its default value.
    static int debugFlag;

    /** What to add to the view's left and top to place it in its window. */
    static Point getOffset(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Point(location[0] - view.getLeft(), location[1] - view.getTop());
    }

    /** The width and height that the view's layout parameters ask for, if it has any. */
    static JSONArray getDimensions(View view) {
        JSONArray dimensions = new JSONArray();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            dimensions.put(params.width);
            dimensions.put(params.height);
        }
        return dimensions;
    }
}
