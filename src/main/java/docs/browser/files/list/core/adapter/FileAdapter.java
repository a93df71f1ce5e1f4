/*
 * The caller owns items and refills it in place, while shown points either at that same list or at
 * a filtered copy; getItemCount and onBindViewHolder read only shown. DocumentFilter builds
 * matches on the Filter's worker thread and publishes them on the main thread, where it records
 * the query. The observer that the constructor registers then reapplies that query after each of
 * the caller's notifyDataSetChanged calls.
 */
package docs.browser.files.list.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaria.viewer.reader.pdfreader.R;

import docs.browser.files.list.core.model.FileItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows the caller's own list of documents, which the caller refills before calling
 * notifyDataSetChanged. A DocumentFilter narrows the rows to those matching its query, and each
 * refill is narrowed again by the last query, until an empty query shows the whole list again.
 * A tap opens a row's document, a long press offers its options.
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> {

    public interface DocumentItemListener {
        void openFile(FileItem item);

        void showFileOptions(FileItem item);
    }

    private final Context context;
    /**
     * Never copied here, so the caller's refills are seen directly.
     */
    private final List<FileItem> items;
    private final DocumentItemListener listener;
    private List<FileItem> shown;
    /**
     * Written only in publishResults and empty until the first filter result, so nothing is
     * narrowed before that.
     */
    private CharSequence query = "";

    public FileAdapter(Context context, List<FileItem> items, DocumentItemListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.shown = items;
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // The caller refilled its list: show it narrowed by the query still in force, and
                // tell every observer again, as some were told before this narrowing.
                List<FileItem> matches = matching(query);
                // FileItem has no equals, so this compares items by identity. Example: query "a"
                // shows [A, B]; the caller adds a matching D, so matches becomes [A, B, D], shown
                // is replaced and observers are told again. That second onChanged finds the same
                // items and stops, which keeps the nested notify from looping.
                if (!matches.equals(shown)) {
                    shown = matches;
                    notifyDataSetChanged();
                }
            }
        });
    }

    /** The caller's items whose title contains the query, ignoring case. */
    private List<FileItem> matching(CharSequence query) {
        // Locale.ROOT keeps case-folding independent of the device language; a null query counts
        // as empty.
        String text = query == null ? "" : query.toString().toLowerCase(Locale.ROOT);
        if (text.isEmpty()) {
            // Returns the caller's list itself, so an empty query makes shown follow later
            // refills.
            return items;
        }
        List<FileItem> matches = new ArrayList<>();
        for (FileItem item : new ArrayList<>(items)) {
            if (item.title.toLowerCase(Locale.ROOT).contains(text)) {
                matches.add(item);
            }
        }
        return matches;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // position indexes shown, which may be shorter than items.
        final FileItem item = shown.get(position);
        holder.icon.setImageResource(item.image);
        holder.title.setText(item.title);
        // size already holds whole KB.
        holder.size.setText(item.size + " KB");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openFile(item);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.showFileOptions(item);
                // true consumes the long press so no click follows.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView size;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.item_icon);
            title = view.findViewById(R.id.item_title);
            size = view.findViewById(R.id.item_size);
        }
    }

    /**
     * Keeps the rows whose title contains the query, ignoring case.
     */
    public class DocumentFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence query) {
            // Runs on the Filter's worker thread and reads the caller's list there.
            List<FileItem> matches = matching(query);
            FilterResults results = new FilterResults();
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence query, FilterResults results) {
            // Runs on the main thread; keeping the query lets the observer narrow later refills
            // the same way.
            FileAdapter.this.query = query;
            shown = (List<FileItem>) results.values;
            notifyDataSetChanged();
        }
    }
}
