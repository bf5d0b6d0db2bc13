/*
 * Binds Services objects to checkbox rows in a RecyclerView and tracks which ones are selected.
 * The category and selection lists are supplied by the caller and mutated in place, so the caller
 * and the adapter see the same data. Row taps are forwarded, with the row's adapter position, to
 * an OnItemClickListener supplied by the caller. The adapter does not decide what a tap means; the
 * listener calls addSelected or removeSelected, which refresh only the affected row.
 */
package cysaza.homesalonapp.profileFrag.add_package.full_list_service;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cysaza.homesalonapp.R;

public class ServiceCategoryAdapter extends RecyclerView.Adapter<ServiceCategoryAdapter.ViewHolder> {

    private ArrayList<Services> categories = new ArrayList<Services>();
    private ArrayList<Services> selectedCategories = new ArrayList<Services>();
    private LayoutInflater inflater;
    private Context context;
    private ViewHolder.OnItemClickListener onItemClickListener;
    /**
     * Holds the same list as categories at construction; setFilter replaces categories but leaves
     * this reference unchanged.
     */
    private List<Services> mOriginalCateModel;

    public ServiceCategoryAdapter(Context context, ArrayList<Services> categories, ArrayList<Services> selectedCategories, ViewHolder.OnItemClickListener onItemClickListener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.categories = categories;
        this.selectedCategories = selectedCategories;
        this.onItemClickListener = onItemClickListener;
        this.mOriginalCateModel = categories;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.service_category_row, parent, false);

        return new ViewHolder(view, onItemClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Services category = categories.get(position);
        holder.expert_name.setText(category.getExpert_name());
        holder.expert_id.setText(category.getExpert_id());
        // The checkbox is set on every bind, checked or not, because recycled rows would otherwise
        // keep the previous row's state.
        if (selectedCategories.indexOf(category) != -1) {
            holder.expert_checkBox.setChecked(true);
        } else {
            holder.expert_checkBox.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Empties the caller's own lists too, since both are shared references.
     */
    public void clear() {
        categories.clear();
        selectedCategories.clear();
        notifyDataSetChanged();
    }

    public void addAll(ArrayList<Services> items) {
        int last = categories.size();
        // Appends after the current end and announces only the new range; for example, with 5 rows
        // and 3 new items, positions 5 to 7 are inserted.
        categories.addAll(last, items);
        notifyItemRangeInserted(last, items.size());
    }

    public void addSelected(Services item) {
        selectedCategories.add(item);
        // Only the item's own row is rebound so its checkbox reflects the new membership.
        notifyItemChanged(categories.indexOf(item));
    }

    public void removeSelected(Services item) {
        selectedCategories.remove(item);
        notifyItemChanged(categories.indexOf(item));
    }


    /**
     * Shows a fresh copy of the given items, so later changes to the caller's list no longer reach
     * the displayed rows.
     */
    public void setFilter(List<Services> services) {
        categories = new ArrayList<>();
        categories.addAll(services);
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView expert_name, expert_id;
        public CheckBox expert_checkBox;
        private final OnItemClickListener onItemClickListener;

        public ViewHolder(View view, OnItemClickListener onItemClickListener) {
            super(view);
            view.setClickable(true);
            expert_id = (TextView) view.findViewById(R.id.expert_id);
            expert_name = (TextView) view.findViewById(R.id.expert_name);
            expert_checkBox = (CheckBox) view.findViewById(R.id.expert_checkBox);

            this.onItemClickListener = onItemClickListener;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            view.setSelected(true);
            // Passes getAdapterPosition so the listener indexes the list as it is now, even if
            // rows have moved since the holder was bound.
            onItemClickListener.onClick(view, getAdapterPosition());

        }

        public interface OnItemClickListener {
            void onClick(View view, int position);
        }
    }
}
