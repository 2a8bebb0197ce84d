// Stand-in for QBadgeView (not the real library): a View laid over its target (in the target
// parent's overlay) that draws the badge number in a red pill at the badge gravity; 0 draws nothing, a negative
// number a dot.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class QBadgeView extends View {

    private int badgeNumber;
    private int badgeGravity = Gravity.END | Gravity.TOP;
    private View target;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QBadgeView(Context context) {
        super(context);
        backgroundPaint.setColor(0xFFE84E40);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public QBadgeView bindTarget(View target) {
        this.target = target;
        // The badge is added to the parent's overlay, and the target stays where it is; the
        // library instead moves the target into a new container view placed in the parent.
        if (target.getParent() instanceof ViewGroup) {
            ((ViewGroup) target.getParent()).getOverlay().add(this);
            target.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    layout(left, top, right, bottom);
                }
            });
            layout(target.getLeft(), target.getTop(), target.getRight(), target.getBottom());
        }
        return this;
    }

    public QBadgeView setBadgeNumber(int badgeNumber) {
        this.badgeNumber = badgeNumber;
        invalidate();
        return this;
    }

    public int getBadgeNumber() {
        return badgeNumber;
    }

    public QBadgeView setBadgeGravity(int gravity) {
        badgeGravity = gravity;
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (badgeNumber == 0 || (target != null && target.getVisibility() != VISIBLE)) {
            return;
        }
        String text = badgeNumber < 0 ? "" : badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
        float height = textPaint.getTextSize() * 1.6f;
        float width = Math.max(height, textPaint.measureText(text) + height * 0.6f);
        Rect badge = new Rect();
        Gravity.apply(badgeGravity, (int) width, (int) height, new Rect(0, 0, getWidth(), getHeight()), badge, getLayoutDirection());
        canvas.drawRoundRect(new RectF(badge), height / 2, height / 2, backgroundPaint);
        canvas.drawText(text, badge.exactCenterX(), badge.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
