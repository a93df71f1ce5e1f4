/*
 * Lists every .ppt and .pptx file found under external storage in a pull-to-refresh list, and lets
 * the user open, share, rename, locate or delete each one. loadFiles runs scanDirectory on a
 * single background thread, which fills the shared files list. It then turns those entries into
 * FileItem rows, empties files, and has the main thread swap the rows into items, the list the
 * FileAdapter shows. Row callbacks arrive through openFile and showFileOptions, and the rename and
 * delete actions end in onRefresh, which starts a new scan. The grid or list choice is kept in
 * preferences and applied only in onCreate, so switching it restarts the activity.
 */
package com.prilaria.viewer.reader.pdfreader.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import docs.browser.files.list.core.adapter.FileAdapter;
import docs.browser.files.list.core.adapter.FileAdapter.DocumentItemListener;
import docs.browser.files.list.core.decoration.GridSpacingDecoration;
import docs.browser.files.list.core.model.FileItem;
import docs.browser.files.list.core.prefs.AppPrefs;

import com.prilaria.viewer.reader.pdfreader.R;
import com.prilaria.viewer.reader.pdfreader.utils.EmptyRecyclerView;
import com.pdftron.pdf.controls.DocumentActivity;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves as both the pull-to-refresh listener and the adapter's DocumentItemListener, so row
 * actions call back into openFile and showFileOptions.
 */
public class PptActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, DocumentItemListener {

    
    /**
     * Shared by all instances and replaced on each onCreate; its preferences hold the gridv6 and
     * listv6 layout keys.
     */
    public static AppPrefs prefs;

    public Toolbar toolbar;

    /**
     * Scratch list that scanDirectory appends to on the scanner thread; loadFiles reads it and
     * then clears it, so it is empty between scans.
     */
    public ArrayList<File> files;
    public EmptyRecyclerView recyclerView;
    /**
     * Backing list of the adapter; it changes only on the main thread after a scan, followed by
     * notifyDataSetChanged.
     */
    public List<FileItem> items;

    public SwipeRefreshLayout refreshLayout;
    public FileAdapter adapter;

    public SearchView searchView;
    /** Runs the rescans one at a time, off the main thread, as they all fill files. */
    private static final ExecutorService scanner = Executors.newSingleThreadExecutor();

    @Override
    public void openFile(FileItem item) {
        DocumentActivity.openDocument(this,  Uri.fromFile(new File(item.path)));

    }

    /**
     * Rebuilds items from a full scan on the scanner thread. The refresh indicator is switched on
     * here and off on the main thread once the result is shown.
     */
    public final void loadFiles() {
        refreshLayout.setRefreshing(true);
        scanner.execute(() -> {
            // Starts at the external storage root, so every matching file on shared storage ends
            // up in files.
            scanDirectory(new File(Environment.getExternalStorageDirectory().getAbsolutePath()));
            ArrayList<FileItem> newItems = new ArrayList<>();
            for (int i = 0; i < files.size(); i++) {

                String name = files.get(i).getName();
                // Only names ending in .ppt or .pptx are collected, so lastIndexOf always finds a
                // dot: "talk.final.pptx" gives title "talk.final" and type ".pptx".
                String title = name.substring(0, name.lastIndexOf("."));
                String type = name.substring(name.lastIndexOf("."));

                // Whole kilobytes, rounded down by the long division: a 5000-byte file gives 4,
                // and a file under 1024 bytes gives 0.
                int size = Integer.parseInt(String.valueOf(files.get(i).length() / 1024));

                String path = files.get(i).getPath();


                newItems.add(new FileItem(title, type, R.drawable.ppt, files.get(i), size, path));

            }
            // Emptied so the next scan starts from nothing; without this, each refresh would
            // append a second copy of every file.
            files.clear();
            // The adapter's list and the refresh spinner are touched only on the main thread,
            // after the whole scan has finished.
            runOnUiThread(() -> {
                items.clear();
                items.addAll(newItems);
                refreshLayout.setRefreshing(false);
                adapter.notifyDataSetChanged();
            });
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ppt);
        prefs = new AppPrefs(this);

        //Toolbar
        toolbar = findViewById(R.id.toolbarPpt);
        setSupportActionBar(toolbar);

        //Setup File List
        files = new ArrayList<>();
        recyclerView = findViewById(R.id.recy_view);
        recyclerView.setEmptyView(findViewById(R.id.empty_view));
        refreshLayout = findViewById(R.id.swipe_ref_layout);
        refreshLayout.setOnRefreshListener(this);

        items = new ArrayList<>();

        // Only the exact value "yes" selects the two-column grid; a missing key reads as "" and
        // falls through to the one-column list.
        if (prefs.preferences.getString("gridv6","").equals("yes")) {

            adapter = new FileAdapter(getApplicationContext(), items, this);
            recyclerView.addItemDecoration(new GridSpacingDecoration(getApplicationContext()));
            recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

        }else {

            adapter = new FileAdapter(getApplicationContext(), items, this);
            recyclerView.addItemDecoration(new GridSpacingDecoration(getApplicationContext()));
            recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(),1));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

        }

