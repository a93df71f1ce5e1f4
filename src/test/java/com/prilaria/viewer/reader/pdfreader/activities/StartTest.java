/*
 * Each test drives one step with Robolectric and reads the result from the intents the activity
 * started, its finishing state, toasts and the PREFS file. Robolectric gives every test a fresh
 * application, so the file starts empty.
 */
package com.prilaria.viewer.reader.pdfreader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.prilaria.viewer.reader.pdfreader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Terms, Splash and Home: the way from the launcher to the four list screens and back. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * This is the same private file AppPrefs opens, read directly so the tests see what Terms
     * stored.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE);

    @Test
    public void acceptWithBoxUncheckedShowsToastAndStoresNothing() {
        Terms terms = Robolectric.buildActivity(Terms.class).setup().get();
        terms.findViewById(R.id.accept).performClick();

        assertEquals("Please accept the Terms and Conditions", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("terms"));
        // No intent was started, so the user stays on Terms.
        assertNull(shadowOf(terms).getNextStartedActivity());
    }

    @Test
    public void acceptWithBoxCheckedStoresTermsAndGoesThroughSplashToHome() {
        Terms terms = Robolectric.buildActivity(Terms.class).setup().get();
        // A click toggles the box; the first test's toast shows it starts unchecked.
        terms.findViewById(R.id.checkbox).performClick();
        terms.findViewById(R.id.accept).performClick();

        // Only checks that some value other than the default was stored, not which one.
        assertFalse(prefs.getString("terms", "0").equals("0"));
        Intent splash = shadowOf(terms).getNextStartedActivity();
        assertEquals(Splash.class.getName(), splash.getComponent().getClassName());
        // Splash is built from the intent Terms sent, as the system would start it.
        Activity started = Robolectric.buildActivity(Splash.class, splash).setup().get();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(started).getNextStartedActivity().getComponent().getClassName());
        // Splash called finish in onCreate after starting Home.
        assertTrue(started.isFinishing());
    }

    @Test
    public void laterLaunchGoesStraightToSplash() {
        // commit stores the value before returning, so it is in place when Terms reads it in
        // onCreate.
        prefs.edit().putString("terms", "terms accept").commit();
        Terms terms = Robolectric.buildActivity(Terms.class).setup().get();

        // The missing accept button means Terms did not show its terms layout on this launch.
        assertNull(terms.findViewById(R.id.accept));
        assertEquals(Splash.class.getName(),
                shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeOpensEachListScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        int[] buttons = {R.id.btn_all, R.id.btn_doc, R.id.btn_ppt, R.id.btn_text};
        Class<?>[] screens = {AllActivity.class, DocActivity.class, PptActivity.class, TextActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // getNextStartedActivity removes the intent it returns, so each round reads the one
            // its own click started.
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void backFromEachListScreenReturnsHome() {
        Class<?>[] screens = {AllActivity.class, DocActivity.class, PptActivity.class, TextActivity.class};
        for (Class<?> screen : screens) {
            Activity list = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            // Back both finishes the list screen and starts HomeActivity anew.
            list.onBackPressed();

            assertTrue(list.isFinishing());
            assertEquals(HomeActivity.class.getName(),
                    shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
