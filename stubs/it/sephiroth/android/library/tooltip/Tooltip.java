// Stand-in for it.sephiroth's Tooltip (not the real library): show() puts the text in a PopupWindow
// centred above the anchor; it closes after the given time and, per the close policy, on a touch
// inside or outside it. Arrow, overlay and floating animation are accepted but not drawn.
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class Tooltip {

    public enum Gravity { TOP }

    public static class ClosePolicy {
        boolean inside, outside;

        /**
         * The consume argument is dropped in this stub; in the library it says whether the closing
         * touch is consumed.
         */
        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            inside = close;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            outside = close;
            return this;
        }
    }

    public static class AnimationBuilder {
        public static final AnimationBuilder DEFAULT = new AnimationBuilder();
    }

    public static class Builder {
        View anchor;
        ClosePolicy closePolicy = new ClosePolicy();
        long showDuration;
        String text;
        int maxWidth;

        /**
         * The id is ignored here, so these tooltips have no identity, while the library uses the
         * id to identify the tooltip.
         */
        public Builder(int id) {
        }

        /**
         * The gravity is ignored, and the popup always goes centred above the anchor, whereas the
         * library places it on whichever side the gravity names.
         */
        public Builder anchor(View anchor, Gravity gravity) {
            this.anchor = anchor;
            return this;
        }

        public Builder closePolicy(ClosePolicy closePolicy, long showDuration) {
            this.closePolicy = closePolicy;
            this.showDuration = showDuration;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder withArrow(boolean withArrow) {
            return this;
        }

        public Builder withOverlay(boolean withOverlay) {
            return this;
        }

        public Builder floatingAnimation(AnimationBuilder animation) {
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    public static class TooltipView {
        private final Context context;
        private final Builder builder;
        private PopupWindow popup;

        TooltipView(Context context, Builder builder) {
            this.context = context;
            this.builder = builder;
        }

        public void show() {
            final View anchor = builder.anchor;
            if (anchor == null || anchor.getWindowToken() == null) {
                return;
            }
            int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
            TextView textView = new TextView(context);
            textView.setText(builder.text);
            textView.setTextColor(Color.WHITE);
            textView.setPadding(padding, padding, padding, padding);
            if (builder.maxWidth > 0) {
                textView.setMaxWidth(builder.maxWidth);
            }
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xE0333333);
            background.setCornerRadius(padding / 2f);

            popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setBackgroundDrawable(background);
            popup.setOutsideTouchable(builder.closePolicy.outside);
            if (builder.closePolicy.inside) {
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }

            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            textView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            int x = Math.max(0, location[0] + anchor.getWidth() / 2 - textView.getMeasuredWidth() / 2);
            int y = Math.max(0, location[1] - textView.getMeasuredHeight());
            popup.showAtLocation(anchor, android.view.Gravity.NO_GRAVITY, x, y);

            if (builder.showDuration > 0) {
                anchor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, builder.showDuration);
            }
        }

        private void dismiss() {
            if (popup != null && popup.isShowing()) {
                try {
                    popup.dismiss();
                } catch (IllegalArgumentException e) {
                    // The activity's window is already gone.
                }
            }
        }
    }
}
