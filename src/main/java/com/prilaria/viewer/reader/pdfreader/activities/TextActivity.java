/*
 * Finds every .txt file under external storage and shows them in a refreshable one-column list or
 * two-column grid, with open, share, rename, location and delete actions for each file. Each
 * rescan is queued on a single background thread. There, scanDirectory recursively appends matches
 * to files, and loadFiles turns them into FileItem rows with the txt icon, clears files, and posts
 * the rows to the main thread to replace items, which the FileAdapter shows. Rename and delete
 * finish with onRefresh, so the list is rebuilt from disk. The layout choice lives under the
 * gridv5 preference and takes effect only in onCreate, which is why changing it recreates the
 * activity.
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
 * Registered as the refresh listener and as the adapter's item listener, so both pull gestures and
 * row actions land in this class.
 */
public class TextActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, DocumentItemListener {


    
    /**
     * Static, and reassigned in every onCreate; the gridv5 and listv5 keys read and written here
     * live in its preferences.
     */
    public static AppPrefs prefs;

    public Toolbar toolbar;

    /**
     * Collected by scanDirectory on the scanner thread and emptied at the end of each loadFiles
     * run.
     */
    public ArrayList<File> files;
    public EmptyRecyclerView recyclerView;
    /**
     * The list the adapter was built with; rows are replaced in place, so the adapter keeps the
     * same reference.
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
     * Performs a full scan on the scanner thread while the refresh indicator shows. items is
     * cleared only after the scan, on the main thread, so the old list stays visible until it is
     * replaced.
     */
    public final void loadFiles() {

        refreshLayout.setRefreshing(true);
        scanner.execute(() -> {
            // The whole external storage tree is walked each time; nothing is cached between
            // refreshes.
            scanDirectory(new File(Environment.getExternalStorageDirectory().getAbsolutePath()));
            ArrayList<FileItem> newItems = new ArrayList<>();
            for (int i = 0; i < files.size(); i++) {

                String name = files.get(i).getName();
                // Only names ending in .txt are collected, so a dot is always present.
                // "notes.old.txt" becomes title "notes.old" and type ".txt".
                String title = name.substring(0, name.lastIndexOf("."));
                String type = name.substring(name.lastIndexOf("."));

                // Size in KB, truncated: 1500 bytes gives 1, and anything under 1024 bytes gives
                // 0.
                int size = Integer.parseInt(String.valueOf(files.get(i).length() / 1024));

                String path = files.get(i).getPath();


                newItems.add(new FileItem(title, type, R.drawable.txt, files.get(i), size, path));

            }
            // Without this clear, the next scan would add to the leftover entries and show every
            // file twice.
            files.clear();
            // Only the final list is posted back, so the adapter never sees a half-built scan.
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
        setContentView(R.layout.activity_text);
        prefs = new AppPrefs(this);

        //Toolbar
        toolbar = findViewById(R.id.toolbarPpt);
        setSupportActionBar(toolbar);

        //Setup File List
        files = new ArrayList<>();
        recyclerView = findViewById(R.id.recyc_view);
        recyclerView.setEmptyView(findViewById(R.id.emp_view));
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        items = new ArrayList<>();

        // Two columns only when gridv5 is exactly "yes"; an unset key defaults to "" and gives a
        // single column.
        if (prefs.preferences.getString("gridv5","").equals("yes")) {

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

        // Starts the first background scan once the adapter is attached.
        loadFiles();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The search item opens its SearchView action view, so returning true here only marks the
        // click as handled.
        if (item.getItemId() == R.id.action_search) {
            return true;
        } else {

            int id = item.getItemId();
            if (id == R.id.action_search){
                return true;
            }else if (id == R.id.grid) {

                // listv5 is kept in step with gridv5, though only gridv5 is read in onCreate.
                prefs.editor.putString("listv5", "no");
                prefs.editor.apply();
                prefs.editor.putString("gridv5", "yes");

                prefs.editor.apply();
                // Restarting this screen makes onCreate apply the new layout. The new instance
                // replaces the current one.
                Intent intent = new Intent(TextActivity.this, TextActivity.class);
                startActivity(intent);
                finish();
            } else if (id == R.id.list) {

                prefs.editor.putString("listv5", "yes");

                prefs.editor.apply();
                prefs.editor.putString("gridv5", "no");

                prefs.editor.apply();
                Intent intent = new Intent(TextActivity.this, TextActivity.class);
                startActivity(intent);
                finish();
            }

        }
        // Falls back to the default handling for any other item, and also after a layout restart
        // has been launched.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void showFileOptions(final FileItem item) {

        // A plain Dialog lists the file's details and offers share, rename, location and delete;
        // each action closes it.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.fragment_bottom_sheet_dialog);
        getLayoutInflater().inflate(R.layout.fragment_bottom_sheet_dialog, null);

        ImageView iv_doc = dialog.findViewById(R.id.iv_doc);
        // item.image holds R.drawable.txt from loadFiles, which Glide loads into the icon view.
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
                // The FileProvider authority from resources turns the file into a content Uri; the
                // read grant and the resolver's MIME type let the chosen app open it.
                Uri uri = FileProvider.getUriForFile(TextActivity.this,getResources().getString(R.string.file_provider_authority),item.file);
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

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(TextActivity.this);
                alertDialog.setTitle("Rename");
                final EditText input = new EditText(TextActivity.this.getApplicationContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                input.setLayoutParams(lp);
                // Pre-filled with the title only, with the cursor at the end; item.type is
                // appended again when renaming.
                input.setText(item.title);
                input.setSelection(input.getText().length());
                alertDialog.setView(input);

                alertDialog.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {
                                if (!item.file.renameTo(new File(item.file.getParent(), input.getText().toString() + item.type))) {
                                    Toast.makeText(TextActivity.this, "Rename failed", Toast.LENGTH_SHORT).show();
                                }
                                adapter.notifyDataSetChanged();

                                // Rebuilds the list from disk; it runs on both success and failure
                                // so the list reflects what actually happened.
                                TextActivity.this.onRefresh();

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

                // Shows the full file path in a long toast.
                Toast.makeText(getApplicationContext(), item.path, Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });

        LinearLayout llDelete = dialog.findViewById(R.id.ll_delete);
        llDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder adb = new AlertDialog.Builder(TextActivity.this);
                adb.setTitle("Delete!");
                adb.setMessage("Are you sure to delete " + item.title + item.type + " ?");
                adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // A false result means the file is still there; the following rescan keeps
                        // the list in line with the disk.
                        if (!item.file.delete()) {
                            Toast.makeText(TextActivity.this, "Delete failed", Toast.LENGTH_SHORT).show();
                        }
                        adapter.notifyDataSetChanged();

                        TextActivity.this.onRefresh();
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

    // Recursively collects .txt files below the given directory into files
    public ArrayList<File> scanDirectory (File directory) {
        // A null listing, as for an unreadable folder, is skipped; subfolders are searched in full
        // before the next entry.
        File[] fList = directory.listFiles();
        if (fList != null && fList.length > 0) {
            for (int i = 0; i < fList.length; i++) {
                if (fList[i].isDirectory()) {
                    scanDirectory(fList[i]);
                } else {
                    // Only lower-case ".txt" matches, so "README.TXT" is left out.
                    if (fList[i].getName().endsWith(".txt")) {
                        files.add(fList[i]);
                    }
                }
            }
        }
        // Returns the shared files list; loadFiles reads the field rather than this return value.
        return files;
    }

    @Override
    public void onBackPressed() {

        // Back always finishes this screen and opens HomeActivity instead of the default back
        // navigation.
        finish();
        startActivity(new Intent(this, HomeActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Ties the SearchView to this activity's searchable configuration and removes its width
        // limit.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);

        searchView = (SearchView) searchMenuItem.getActionView();

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting a query filters the adapter through a new DocumentFilter; false lets
                // the SearchView apply its default submit behaviour.
                adapter.new DocumentFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each text change refilters at once, so results follow the typing.
                adapter.new DocumentFilter().filter(newText);
                return false;
            }
        };

        searchView.setOnQueryTextListener(listener);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onRefresh() {
        // Triggered by the pull gesture and after a rename or delete; the spinner stays on until
        // loadFiles posts the new rows.
        refreshLayout.setRefreshing(true);
        loadFiles();
    }
}
