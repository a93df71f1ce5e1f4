/*
 * Shows the home layout and turns each of its four buttons into a launcher for one list screen.
 * open() binds a button id to a screen class, and each tap starts a new instance while
 * HomeActivity stays below it on the back stack.
 */
package com.prilaria.viewer.reader.pdfreader.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.prilaria.viewer.reader.pdfreader.R;

/**
 * Offers the four document lists: all documents, Word, PowerPoint and text.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        open(R.id.btn_all, AllActivity.class);
        open(R.id.btn_doc, DocActivity.class);
        open(R.id.btn_ppt, PptActivity.class);
        open(R.id.btn_text, TextActivity.class);
    }

    /**
     * screen is final so the anonymous listener can capture it.
     */
    private void open(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, screen));
            }
        });
    }
}
