// Stand-in for KProgressHUD (not the real library): a Dialog with a spinning ProgressBar and an
// optional label. show() does nothing once the activity is finishing or gone, and dismiss()
// after that does not throw.
package com.kaopiz.kprogresshud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {

    private final Context context;
    private Dialog dialog;
    private TextView labelView;
    private float dimAmount = 0f;
    private boolean cancellable = true;
    private String label;

    public KProgressHUD(Context context) {
        this.context = context;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        if (dialog != null) {
            dialog.getWindow().setDimAmount(dimAmount);
        }
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
        if (dialog != null) {
            dialog.setCancelable(cancellable);
        }
        return this;
    }

    public KProgressHUD setLabel(String label) {
        this.label = label;
        if (labelView != null) {
            labelView.setText(label);
            labelView.setVisibility(label == null ? TextView.GONE : TextView.VISIBLE);
        }
        return this;
    }

    public KProgressHUD show() {
        if (!activityAlive() || (dialog != null && dialog.isShowing())) {
            return this;
        }
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            box.setPadding(padding, padding, padding, padding);
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xCC000000);
            background.setCornerRadius(padding / 2f);
            box.setBackground(background);
            // A plain platform ProgressBar stands in here for the library's own spinner views, so
            // any KProgressHUD style is not drawn by this stub.
            box.addView(new ProgressBar(context));
            labelView = new TextView(context);
            labelView.setTextColor(Color.WHITE);
            labelView.setPadding(0, padding / 2, 0, 0);
            box.addView(labelView);
            dialog.setContentView(box);

            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new GradientDrawable());
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            setDimAmount(dimAmount);
            setCancellable(cancellable);
            setLabel(label);
        }
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            // The activity's window went away between the check and show().
        }
        return this;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The activity is gone and its window with it.
            }
        }
    }

    private boolean activityAlive() {
        return !(context instanceof Activity)
                || !(((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }
}
