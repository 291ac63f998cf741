/*
 * Shows a title, a content text and one agree button, built through the nested Builder. build
 * hands the Builder itself to the dialog, and onCreate reads its fields only when the dialog is
 * first created, so Builder changes made before then still show. Outside taps do not close it; the
 * agree button dismisses it.
 */
package com.pelmevex.zozo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.pelmevex.zozo.R;

public class LicenseDialog extends Dialog implements View.OnClickListener{

    private Context context;
    private Builder builder;

    private TextView contentText;
    private TextView titleText;
    private TextView agreeText;

    /**
     * This constructor is package-private, so outside this package the dialog is made only through
     * Builder.build.
     */
    LicenseDialog(Context context, Builder builder) {
        super(context);
        this.context = context;
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_show_license);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        contentText = (TextView) findViewById(R.id.content);
        titleText = (TextView) findViewById(R.id.title);

        agreeText = (TextView) findViewById(R.id.agree);

        titleText.setText(builder.title);
        contentText.setText(builder.content);
        agreeText.setText(builder.button);

        // Lets link spans inside the content respond to taps; content is a CharSequence, so such
        // spans are kept.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());

        agreeText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.agree) {
            dismiss();
        }
    }

    public static class Builder {

        private Context context;

        private String title, button;
        private CharSequence content;

        public Builder(@NonNull Context context,
                       @NonNull String title) {
            this.context = context;
            this.title = title;
            // This assigns the field to itself, so content stays null until contentText is called,
            // and button stays null until buttonText is called.
            this.content = content;
        }

        public Builder titleText(String title) {
            this.title = title;
            return this;
        }

        public Builder contentText(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder buttonText(String button) {
            this.button = button;
            return this;
        }

        public LicenseDialog build() {
            return new LicenseDialog(
                    context,
                    this
            );
        }
    }
}
