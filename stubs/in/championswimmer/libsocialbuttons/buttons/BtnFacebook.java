// Stand-in for libsocialbuttons' BtnFacebook (not the real library): a Button reading "Facebook"
// (unless the layout gives a text) in white on the brand colour.
package in.championswimmer.libsocialbuttons.buttons;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

public class BtnFacebook extends Button {

    public BtnFacebook(Context context) {
        this(context, null);
    }

    public BtnFacebook(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Facebook");
        }
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF3B5998);
    }
}
