/*
 * Converts density-independent pixels to screen pixels using the current display metrics, in two
 * forms: dp from Resources or from a Context.
 */
package com.dordator.peacock.gif;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class Util {
    public static int dpToPx(Resources res, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, res.getDisplayMetrics());
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
        // The cast truncates, e.g. 3dp at density 1.5 gives 4.5, which becomes 4.
        return (int) scale;
    }
}
