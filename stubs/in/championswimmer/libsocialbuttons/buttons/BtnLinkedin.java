// Stand-in for libsocialbuttons' BtnLinkedin (not the real library): a Button reading "LinkedIn"
// (unless the layout gives a text) in white on the brand colour.
package in.championswimmer.libsocialbuttons.buttons;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

public class BtnLinkedin extends Button {

    public BtnLinkedin(Context context) {
        this(context, null);
    }

    public BtnLinkedin(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("LinkedIn");
        }
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF0077B5);
    }
}
