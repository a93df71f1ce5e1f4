/*
 * Sets no content view: onCreate starts HomeActivity and finishes in the same call, so the user
 * never sees this screen.
 */
package com.prilaria.viewer.reader.pdfreader.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Passed through after the terms: leads straight on to HomeActivity and leaves the back stack.
 */
public class Splash extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(Splash.this, HomeActivity.class));
        finish();
    }
}
