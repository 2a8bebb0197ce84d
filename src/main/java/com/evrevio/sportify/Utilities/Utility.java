/*
 * Measures every row a ListView's adapter produces and fixes the list's height to the sum of those
 * rows plus the dividers between them; separately reads the installed package's version name. Both
 * are static helpers that share no state.
 */
package com.evrevio.sportify.Utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.onesignal.OneSignal;

public class Utility {

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;
        // This width spec is built from the list's current width, but each row's measured size is
        // then replaced by the second measure call below, which puts no bound on either dimension.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(
                listView.getWidth(),
                View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Each row is built fresh from the adapter with a null convert view, so no recycled
            // row feeds into the measurement.
            view = listAdapter.getView(i, null, listView);
            view.measure(desiredWidth,
                    View.MeasureSpec.UNSPECIFIED);
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = 0;
        listView.setLayoutParams(params);

        ViewGroup.LayoutParams params2 = listView.getLayoutParams();
        // One divider sits between each pair of rows, so n rows get n minus one dividers; for
        // example, three rows of 40 px with a 2 px divider give 120 + 2 × 2 = 124.
        params2.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params2);
        listView.requestLayout();


    }

    private static void initOS() {
        if (OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getSubscribed()) {
            OneSignal.setSubscription(true);
        }
    }

    /**
     * Returns the versionName of the app's own package, or the empty string if the lookup throws.
     */
    public static String getAppVersion(Context context) {
        String versionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
