/*
 * Shows a list of strings as RecyclerView rows, one row per entry, each inflated from
 * show_category_row with its string written into the show_catName label. The adapter keeps the
 * list passed to its constructor, so the row count and text always reflect that list's current
 * contents.
 */
package cysaza.homesalonapp.profileFrag.add_package;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import cysaza.homesalonapp.R;

public class ShowCategoryAdapter extends RecyclerView.Adapter<ShowCategoryAdapter.ViewHolder> {

    private ArrayList<String> list_exCat_item;

    private Context context;

    public ShowCategoryAdapter(Context context, ArrayList<String> list_exCat_item) {
        this.context = context;
        this.list_exCat_item = list_exCat_item;

    }

    @Override
    public ShowCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // gives the row its layout parameters.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.show_category_row, parent, false);

        return new ViewHolder(v);

    }


    @Override
    public void onBindViewHolder(ShowCategoryAdapter.ViewHolder holder, int position) {

        // RecyclerView only asks for positions below getItemCount, so the lookup stays inside the
        // list.
        final String package_catName = list_exCat_item.get(position);

            holder.show_catName.setText(package_catName);

    }

    @Override
    public int getItemCount() {
        return list_exCat_item.size();
    }

    /**
     * Holds the row's label so binding a recycled row does not search the view tree again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {


        public TextView show_catName;

        public ViewHolder(View itemView) {
            super(itemView);


            show_catName = (TextView) itemView.findViewById(R.id.show_catName);

        }
    }
}