        // The first scan runs as soon as the views and adapter exist.
        loadFiles();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The search item is driven by its SearchView action view, so the click is only consumed
        // here.
        if (item.getItemId() == R.id.action_search) {
            return true;
        } else {
           int id = item.getItemId();
           if (id == R.id.action_search){
               return true;
           }else if (id == R.id.grid) {

               // Both layout keys are written, though onCreate reads only gridv6.
               prefs.editor.putString("listv6", "no");
               prefs.editor.apply();
               prefs.editor.putString("gridv6", "yes");

               prefs.editor.apply();
               // A fresh instance is started so that onCreate reads the new setting, and it
               // replaces this one.
               Intent intent = new Intent(PptActivity.this, PptActivity.class);
               startActivity(intent);
               finish();
           } else if (id == R.id.list) {

               prefs.editor.putString("listv6", "yes");

               prefs.editor.apply();
               prefs.editor.putString("gridv6", "no");

               prefs.editor.apply();
               Intent intent = new Intent(PptActivity.this, PptActivity.class);
               startActivity(intent);
               finish();
           }
        }

        // Reached for unhandled items, and also after the grid or list restart has been started.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void showFileOptions(final FileItem item) {

        // Builds a plain Dialog showing the file's icon, title, type and size, with share, rename,
        // location and delete actions; each action dismisses it when it is done.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.fragment_bottom_sheet_dialog);
        getLayoutInflater().inflate(R.layout.fragment_bottom_sheet_dialog, null);

        ImageView iv_doc = dialog.findViewById(R.id.iv_doc);
        // item.image is the drawable resource id set in loadFiles, which Glide loads into the
        // icon.
        Glide.with(getApplicationContext()).load(item.image).into(iv_doc);

        TextView tvTitle = dialog.findViewById(R.id.tv_title);
        tvTitle.setText(item.title);

        TextView tvType = dialog.findViewById(R.id.tv_type);
        tvType.setText(item.type);

        TextView tvSize = dialog.findViewById(R.id.tv_size);
        tvSize.setText(String.valueOf(item.size) + " KB");


        LinearLayout llShare = dialog.findViewById(R.id.ll_share);
        llShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A content Uri from the FileProvider authority in resources, together with the
                // read grant, lets the receiving app open the file; the MIME type comes from the
                // content resolver.
                Uri uri = FileProvider.getUriForFile(PptActivity.this,getResources().getString(R.string.file_provider_authority),item.file);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.setType(getContentResolver().getType(uri));

