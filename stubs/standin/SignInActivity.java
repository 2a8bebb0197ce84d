// Stand-in sign-in screen for the SDKs in stubs/ (FirebaseUI phone, Google, Facebook, LinkedIn); not part of any real SDK.
// Built in code: one EditText per requested field (its tag is the field key) and an OK button (tag "ok").
// OK returns RESULT_OK with each field as a String extra under its key; Back returns RESULT_CANCELED with no data.
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SignInActivity extends Activity {
    static final String EXTRA_TITLE = "standin.title";
    static final String EXTRA_FIELDS = "standin.fields";

    /** Intent opening this screen; the first field is required. */
    public static Intent intent(Context context, String title, String... fields) {
        return new Intent(context, SignInActivity.class)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_FIELDS, fields);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] fields = getIntent().getStringArrayExtra(EXTRA_FIELDS);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra(EXTRA_TITLE));
        title.setTextSize(20);
        layout.addView(title);

        final EditText[] inputs = new EditText[fields.length];
        for (int i = 0; i < fields.length; i++) {
            inputs[i] = new EditText(this);
            inputs[i].setTag(fields[i]);
            inputs[i].setHint(fields[i]);
            inputs[i].setSingleLine(true);
            if (fields[i].equals("phoneNumber"))
                inputs[i].setInputType(InputType.TYPE_CLASS_PHONE);
            else if (fields[i].equals("email"))
                inputs[i].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            layout.addView(inputs[i]);
        }

        Button ok = new Button(this);
        ok.setTag("ok");
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputs[0].getText().toString().trim().isEmpty()) {
                    inputs[0].setError("Required");
                    return;
                }
                Intent data = new Intent();
                for (int i = 0; i < fields.length; i++)
                    data.putExtra(fields[i], inputs[i].getText().toString().trim());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }
}
