/*
 * Runs every test once per list screen. Each row of screens() names the screen class, the ids its
 * own layout gives the list, empty view and refresh layout, its preference key for grid mode and
 * the extensions it lists. Tests write zero-filled files under Robolectric's external storage,
 * start the screen and wait through scanned() for the off-thread scan, then read rows from a list
 * laid out by hand in laidOut(). Long-pressing the first row opens the options dialog that the
 * file actions start from. idle() is the only way time passes: a short sleep for worker threads,
 * then the main looper's queued tasks.
 */
package com.prilaria.viewer.reader.pdfreader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pdftron.pdf.controls.DocumentActivity;
import com.prilaria.viewer.reader.pdfreader.R;
import com.prilaria.viewer.reader.pdfreader.utils.EmptyRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The jobs of the four list screens, each run on every screen. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ListScreenTest {

    /**
     * The test name shows the screen class; kinds is split on spaces in the constructor.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][]{
                {AllActivity.class, R.id.recycler_view, R.id.empty_view, R.id.swipe_refresh_layout, "gridv",
                        ".pdf .doc .docx .ppt .pptx .txt .xls .xlsx"},
                {DocActivity.class, R.id.recycle_view, R.id.empty_vie, R.id.swip_refresh_layout, "gridv2", ".doc .docx"},
                {PptActivity.class, R.id.recy_view, R.id.empty_view, R.id.swipe_ref_layout, "gridv6", ".ppt .pptx"},
                {TextActivity.class, R.id.recyc_view, R.id.emp_view, R.id.refresh_layout, "gridv5", ".txt"},
        });
    }

    private final Class<? extends Activity> screen;
    private final int listId;
    private final int emptyId;
    private final int refreshId;
    private final String gridKey;
    private final List<String> kinds;
    /**
     * JUnit builds a new instance per test, so this reads the current test's storage folder.
     */
    private final File root = Environment.getExternalStorageDirectory();

    public ListScreenTest(Class<? extends Activity> screen, int listId, int emptyId, int refreshId,
                          String gridKey, String kinds) {
        this.screen = screen;
        this.listId = listId;
        this.emptyId = emptyId;
        this.refreshId = refreshId;
        this.gridKey = gridKey;
        this.kinds = Arrays.asList(kinds.split(" "));
    }

    @Before
    public void forgetOtherTestsStorageRoots() {
        // FileProvider keeps the roots it resolved in a static cache, and each test has its own
        // external storage folder.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Test
    public void listsExactlyItsKindsFromAllFoldersWithTheirIcons() throws IOException {
        Activity empty = start();
        // With no files the screen still finishes its scan and shows the empty view.
        assertEquals(View.VISIBLE, empty.findViewById(emptyId).getVisibility());

        List<String> expected = new ArrayList<>();
        String[] all = {".pdf", ".doc", ".docx", ".ppt", ".pptx", ".txt", ".xls", ".xlsx"};
        for (int i = 0; i < all.length; i++) {
            // Titles keep an inner dot: "doc.v2.doc" must be listed as "doc.v2", so only the last
            // extension is cut.
            String title = all[i].substring(1) + ".v2";
            // Even indexes go in the root and odd ones two folders down: ".pdf" at i=0 is written
            // as pdf.v2.pdf, and ".doc" at i=1 as sub/deeper/doc.v2.doc.
            write((i % 2 == 0 ? "" : "sub/deeper/") + title + all[i], 10);
            if (kinds.contains(all[i])) {
                expected.add(title);
            }
        }
        // An upper-case extension, such as sub/UPPER.PDF on AllActivity, is not in expected, so
        // the scan must match extensions case-sensitively.
        write("sub/UPPER" + kinds.get(0).toUpperCase(), 10);
        // A name like notes.pdf.bak ends in another extension and must be left out too.
        write("notes" + kinds.get(0) + ".bak", 10);

        Activity activity = start();
        // Both sides are sorted because the scan order is not part of the check.
        assertEquals(sorted(expected), sorted(titles(activity)));
        assertEquals(View.GONE, activity.findViewById(emptyId).getVisibility());
        EmptyRecyclerView list = laidOut(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String title = ((TextView) row.findViewById(R.id.item_title)).getText().toString();
            ImageView icon = row.findViewById(R.id.item_icon);
            // The type is rebuilt from the title: "ppt.v2" gives ".ppt", whose expected drawable
            // comes from iconFor. The title serves as the failure message.
            assertEquals(title, iconFor("." + title.substring(0, title.indexOf('.'))),
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void gridAndListMenuItemsSwitchColumnsAndKeepTheChoiceForThisScreen() {
        Activity activity = start();
        // List mode is a GridLayoutManager with one span; grid mode has two.
        assertEquals(1, spans(activity));

        shadowOf(activity).clickMenuItem(R.id.grid);
        // Switching restarts the same screen through an intent and stores "yes" under this
        // screen's key.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), restart.getComponent().getClassName());
        assertEquals("yes", prefs().getString(gridKey, ""));
        Activity grid = Robolectric.buildActivity(screen, restart).setup().get();
        assertEquals(2, spans(grid));
        // Only one grid key exists, so choosing grid on one screen leaves the other screens'
        // choice unset.
        assertEquals(1, prefs().getAll().keySet().stream().filter(k -> k.startsWith("grid")).count());

        shadowOf(grid).clickMenuItem(R.id.list);
        // The list item also restarts the screen, and the rebuilt one reads the choice back as one
        // span.
        Activity list = Robolectric.buildActivity(screen, shadowOf(grid).getNextStartedActivity()).setup().get();
        assertEquals(1, spans(list));
    }

    @Test
    public void searchNarrowsTheListByNameIgnoringCaseAlsoAfterADelete() throws Exception {
        String kind = kinds.get(0);
        write("Annual Report" + kind, 10);
        write("sub/report draft" + kind, 10);
        write("minutes" + kind, 10);
        Activity activity = start();
        idle();
        // getField finds only public fields, so the screen must expose searchView publicly.
        SearchView search = (SearchView) screen.getField("searchView").get(activity);

        // false only sets the text without submitting. The text change starts the filter, whose
        // result is worked out on another thread.
        search.setQuery("REPORT", false);
        // "REPORT" matches "Annual Report" and, from a subfolder, "report draft", but not
        // "minutes".
        assertEquals(Arrays.asList("Annual Report", "report draft"), sorted(titlesWhenCount(activity, 2)));
        search.setQuery("nothing like it", false);
        titlesWhenCount(activity, 0);
        assertEquals(View.VISIBLE, activity.findViewById(emptyId).getVisibility());
        search.setQuery("", false);
        // An empty query brings back the whole list of three.
        assertEquals(3, titlesWhenCount(activity, 3).size());

        search.setQuery("minutes", false);
        titlesWhenCount(activity, 1);
        options(activity).findViewById(R.id.ll_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Delete triggers a rescan that refills the adapter. The "minutes" query is still in
        // force, so the two files left, which don't match it, stay hidden and the list is empty.
        scanned(activity);
        assertTrue(titles(activity).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(emptyId).getVisibility());
    }

    @Test
    public void swipeToRefreshPicksUpAFileAddedSince() throws IOException {
        write("first" + kinds.get(0), 10);
        Activity activity = start();
        // The last kind, such as ".xlsx" on AllActivity, is written in a subfolder after the first
        // scan.
        write("sub/second" + kinds.get(kinds.size() - 1), 10);
        SwipeRefreshLayout layout = activity.findViewById(refreshId);

        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();

        // The rescan runs off the main thread, so the spinner shows until its result is posted.
        assertTrue(layout.isRefreshing());
        // scanned waits for the posted result before the rows are read.
        assertEquals(Arrays.asList("first", "second"), sorted(titles(scanned(activity))));
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void tappingARowOpensTheDocument() throws IOException {
        File file = write("sub/paper" + kinds.get(0), 10);
        Activity activity = start();

        // The only row is the one file; a tap hands its Uri to DocumentActivity.
        laidOut(activity).getChildAt(0).performClick();

        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(DocumentActivity.class.getName(), open.getComponent().getClassName());
        // This is a file Uri built from the path, not a content Uri.
        assertEquals(Uri.fromFile(file), open.getData());
    }

    @Test
    public void optionsDialogShowsIconTitleTypeAndWholeKilobytes() throws IOException {
        String kind = kinds.get(kinds.size() - 1);
        // 3048 bytes: 3048 / 1024 gives 2 when truncated and 3 if rounded, so "2 KB" shows that
        // sizes are cut to whole KB. The title also keeps its inner dot.
        write("sub/budget.2024" + kind, 2 * 1024 + 1000);
        Dialog dialog = options(start());

        assertEquals("budget.2024", text(dialog, R.id.tv_title));
        // The type is the extension with its dot.
        assertEquals(kind, text(dialog, R.id.tv_type));
        assertEquals("2 KB", text(dialog, R.id.tv_size));
        ImageView icon = dialog.findViewById(R.id.iv_doc);
        // The dialog's icon may be set later than the dialog is shown, so the test waits up to 100
        // idle rounds.
        for (int i = 0; i < 100 && icon.getDrawable() == null; i++) {
            idle();
        }
        assertNotNull(icon.getDrawable());
    }

    @Test
    public void shareSendsTheFileProviderUriWithItsTypeAndReadGrantInAChooser() throws IOException {
        // The last kind is the one MIME_TYPES holds for each screen.
        String kind = kinds.get(kinds.size() - 1);
        write("sub/shared" + kind, 5);
        Activity activity = start();
        options(activity).findViewById(R.id.ll_share).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The path is the file's place under external storage, behind the provider's external
        // root.
        assertEquals(Uri.parse("content://" + activity.getString(R.string.file_provider_authority)
                + "/external/sub/shared" + kind), uri);
        assertEquals(MIME_TYPES.get(kind), send.getType());
        // Without the read grant the receiving app could not open the content Uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void renameKeepsTheExtensionAndTheListShowsTheNewName() throws IOException {
        String kind = kinds.get(0);
        File file = write("sub/old name" + kind, 10);
        Activity activity = start();
        options(activity).findViewById(R.id.ll_rename).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("new name");

        // The new name is typed without an extension; the positive button keeps the old extension
        // and rescans.
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        scanned(activity);

        // The file is renamed in place: the old file is gone and the new one is in the same
        // folder.
        assertFalse(file.exists());
        assertTrue(new File(file.getParent(), "new name" + kind).exists());
        assertEquals(Collections.singletonList("new name"), titles(activity));
    }

    @Test
    public void locationShowsThePathInAToast() throws IOException {
        File file = write("sub/where" + kinds.get(0), 10);
        Activity activity = start();

        options(activity).findViewById(R.id.ll_location).performClick();

        // The toast shows the full path the file was written to.
        assertEquals(file.getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesFileAndRowOnlyWhenConfirmed() throws IOException {
        File file = write("sub/doomed" + kinds.get(0), 10);
        Activity activity = start();

        options(activity).findViewById(R.id.ll_delete).performClick();
        // The negative button leaves both the file and the row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        scanned(activity);
        assertTrue(file.exists());
        assertEquals(1, titles(activity).size());

        options(activity).findViewById(R.id.ll_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        scanned(activity);
        assertFalse(file.exists());
        assertTrue(titles(activity).isEmpty());
        // Removing the last row brings the empty view back.
        assertEquals(View.VISIBLE, activity.findViewById(emptyId).getVisibility());
    }

    /**
     * Only each screen's last kind has an entry, as only the share test looks one up.
     */
    private static final Map<String, String> MIME_TYPES = Map.of(
            ".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            ".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            ".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            ".txt", "text/plain");

    /**
     * Gives the expected icon per extension; ".xls", ".xlsx" and any other type fall to the xls
     * drawable.
     */
    static int iconFor(String type) {
        switch (type) {
            case ".pdf": return R.drawable.pdf;
            case ".doc": case ".docx": return R.drawable.doc;
            case ".ppt": case ".pptx": return R.drawable.ppt;
            case ".txt": return R.drawable.txt;
            default: return R.drawable.xls;
        }
    }

    /**
     * setup runs create, start and resume and makes the screen visible; the first scan is then
     * awaited.
     */
    private Activity start() {
        return scanned(Robolectric.buildActivity(screen).setup().get());
    }

    /** Waits a bounded time for the screen's rescan, which runs off the main thread, to be shown. */
    private Activity scanned(Activity activity) {
        SwipeRefreshLayout layout = activity.findViewById(refreshId);
        // i == 0 forces one round even before the spinner shows. The loop runs at most 500 rounds
        // of about 10 ms each and does not fail on timeout, so a later assertion reports it.
        for (int i = 0; i < 500 && (i == 0 || layout.isRefreshing()); i++) {
            idle();
        }
        return activity;
    }

    private File write(String path, int bytes) throws IOException {
        File file = new File(root, path);
        // The mkdirs result is ignored; one call also creates sub/deeper.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content is zeros; only the length matters, for the size shown.
            out.write(new byte[bytes]);
        }
        return file;
    }

    private Dialog options(Activity activity) {
        // This always uses the first row, so each caller makes sure the first row is the file it
        // means.
        laidOut(activity).getChildAt(0).performLongClick();
        return ShadowDialog.getLatestDialog();
    }

    /** The list with its rows bound and laid out as the screen shows them. */
    private EmptyRecyclerView laidOut(Activity activity) {
        EmptyRecyclerView list = activity.findViewById(listId);
        // Measuring and laying out at 1080 × 4000 px binds and attaches the rows that fit.
        // getChildCount then counts only those, so tests keep their lists short.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private List<String> titles(Activity activity) {
        EmptyRecyclerView list = laidOut(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.item_title)).getText().toString());
        }
        return titles;
    }

    /** The filter publishes its result from another thread: waits a bounded time for it. */
    private List<String> titlesWhenCount(Activity activity, int count) {
        // Stops as soon as the count matches; after 100 rounds the current titles are returned as
        // they are.
        for (int i = 0; i < 100 && titles(activity).size() != count; i++) {
            idle();
        }
        return titles(activity);
    }

    private int spans(Activity activity) {
        EmptyRecyclerView list = activity.findViewById(listId);
        // A span count of 1 means list mode, and 2 means grid mode.
        return ((GridLayoutManager) list.getLayoutManager()).getSpanCount();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Sorts the given list in place and returns it.
     */
    private static List<String> sorted(List<String> list) {
        Collections.sort(list);
        return list;
    }

    private static SharedPreferences prefs() {
        // Uses the same file and mode as AppPrefs, so this reads what the screen stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
    }

    private static void idle() {
        try {
            // The sleep lets worker threads post their results, and idle then runs everything
            // queued on the main looper.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
