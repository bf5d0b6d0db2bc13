package cysaza.homesalonapp.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import cysaza.homesalonapp.R;
import cysaza.homesalonapp.model.Packages;
import cysaza.homesalonapp.volley.AppController;

/**
 * Adapter for the packages of service providers and experts. Each row keeps the provider's id,
 * mobile and working hours and the package id in hidden TextViews, which the click listeners read
 * back from the clicked row.
 */
public class AllPackageAdapter extends RecyclerView.Adapter<AllPackageAdapter.ViewHolder> {

    private Context context;
    private List<Packages> packagesItems;

    /**
     * One image loader shared through AppController, used for every row's NetworkImageView.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public AllPackageAdapter(Context context, List<Packages> packagesItems) {
        this.context = context;
        this.packagesItems = packagesItems;
    }

    //views of a single row
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView main_id, main_mobile, current_day, package_id;
        public NetworkImageView package_image;
        public TextView package_name, package_for, package_salon_name;
        public TextView package_price, package_discount_price;

        public ViewHolder(View itemView) {
            super(itemView);
            main_id = (TextView) itemView.findViewById(R.id.main_id);
            main_mobile = (TextView) itemView.findViewById(R.id.main_mobile);
            current_day = (TextView) itemView.findViewById(R.id.current_day);
            package_id = (TextView) itemView.findViewById(R.id.package_id);
            package_image = (NetworkImageView) itemView.findViewById(R.id.package_image);
            package_name = (TextView) itemView.findViewById(R.id.package_name);
            package_for = (TextView) itemView.findViewById(R.id.package_for);
            package_salon_name = (TextView) itemView.findViewById(R.id.package_salon_name);
            package_price = (TextView) itemView.findViewById(R.id.package_price);
            package_discount_price = (TextView) itemView.findViewById(R.id.package_discount_price);
        }
    }

    //  inflating the all_packages_row layout
    @Override
    public AllPackageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_packages_row, parent, false);
        return new ViewHolder(v);
    }

    //filling each all_packages_row
    @Override
    public void onBindViewHolder(AllPackageAdapter.ViewHolder holder, int position) {
        Packages packages = packagesItems.get(position);

        // Provider id, mobile and working hours go into hidden views. They travel with the row for
        // the click listeners.
        holder.main_id.setText(packages.getMain_id());
        holder.main_mobile.setText(packages.getMain_mobile());
        holder.current_day.setText(packages.getCurrent_day());
        holder.package_id.setText(packages.getPackage_id());
        holder.package_image.setImageUrl(packages.getPackage_image(), imageLoader);
        holder.package_name.setText(packages.getPackage_name());
        holder.package_for.setText(packages.getPackage_for());
        holder.package_salon_name.setText(packages.getPackage_salon_name());
        holder.package_discount_price.setText(packages.getPackage_discount_price());

        // the lists set only the discount price when both prices are equal; ServicePackages sets
        // only the price. The price is struck through when a discount price stands beside it.
        if (packages.getPackage_price() == null) {
            holder.package_price.setVisibility(View.GONE);
        } else {
            holder.package_price.setVisibility(View.VISIBLE);
            holder.package_price.setText(packages.getPackage_price());
            if (packages.getPackage_discount_price() == null) {
                holder.package_price.setPaintFlags(holder.package_price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.package_price.setPaintFlags(holder.package_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
    }

    //this method gives the number of rows
    @Override
    public int getItemCount() {
        return packagesItems.size();
    }
}
