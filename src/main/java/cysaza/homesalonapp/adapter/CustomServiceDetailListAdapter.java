/*
 * Adapts a list of Services into a RecyclerView, inflating one custom_service_detail_list_row per
 * item and writing only the service name into it.
 */
package cysaza.homesalonapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import cysaza.homesalonapp.R;
import cysaza.homesalonapp.model.Services;

/**
 * Shows one text row per service included in a package (the package detail screens).
 */
public class CustomServiceDetailListAdapter extends RecyclerView.Adapter<CustomServiceDetailListAdapter.ViewHolder> {

    private Context context;
    private List<Services> servicesItems;

    public CustomServiceDetailListAdapter(Context context, List<Services> servicesItems) {
        this.context = context;
        // The caller's list reference is kept, not copied, so later changes to that list show once
        // the adapter is notified.
        this.servicesItems = servicesItems;
    }

    @Override
    public CustomServiceDetailListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_service_detail_list_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CustomServiceDetailListAdapter.ViewHolder holder, int position) {
        // Each name is prefixed with a filled circle and a space so the rows read as a bulleted
        // list, e.g. "Facial" shows as "● Facial".
        holder.service_name.setText("\u25CF " + servicesItems.get(position).getService_name());
    }

    @Override
    public int getItemCount() {
        return servicesItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView service_name;

        public ViewHolder(View itemView) {
            super(itemView);
            service_name = (TextView) itemView.findViewById(R.id.service_name);
        }
    }
}
