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
 * Adapter for the admin (GlamDoor) packages: image, name, prices and who the package is for. The
 * package id is kept in a hidden TextView that the click listeners read back.
 */
public class AdminPackageAdapter extends RecyclerView.Adapter<AdminPackageAdapter.ViewHolder> {

    private Context context;
    private List<Packages> packagesItems;

    /**
     * One image loader shared through AppController, used for every row's NetworkImageView.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public AdminPackageAdapter(Context context, List<Packages> packagesItems) {
        this.context = context;
        this.packagesItems = packagesItems;
    }

    //views of a single row
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView package_id;
        public NetworkImageView package_image;
        public TextView package_name, package_for;
        public TextView package_price, package_discount_price;

        public ViewHolder(View itemView) {
            super(itemView);
            package_id = (TextView) itemView.findViewById(R.id.package_id);
            package_image = (NetworkImageView) itemView.findViewById(R.id.package_image);
            package_name = (TextView) itemView.findViewById(R.id.package_name);
            package_for = (TextView) itemView.findViewById(R.id.package_for);
            package_price = (TextView) itemView.findViewById(R.id.package_price);
            package_discount_price = (TextView) itemView.findViewById(R.id.package_discount_price);
            // the original price is shown struck through beside the discount price
            package_price.setPaintFlags(package_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    //  inflating the admin_packages_row layout
    @Override
    public AdminPackageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.admin_packages_row, parent, false);
        return new ViewHolder(v);
    }

    //filling each admin_packages_row
    @Override
    public void onBindViewHolder(AdminPackageAdapter.ViewHolder holder, int position) {
        Packages packages = packagesItems.get(position);

        // The package id is written to a hidden view so the click listeners can read it back from
        // the row.
        holder.package_id.setText(packages.getPackage_id());
        holder.package_image.setImageUrl(packages.getPackage_image(), imageLoader);
        holder.package_name.setText(packages.getPackage_name());
        holder.package_for.setText(packages.getPackage_for());
        holder.package_discount_price.setText(packages.getPackage_discount_price());

        // the lists set only the discount price when both prices are equal
        if (packages.getPackage_price() == null) {
            holder.package_price.setVisibility(View.GONE);
        } else {
            holder.package_price.setVisibility(View.VISIBLE);
            holder.package_price.setText(packages.getPackage_price());
        }
    }

    //this method gives the number of rows
    @Override
    public int getItemCount() {
        return packagesItems.size();
    }
}
