/*
 * Lists PDF, Word, Excel, PowerPoint and text files found anywhere under external storage, and
 * lets the user open, share, rename, delete or locate each one. onCreate picks a one- or
 * two-column grid from the saved "gridv" preference and starts reloadFiles. reloadFiles walks
 * storage through scanDirectory on a shared single-thread executor, turns each match into a
 * FileItem with a type icon, and hands the list to the adapter on the main thread.
 * Swipe-to-refresh, rename and delete all end in onRefresh, which runs the same rescan. The
 * adapter calls back into openFile and showFileOptions, and every search query is passed to the
 * adapter's DocumentFilter.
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

public class AllActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, DocumentItemListener
{
    /**
     * Scan accumulator that scanDirectory appends to on the scanner thread. It is emptied after
     * each scan; the adapter is given fileItems, not this list.
     */
    public ArrayList<File> fileList;
    public SwipeRefreshLayout refreshLayout;
    public EmptyRecyclerView emptyRecyclerView;
    /**
     * List handed to the adapter at construction. It is changed only in place, and only on the
     * main thread (clear, then addAll), so the object the adapter holds is the one that gets
     * updated.
     */
    public List<FileItem> fileItems;
    public FileAdapter adapter;
    public SearchView searchView;
    /**
     * Static, so each onCreate replaces it with one built from the newest activity;
     * onOptionsItemSelected writes the layout choice through its editor.
     */
    public static AppPrefs appPrefs;
    /** Runs the rescans one at a time, off the main thread, as they all fill fileList. */
    private static final ExecutorService scanner = Executors.newSingleThreadExecutor();

    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all);
        fileList = new ArrayList<>();
        toolbar = findViewById(R.id.toolbarr);
        setSupportActionBar(toolbar);
        toolbar.setTitle("All Doc");
        appPrefs = new AppPrefs(this);
        emptyRecyclerView = findViewById(R.id.recycler_view);
        emptyRecyclerView.setEmptyView(findViewById(R.id.empty_view));
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        fileItems = new ArrayList<>();


        // A missing key reads as "", so the single-column list is the default and only the exact
        // value "yes" selects two columns. The branches differ only in span count and in the
        // context given to the adapter: the activity itself in grid mode, the application context
        // otherwise.
        if (appPrefs.preferences.getString("gridv","").equals("yes")) {
            adapter = new FileAdapter(this, fileItems, this);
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
        // Starts the first scan at once; the spinner stays up until the posted result arrives.
        reloadFiles();
    }
    /**
     * Rebuilds fileItems from a full rescan of external storage, run on the scanner thread while
     * the refresh spinner shows; the result is shown on the main thread. This needs fileList to be
     * empty on entry because scanDirectory appends to it. The clear() before the result is posted
     * keeps that true for the next call.
     */
    public final void reloadFiles()
    {
        refreshLayout.setRefreshing(true);
        scanner.execute(() -> {
            // Starts from the external storage root, so every folder the app can list is walked.
            File rootPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            // scanDirectory returns the same fileList object it appended to, so after this
            // assignment the field still points at the filled list.
            fileList = scanDirectory(rootPath);
            ArrayList<FileItem> items = new ArrayList<>();

            for (int i = 0; i < fileList.size(); i++)
            {
                String name = fileList.get(i).getName();
                // Every collected name ends in one of the eight extensions, so a dot is always
                // found. For example, "report.final.pdf" gives title "report.final" and type
                // ".pdf", with the dot kept in the type.
                String title = name.substring(0, name.lastIndexOf("."));
                String type = name.substring(name.lastIndexOf("."));
                // Whole kilobytes, rounded down: a 1,500-byte file gives 1 and anything under
                // 1,024 bytes gives 0.
                int size = Integer.parseInt(String.valueOf(fileList.get(i).length() / 1024));
                String path = fileList.get(i).getPath();
                int fileImage;
                // The cases match the same exact lowercase suffixes that scanDirectory accepts.
                // Every scanned file therefore gets a type-specific icon.
                switch (type) {
                    case ".pdf":
                        fileImage = R.drawable.pdf;
                        break;
                    case ".doc":
                    case ".docx":
                        fileImage = R.drawable.doc;
                        break;
                    case ".ppt":
                    case ".pptx":
                        fileImage = R.drawable.ppt;
                        break;
                    case ".txt":
                        fileImage = R.drawable.txt;
                        break;
                    case ".xls":
                    case ".xlsx":
                        fileImage = R.drawable.xls;
                        break;
                    default:
                        fileImage = R.mipmap.ic_launcher;
                }
                items.add(new FileItem(title, type, fileImage, fileList.get(i), size, path));

            }
            // items holds its own references to the FileItems, so clearing fileList here does not
            // touch what is posted.
            fileList.clear();
            // The worker builds a separate items list and swaps it in here on the main thread, so
            // the adapter never sees a half-filled list.
            runOnUiThread(() -> {
                fileItems.clear();
                fileItems.addAll(items);
                refreshLayout.setRefreshing(false);
                // The whole data set is invalidated because any number of rows may have been
                // added, removed or reordered.
                adapter.notifyDataSetChanged();
            });
        });

    }

    @Override
    public void openFile(FileItem fileItem)
    {
        File file;
        switch (fileItem.type)
        {

            case ".doc":
                file = new File(fileItem.path);
                break;

            case ".docx":
                file = new File(fileItem.path);
                break;

            case ".xls":
                file = new File(fileItem.path);
                break;

            case ".xlsx":
                file = new File(fileItem.path);
                break;

            case ".ppt":
                file = new File(fileItem.path);
                break;

            case ".pptx":
                file = new File(fileItem.path);
                break;

            case ".pdf":
                file = new File(fileItem.path);
                break;

            case ".txt":
                file = new File(fileItem.path);
                break;

            default:
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                return;
        }

        DocumentActivity.openDocument(this, Uri.fromFile(file));
    }

    /**
     * Builds a plain Dialog from the bottom-sheet layout and wires its four rows: share, rename,
     * location and delete. Share and location close the dialog themselves. Rename and delete first
     * ask in a separate AlertDialog, and only their OK/Yes paths close both dialogs and trigger a
     * rescan.
     */
    @Override
    public void showFileOptions(final FileItem fileItem)
    {
        final Dialog dialog = new Dialog(AllActivity.this);
        dialog.setContentView(R.layout.fragment_bottom_sheet_dialog);
        LayoutInflater layoutInflater = getLayoutInflater();
        layoutInflater.inflate(R.layout.fragment_bottom_sheet_dialog, null);

        ImageView iv_doc = dialog.findViewById(R.id.iv_doc);
        // fileItem.image is the drawable resource id picked by type in reloadFiles.
        Glide.with(getApplicationContext()).load(fileItem.image).into(iv_doc);

        TextView tv_title = dialog.findViewById(R.id.tv_title);
        tv_title.setText(fileItem.title);

        TextView tv_type = dialog.findViewById(R.id.tv_type);
        tv_type.setText(fileItem.type);

        TextView tv_size = dialog.findViewById(R.id.tv_size);
        tv_size.setText(String.valueOf(fileItem.size) + " KB");

        LinearLayout ll_share = dialog.findViewById(R.id.ll_share);
        ll_share.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The file is shared as a content Uri from the app's FileProvider authority, not
                // as a raw path. FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read it,
                // and the MIME type is taken from the resolver for that Uri.
                Uri uri = FileProvider.getUriForFile(AllActivity.this, getResources().getString(R.string.file_provider_authority), fileItem.file);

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
        ll_rename.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(AllActivity.this);
                alertDialog.setTitle("Rename");
                final EditText editText = new EditText(getApplicationContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                editText.setLayoutParams(lp);
                editText.setText(fileItem.title);
                editText.setSelection(editText.getText().length());
                alertDialog.setView(editText);
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // The new name is the typed text plus the original extension, in the same
                        // folder. For example, editing "notes" to "minutes" on a ".txt" file
                        // renames it to "minutes.txt". A failure shows only a toast, and the
                        // rescan below runs either way.
                        if (!fileItem.file.renameTo(new File(fileItem.file.getParent(), editText.getText().toString() + fileItem.type)))
                        {
                            Toast.makeText(AllActivity.this, "Rename failed", Toast.LENGTH_SHORT).show();
                        }
                        adapter.notifyDataSetChanged();
                        // A full rescan rebuilds the list from the filesystem instead of patching
                        // fileItems. The notifyDataSetChanged just before it only redraws the
                        // current rows until the scan result lands.
                        AllActivity.this.onRefresh();
                        dialogInterface.dismiss();
                        dialog.dismiss();
                    }
                });
                alertDialog.setNegativeButton("Canel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    { }
                });
                alertDialog.show();
            }
        });

        LinearLayout ll_location = dialog.findViewById(R.id.ll_location);
        ll_location.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The location is shown only as a long toast holding the stored path.
                Toast.makeText(AllActivity.this.getApplicationContext(), fileItem.path, Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });

        LinearLayout ll_delete = dialog.findViewById(R.id.ll_delete);
        ll_delete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(AllActivity.this);
                alertDialog.setTitle("Delete!");
                alertDialog.setMessage("Are you sure to delete " + fileItem.title + fileItem.type + " ?");
                alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // delete() returns false when the file could not be removed, for example
                        // if it vanished since the last scan. The list is rescanned either way, so
                        // it matches storage.
                        if (!fileItem.file.delete())
                        {
                            Toast.makeText(AllActivity.this, "Delete failed", Toast.LENGTH_SHORT).show();
                        }
                        adapter.notifyDataSetChanged();
                        AllActivity.this.onRefresh();
                        dialogInterface.dismiss();
                        dialog.dismiss();
                    }
                });
                alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
        dialog.show();
    }

    // Recursively collects supported documents into fileList.
    public ArrayList<File> scanDirectory(File rootPath)
    {
        // listFiles returns null for unreadable paths, and such subtrees are skipped silently; an
        // empty folder adds nothing. The recursive call's return value can be ignored because
        // every level appends to, and returns, the same fileList.
        File[] listFile = rootPath.listFiles();
        if (listFile != null && listFile.length > 0)
        {
            for (int i = 0; i < listFile.length; i++)
            {
                if (listFile[i].isDirectory())
                {
                    scanDirectory(listFile[i]);
                }
                else
                {
                    // endsWith compares the exact, case-sensitive tail of the name, so "A.PDF" is
                    // not collected. A name ending in ".docx" matches only the ".docx" test, not
                    // ".doc".
                    if (listFile[i].getName().endsWith(".doc") || listFile[i].getName().endsWith(".docx") || listFile[i].getName().endsWith(".xls") || listFile[i].getName().endsWith(".xlsx")
                            || listFile[i].getName().endsWith(".ppt") || listFile[i].getName().endsWith(".pptx") || listFile[i].getName().endsWith(".pdf") || listFile[i].getName().endsWith(".txt"))
                    {

                        fileList.add(listFile[i]);
                    }
                }
            }
        }
        return fileList;
    }

    /**
     * Back closes this screen and explicitly starts HomeActivity.
     */
    @Override
    public void onBackPressed()
    {
        finish();
        startActivity(new Intent(AllActivity.this, HomeActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The searchable configuration for this component is attached to the toolbar's search
        // view. Submitting a query and each keystroke both run a new DocumentFilter over the
        // adapter.
        SearchManager manager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(manager.getSearchableInfo(getComponentName()));
        // Integer.MAX_VALUE lets the expanded search field take the full toolbar width.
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
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_search)
        {
            return true;
        }
        switch (item.getItemId())
        {
            case R.id.action_search:
                return true;
            // Writes both keys, then replaces this screen with a new AllActivity so its onCreate
            // reads the new "gridv" value and builds the matching layout. Only "gridv" is ever read
            // back in this class.
            case R.id.list:
                appPrefs.editor.putString("listv", "yes");
                appPrefs.editor.apply();
                appPrefs.editor.putString("gridv", "no");
                appPrefs.editor.apply();
                startActivity(new Intent(this,AllActivity.class));
                finish();
                break;

            case R.id.grid:
                appPrefs.editor.putString("listv", "no");
                appPrefs.editor.apply();
                appPrefs.editor.putString("gridv", "yes");
                appPrefs.editor.apply();
                startActivity(new Intent(this,AllActivity.class));
                finish();
                break;

        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Shared entry point for the swipe gesture and for the rescans after rename or delete.
     */
    @Override
    public void onRefresh()
    {
        refreshLayout.setRefreshing(true);
        reloadFiles();
    }
}
