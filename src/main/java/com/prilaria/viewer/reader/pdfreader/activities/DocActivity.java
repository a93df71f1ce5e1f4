/*
 * Lists the Word documents (.doc and .docx) found under external storage and offers open, share,
 * rename, delete and location actions for each. onCreate picks one or two columns from the
 * "gridv2" preference and calls reloadFiles. reloadFiles walks storage through scanDirectory on a
 * single-thread executor, wraps each match in a FileItem with the Word icon, and posts the list to
 * the adapter on the main thread. Swipes, renames and deletes all rescan through onRefresh, and
 * the adapter calls back into openFile and showFileOptions.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

import com.prilaria.viewer.reader.pdfreader.R;
import com.prilaria.viewer.reader.pdfreader.utils.EmptyRecyclerView;
import com.pdftron.pdf.controls.DocumentActivity;

import com.bumptech.glide.Glide;
import docs.browser.files.list.core.adapter.FileAdapter;
import docs.browser.files.list.core.adapter.FileAdapter.DocumentItemListener;
import docs.browser.files.list.core.decoration.GridSpacingDecoration;
import docs.browser.files.list.core.model.FileItem;
import docs.browser.files.list.core.prefs.AppPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DocActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, DocumentItemListener {
    public Toolbar toolbar;
    /**
     * Scan accumulator that scanDirectory appends to on the scanner thread; it is emptied after
     * each scan.
     */
    public ArrayList<File> fileList;
    public SwipeRefreshLayout refreshLayout;
    public EmptyRecyclerView emptyRecyclerView;
    /**
     * List handed to the adapter at construction. It is changed only in place, on the main thread,
     * so the adapter's list object is the one that gets updated.
     */
    public List<FileItem> fileItems;
    public FileAdapter adapter;
    public SearchView searchView;
    /**
     * Static, so each onCreate replaces it; the list/grid menu items write through its editor.
     */
    public static AppPrefs appPrefs;
    /** Runs the rescans one at a time, off the main thread, as they all fill fileList. */
    private static final ExecutorService scanner = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc);
        appPrefs = new AppPrefs(this);
        toolbar = findViewById(R.id.toolbarDoc);
        setSupportActionBar(toolbar);

        fileList = new ArrayList<>();
        emptyRecyclerView = findViewById(R.id.recycle_view);
        emptyRecyclerView.setEmptyView(findViewById(R.id.empty_vie));
        refreshLayout = findViewById(R.id.swip_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        fileItems = new ArrayList<>();

        // A missing "gridv2" reads as "", so the single column is the default. The key is separate
        // from "gridv", so this screen keeps its own layout choice. Both branches give the adapter
        // the application context and differ only in span count.
        if (appPrefs.preferences.getString("gridv2", "").equals("yes")) {
            adapter = new FileAdapter(getApplicationContext(), fileItems, this);
            emptyRecyclerView.addItemDecoration(new GridSpacingDecoration(getApplicationContext()));
            emptyRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
            emptyRecyclerView.setItemAnimator(new DefaultItemAnimator());
            emptyRecyclerView.setAdapter(adapter);
        } else {
            adapter = new FileAdapter(getApplicationContext(), fileItems, this);
            emptyRecyclerView.addItemDecoration(new GridSpacingDecoration(getApplicationContext()));
            emptyRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
            emptyRecyclerView.setItemAnimator(new DefaultItemAnimator());
            emptyRecyclerView.setAdapter(adapter);
        }

        // The first scan starts at once, with the spinner shown until the result is posted.
        reloadFiles();

    }

    /**
     * Rescans all of external storage on the scanner thread while the refresh spinner shows, then
     * shows the result on the main thread. fileList must be empty on entry because scanDirectory
     * appends to it, and the clear() below keeps that true between calls.
     */
    public final void reloadFiles() {

        refreshLayout.setRefreshing(true);
        scanner.execute(() -> {
            // Starts from the external storage root, so every listable folder is searched.
            File rootPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            // scanDirectory returns the same fileList object it filled, so the field still points
            // at it after this assignment.
            fileList = scanDirectory(rootPath);
            ArrayList<FileItem> items = new ArrayList<>();

            for (int i = 0; i < fileList.size(); i++) {
                String name = fileList.get(i).getName();
                // Only names ending in .doc or .docx are collected, so a dot always exists. For
                // example, "cv.v2.docx" gives title "cv.v2" and type ".docx".
                String title = name.substring(0, name.lastIndexOf("."));
                String type = name.substring(name.lastIndexOf("."));
                // Whole kilobytes, rounded down: 2,047 bytes gives 1, and files under 1,024 bytes
                // show 0.
                int size = Integer.parseInt(String.valueOf(fileList.get(i).length() / 1024));
                String path = fileList.get(i).getPath();

                // Every item gets the Word drawable, since only Word files are collected.
                items.add(new FileItem(title, type, R.drawable.doc, fileList.get(i), size, path));

            }
            // items keeps its own references, so clearing fileList here leaves the posted result
            // intact and the list empty for the next scan.
            fileList.clear();
            // Only this main-thread block touches fileItems and the adapter, so the adapter never
            // sees a half-built list.
            runOnUiThread(() -> {
                fileItems.clear();
                fileItems.addAll(items);
                refreshLayout.setRefreshing(false);
                adapter.notifyDataSetChanged();
            });
        });


    }

    @Override
    public void openFile(FileItem fileItem) {
        File file = new File(fileItem.path);
        DocumentActivity.openDocument(this, Uri.fromFile(file));

    }

    /**
     * Builds a plain Dialog from the bottom-sheet layout with share, rename, location and delete
     * rows. Rename and delete confirm in a separate AlertDialog, and their OK/Yes paths close both
     * dialogs and then rescan.
     */
    @Override
    public void showFileOptions(final FileItem fileItem) {

        final Dialog dialog = new Dialog(DocActivity.this);
        dialog.setContentView(R.layout.fragment_bottom_sheet_dialog);
        LayoutInflater layoutInflater = getLayoutInflater();
        layoutInflater.inflate(R.layout.fragment_bottom_sheet_dialog, null);

        ImageView iv_doc = dialog.findViewById(R.id.iv_doc);
        Glide.with(getApplicationContext()).load(fileItem.image).into(iv_doc);

        TextView tv_title = dialog.findViewById(R.id.tv_title);
        tv_title.setText(fileItem.title);

        TextView tv_type = dialog.findViewById(R.id.tv_type);
        tv_type.setText(fileItem.type);

        TextView tv_size = dialog.findViewById(R.id.tv_size);
        tv_size.setText(String.valueOf(fileItem.size) + " KB");

        LinearLayout ll_share = dialog.findViewById(R.id.ll_share);
        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares a content Uri from the app's FileProvider authority, with read permission
                // granted to the receiver and the MIME type resolved from that Uri.
                Uri uri = FileProvider.getUriForFile(DocActivity.this, getResources().getString(R.string.file_provider_authority), fileItem.file);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType(getContentResolver().getType(uri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                startActivity(Intent.createChooser(shareIntent, "Share File Using"));
                dialog.dismiss();
            }
        });

        LinearLayout ll_rename = dialog.findViewById(R.id.ll_rename);
        ll_rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(DocActivity.this);
                alertDialog.setTitle("Rename");
                final EditText editText = new EditText(getApplicationContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                editText.setLayoutParams(lp);
                editText.setText(fileItem.title);
                editText.setSelection(editText.getText().length());
                alertDialog.setView(editText);
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The typed text plus the original extension, in the same folder. For
                        // example, "cv" edited to "resume" on a ".docx" gives "resume.docx". A
                        // failure shows only a toast, and the rescan runs either way.
                        if (!fileItem.file.renameTo(new File(fileItem.file.getParent(), editText.getText().toString() + fileItem.type))) {
                            Toast.makeText(DocActivity.this, "Rename failed", Toast.LENGTH_SHORT).show();
                        }
                        adapter.notifyDataSetChanged();
                        DocActivity.this.onRefresh();
                        dialogInterface.dismiss();
                        dialog.dismiss();
                    }
                });
                alertDialog.setNegativeButton("Canel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                alertDialog.show();
            }
        });

        LinearLayout ll_location = dialog.findViewById(R.id.ll_location);
        ll_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The location is shown only as a long toast with the stored path.
                Toast.makeText(DocActivity.this.getApplicationContext(), fileItem.path, Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });

        LinearLayout ll_delete = dialog.findViewById(R.id.ll_delete);
        ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(DocActivity.this);
                alertDialog.setTitle("Delete!");
                alertDialog.setMessage("Are you sure to delete " + fileItem.title + fileItem.type + " ?");
                alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // delete() returns false if the file could not be removed, for example if
                        // it is already gone. The following rescan brings the list back in line
                        // with storage in both cases.
                        if (!fileItem.file.delete()) {
                            Toast.makeText(DocActivity.this, "Delete failed", Toast.LENGTH_SHORT).show();
                        }
                        adapter.notifyDataSetChanged();
                        DocActivity.this.onRefresh();
                        dialogInterface.dismiss();
                        dialog.dismiss();
                    }
                });
                alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
        dialog.show();
    }

    // Recursively collects Word documents into fileList.
    public ArrayList<File> scanDirectory(File rootPath) {
        // listFiles returns null for unreadable paths, and the check skips those subtrees. The
        // recursive call's result can be ignored because all levels append to, and return, the
        // same fileList.
        File[] listFile = rootPath.listFiles();
        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    scanDirectory(listFile[i]);
                } else {
                    // The case-sensitive suffix test keeps only lowercase ".doc" and ".docx"
                    // names; ".DOCX" is not collected.
                    if (listFile[i].getName().endsWith(".doc") || listFile[i].getName().endsWith(".docx")) {

                        fileList.add(listFile[i]);
                    }
                }
            }
        }
        return fileList;
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen and explicitly opens HomeActivity.
        finish();
        startActivity(new Intent(DocActivity.this, HomeActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        SearchManager manager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(manager.getSearchableInfo(getComponentName()));
        // Integer.MAX_VALUE lets the expanded search field fill the toolbar. Every submit and
        // keystroke runs a new DocumentFilter over the adapter.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                adapter.new DocumentFilter().filter(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                adapter.new DocumentFilter().filter(s);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.action_search:
                return true;
            // Saves both keys, then replaces this screen with a new DocActivity so its onCreate reads
            // "gridv2" again. Only "gridv2" is read back in this class.
            case R.id.list:
                appPrefs.editor.putString("listv2", "yes");
                appPrefs.editor.apply();
                appPrefs.editor.putString("gridv2", "no");
                appPrefs.editor.apply();
                startActivity(new Intent(this, DocActivity.class));
                finish();
                break;

            case R.id.grid:
                appPrefs.editor.putString("listv2", "no");
                appPrefs.editor.apply();
                appPrefs.editor.putString("gridv2", "yes");
                appPrefs.editor.apply();
                startActivity(new Intent(this, DocActivity.class));
                finish();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Entry point for the swipe gesture and for the rescans after rename or delete.
     */
    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        reloadFiles();

    }
}
