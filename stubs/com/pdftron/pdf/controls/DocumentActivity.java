/*
 * Stand-in for the document viewer SDK's DocumentActivity, which no registry here serves. It
 * renders nothing: it is started with the document's Uri as its data and shows that Uri.
 */
package com.pdftron.pdf.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

public class DocumentActivity extends Activity {

    public static void openDocument(Context context, Uri uri) {
        context.startActivity(new Intent(context, DocumentActivity.class).setData(uri));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(String.valueOf(getIntent().getData()));
        setContentView(view);
    }
}
