/*
 * Shows the terms screen until the user accepts, then forwards to Splash on every later launch.
 * Acceptance is stored in the private "PREFS" preferences under "terms"; the default "0" means not
 * yet accepted, and any other value skips the layout entirely. The checkbox only sets the accepted
 * flag, which the accept button checks before it saves and moves on.
 */
package com.prilaria.viewer.reader.pdfreader.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prilaria.viewer.reader.pdfreader.R;

public class Terms extends AppCompatActivity {

    public Button acceptButton;
    public CheckBox checkBox;
    public Boolean accepted = false;
    public SharedPreferences prefs;
    public String termsValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        termsValue = prefs.getString("terms", "0");

        // Any stored value other than "0", such as "terms accept", goes straight to the else
        // branch.
        if (termsValue.equals("0")) {

            setContentView(R.layout.activity_terms);

            acceptButton = findViewById(R.id.accept);

            checkBox = findViewById(R.id.checkbox);

 checkBox.setOnClickListener(new View.OnClickListener() {
     @Override
     public void onClick(View v) {
         // accepted tracks the checkbox's current state, so unticking it blocks the button again.
         if (((CheckBox) v).isChecked()) {
             accepted = true;
         } else accepted = false;
     }

 });

acceptButton.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        if (accepted) {
            SharedPreferences.Editor editor = prefs.edit();
            // Writing any non-"0" value is enough for later launches to skip this screen.
            editor.putString("terms","terms accept");
            editor.apply();
            Intent intent = new Intent(getApplicationContext(), Splash.class);
            startActivity(intent);
            // finish removes this screen, so going back from Splash does not return to it.
            finish();
        } else
            Toast.makeText(Terms.this, "Please accept the Terms and Conditions", Toast.LENGTH_LONG).show();

    }
}) ;

        }else {
            Intent intent = new Intent(getApplicationContext(), Splash.class);
            startActivity(intent);
            finish();
        }
    }


}
