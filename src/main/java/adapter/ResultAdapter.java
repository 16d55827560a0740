/*
 * Binds a list of ResultItem translations to plain one-line text rows in a RecyclerView. Each row
 * shows the translation's name, plus its transcription in brackets when that is not empty. A tap
 * hands the item to MainActivity.lookupEntry and a long press copies the name. The list is held by
 * reference and swapped whole through setItems.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.util.AppHelper;
import dordelin.alldict.com.base.ui.activity.MainActivity;
import result.ResultItem;

/**
 * The translations shown for the looked-up word. A tap looks the translation up in its own
 * direction; a long press copies it.
 */
public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.Holder> {
    /**
     * Replaced only through setItems, which also redraws every row; the constructor and setItems
     * store the given list itself, not a copy.
     */
    private List<ResultItem> items;
    private final MainActivity activity;

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View view) {
            super(view);
            // The cast holds because onCreateViewHolder inflates android's simple_list_item_1,
            // whose root view is a TextView.
            text = (TextView) view;
        }
    }

    public ResultAdapter(List<ResultItem> items, MainActivity activity) {
        this.items = items;
        this.activity = activity;
    }

    public void setItems(List<ResultItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public int getResultCount() {
        return items.size();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ResultItem item = items.get(position);
        String transcription = item.getTranscription();
        // An empty transcription gives just the name, e.g. "hund"; otherwise the text is the name,
        // two spaces and the transcription in square brackets.
        holder.text.setText(transcription.isEmpty() ? item.getName() : item.getName() + "  [" + transcription + "]");
        // Listeners are set again on every bind because holders are reused for other positions;
        // each lambda captures this position's item.
        holder.itemView.setOnClickListener(v -> activity.lookupEntry(item));
        holder.itemView.setOnLongClickListener(v -> {
            AppHelper.getInstance(activity).copyToClipboard(item.getName());
            // Returning true consumes the long press, so no tap is delivered along with it.
            return true;
        });
    }
}
