/*
 * Binds the chosen services to RecyclerView rows, one add_services_row per item showing only its
 * name. The adapter reads the list it was given on every call, so the owner's changes appear only
 * after one of the notify calls.
 */
package cysaza.homesalonapp.profileFrag.add_package.small_list_service;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import cysaza.homesalonapp.R;

/**
 * Shows the services chosen so far, one name per row. The list passed in is kept, not copied.
 */
public class AddServicesAdapter extends RecyclerView.Adapter<AddServicesAdapter.ViewHolder> {

    private Context context;
    /**
     * getItemCount reads this list's size live, so it must not be null.
     */
    private List<ServicesModel> servicesItems;

    public AddServicesAdapter(Context context, List<ServicesModel> servicesItems) {
        this.context = context;
        this.servicesItems = servicesItems;
    }

    @Override
    public AddServicesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching lets the row's layout params apply, while
        // RecyclerView does the attaching itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_services_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AddServicesAdapter.ViewHolder holder, int position) {
        ServicesModel services = servicesItems.get(position);
        holder.service_name.setText(services.getService_name());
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
