// Stand-in for libsocialbuttons' BtnGoogleplus (not the real library): a Button reading "Google+"
// (unless the layout gives a text) in white on the brand colour.
package in.championswimmer.libsocialbuttons.buttons;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

public class BtnGoogleplus extends Button {

    public BtnGoogleplus(Context context) {
        this(context, null);
    }

    public BtnGoogleplus(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Google+");
        }
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFFDD4B39);
    }
}
