/*
 * Backs an account suggestion drop-down: it keeps a full list of strings and shows a
 * prefix-filtered subset of at most three rows, each with a title and a delete icon. Filtering
 * goes through the SuggestionFilter, which is created on first use. Its published result replaces
 * visibleItems and refreshes the list. getView colours the row equal to selectedText differently
 * and connects row clicks and delete clicks to the two optional listeners, which hand back the
 * row's string or position. removeItem drops a string from both lists, so a later filter pass does
 * not bring it back.
 */
package com.jaltatia.vms.ui.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AccountAutoCompleteAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    private SuggestionFilter suggestionFilter;
    /**
     * The source list that the filter searches; row positions never index into it directly.
     */
    private List<String> allItems;
    /**
     * What the rows show; every position passed to getItem, getView and removeItem refers to this
     * list.
     */
    private List<String> visibleItems;
    private ViewHolder holder;
    private String selectedText;
    /**
     * Cap on the matches the filter collects; zero or less turns the cap off.
     */
    private int maxSuggestions = 3;
    private OnItemDeleteListener deleteListener;
    private OnItemClickListener itemClickListener;


    @Override
    public int getCount() {
        if (visibleItems == null) {
            return 0;
        }

        // Rows are capped at three whatever the list length, so with five visible items only three
        // rows show.
        return visibleItems.size() <= 3 ? visibleItems.size() : 3;
    }

    public AccountAutoCompleteAdapter(Context context, List<String> items, String selectText) {
        this.context = context;
        // A null list becomes an empty one, so filtering and counting never meet null; a given
        // list is kept as it is and not copied, so the caller shares it.
        this.allItems = items == null ? new ArrayList<String>() : items;
        this.selectedText = selectText;
        // Both fields start out as the same list object, so until a filter publishes a new list, a
        // removal through one shows in the other.
        visibleItems = this.allItems;
    }


    @Override
    public Filter getFilter() {
        if (suggestionFilter == null) {
            suggestionFilter = new SuggestionFilter();
        }

        return suggestionFilter;
    }


    private class SuggestionFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // An empty or null constraint publishes the full list itself rather than a copy.
            if (constraint == null || constraint.length() == 0) {
                results.values = allItems;
                results.count = allItems.size();

            } else {
                // Matching is a case-insensitive prefix test in the default locale: with items
                // "Abc", "abd", "abe", "abf" and the constraint "AB", the first three are
                // collected and the loop stops before "abf".
                String filterString = constraint.toString().toLowerCase(Locale.getDefault());
                int sourceCount = allItems.size();
                ArrayList<String> newList = new ArrayList<>(sourceCount);
                for (int i = 0; i < sourceCount; i++) {
                    String item = allItems.get(i);
                    String lowerCaseItem = item.toLowerCase(Locale.getDefault());
                    // Items shorter than the typed text are skipped without reaching the cap
                    // check.
                    if (item.length() >= filterString.length()) {
                        if (lowerCaseItem.startsWith(filterString)) {
                            newList.add(item);
                        }

                        if (maxSuggestions > 0 && newList.size() >= maxSuggestions) {
                            break;
                        }
                    }
                }
                results.values = newList;
                results.count = newList.size();
            }

            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter delivers this on the UI thread after performFiltering; from here on,
            // positions refer to this new list.
            visibleItems = (ArrayList<String>) results.values;
            // With no matches, the adapter reports itself invalidated instead of changed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }


    @Override
    public Object getItem(int i) {
        if (visibleItems == null) {
            return null;
        }

        return visibleItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids change whenever the filter reorders or trims the
        // list.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        holder = null;
        // Rows are recycled: a new row is inflated only when no old one is given, and its holder
        // is stored as the view tag for reuse.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.view_autocomplete_textview, null);
            holder.titleView = view.findViewById(R.id.autocomplete_textview_text_tv);
            holder.deleteView = view.findViewById(R.id.autocomplete_textview_delete_iv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.titleView.setText(visibleItems.get(position).toString());
        // selectedText is dereferenced here, so it must not be null once rows are bound; the
        // matching row gets the dark blue text colour and the others the standard black.
        if (selectedText.equals(visibleItems.get(position))) {
            holder.titleView.setTextColor(VMSApplication.instance.getResources().getColor(R.color.text_blue_dark));
        } else {
            holder.titleView.setTextColor(VMSApplication.instance.getResources().getColor(R.color.black_87));
        }

        // Listeners are attached only if they were set before the row is bound; each click handler
        // captures this row's position and reads visibleItems at click time.
        if (deleteListener != null) {
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteListener.onItemDelete(position, visibleItems.get(position).toString());
                }
            });
        }

        if (itemClickListener != null) {
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(visibleItems.get(position));
                }
            });
        }
        return view;
    }

    public interface OnItemDeleteListener {
        /**
         * Receives the position in the visible list and its string; passing that position to
         * removeItem removes the same entry.
         */
        void onItemDelete(int position, String data);
    }

    public interface OnItemClickListener {
        /**
         * Receives the string of the clicked row.
         */
        void onItemClick(String phone);
    }

    private class ViewHolder {
        TextView titleView;
        ImageView deleteView;
    }

    /**
     * set current select item
     */
    public void setSelectedText(String selectText) {
        selectedText = selectText;
        // Refreshing rebinds the rows, so the highlight moves to the new selection.
        notifyDataSetChanged();
    }

    /**
     * set list item click listener
     */
    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * set list item delete listener
     */
    public void setDeleteListener(OnItemDeleteListener listener) {
        deleteListener = listener;
    }

    /**
     * remove data by data position
     */
    public void removeItem(int dataIndex) {
        // dataIndex indexes visibleItems; the removed string is then removed from allItems by
        // value, which takes out its first equal entry.
        String deletedData = visibleItems.remove(dataIndex);
        allItems.remove(deletedData);
        notifyDataSetChanged();
    }
}