                share.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(share, "Share File Using"));
                dialog.dismiss();
            }
        });

        LinearLayout llRename = dialog.findViewById(R.id.ll_rename);
        llRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(PptActivity.this);
                alertDialog.setTitle("Rename");
                final EditText input = new EditText(PptActivity.this.getApplicationContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                input.setLayoutParams(lp);
                // The field starts with the title without its extension, with the cursor at the
                // end; the extension is added back on OK.
                input.setText(item.title);
                input.setSelection(input.getText().length());
                alertDialog.setView(input);

                alertDialog.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // The new file keeps the old folder and type: typing "deck" for a
                                // .pptx gives "deck.pptx". renameTo returns false when it fails,
                                // and that only shows a toast.
                                if (!item.file.renameTo(new File(item.file.getParent(), input.getText().toString() + item.type))) {
                                    Toast.makeText(PptActivity.this, "Rename failed", Toast.LENGTH_SHORT).show();
                                }
                                adapter.notifyDataSetChanged();

                                // A rescan rebuilds items from disk so the file appears under its
                                // current name; it runs whether or not the rename worked.
                                PptActivity.this.onRefresh();

                                dialogInterface.dismiss();
                                dialog.dismiss();
                            }
                        });

                alertDialog.setNegativeButton("Canel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {

                            }
                        });

                alertDialog.show();
            }
        });

        LinearLayout llLocation = dialog.findViewById(R.id.ll_location);
        llLocation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Shows the full path in a long toast.
                Toast.makeText(getApplicationContext(), item.path, Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });

        LinearLayout llDelete = dialog.findViewById(R.id.ll_delete);
        llDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder adb = new AlertDialog.Builder(PptActivity.this);
                adb.setTitle("Delete!");
                adb.setMessage("Are you sure to delete " + item.title + item.type + " ?");
                adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // delete returns false when the file could not be removed; the rescan
                        // still runs, so the list matches what is on disk.
                        if (!item.file.delete()) {
                            Toast.makeText(PptActivity.this, "Delete failed", Toast.LENGTH_SHORT).show();
                        }
                        adapter.notifyDataSetChanged();

                        PptActivity.this.onRefresh();
                        dialogInterface.dismiss();
                        dialog.dismiss();

                    }
                });
                adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                }).show();
            }
        });

        dialog.show();
    }

    // Recursively collects .ppt and .pptx files below the given directory into files
    public ArrayList<File> scanDirectory (File directory) {
        // listFiles returns null for unreadable folders, which are skipped; each subfolder is
        // searched in full before the next entry in listing order.
        File[] fList = directory.listFiles();
        if (fList != null && fList.length > 0) {
            for (int i = 0; i < fList.length; i++) {
                if (fList[i].isDirectory()) {
                    scanDirectory(fList[i]);
                } else {
                    // Matching is case sensitive, so "Slides.PPTX" is not collected.
                    if (fList[i].getName().endsWith(".ppt") || fList[i].getName().endsWith(".pptx")) {
                        files.add(fList[i]);
                    }
                }
            }
        }
        // Returns the shared files list itself; loadFiles ignores the result and reads files
        // directly.
        return files;
    }

    @Override
    public void onBackPressed() {

        // Back finishes this screen and starts HomeActivity instead of using the default back
        // navigation.
        finish();
        startActivity(new Intent(this, HomeActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Connects the SearchView to this activity's searchable configuration and lets it span the
        // full toolbar width.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);

         searchView = (SearchView) searchMenuItem.getActionView();

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Each submitted query runs a new DocumentFilter on the adapter; returning false
                // leaves the SearchView's default handling in place.
                adapter
                        .new DocumentFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke, so the list narrows while the user types.
                adapter.new DocumentFilter().filter(newText);
                return false;
            }
        };

        searchView.setOnQueryTextListener(listener);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onRefresh() {
        // Called by the pull gesture and after a rename or delete; loadFiles switches the
        // indicator on as well, and the main-thread update switches it off.
        refreshLayout.setRefreshing(true);
        loadFiles();
    }
}
