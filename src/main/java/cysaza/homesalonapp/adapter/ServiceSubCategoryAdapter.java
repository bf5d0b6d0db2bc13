package cysaza.homesalonapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import cysaza.homesalonapp.R;
import cysaza.homesalonapp.model.ServiceMainCategory;
import cysaza.homesalonapp.volley.AppController;

/**
 * Adapter for sub categories; it reuses the ServiceMainCategory model and its main category
 * getters for each row.
 */
public class ServiceSubCategoryAdapter extends RecyclerView.Adapter<ServiceSubCategoryAdapter.ViewHolder>
{
    private Context context;
    private List<ServiceMainCategory> serviceSubCategoriesItems;

    /**
     * Taken from the AppController singleton when the adapter is built; nothing in this class uses
     * it.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public ServiceSubCategoryAdapter(Context context, List<ServiceMainCategory> serviceSubCategoriesItems) 
    {
        this.context = context;
        this.serviceSubCategoriesItems = serviceSubCategoriesItems;
    }

    //views of a single row
    class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView service_sub_category_image;
        public TextView service_sub_category_id;
        public TextView service_sub_category_name;

        public ViewHolder(View itemView)
        {
            super(itemView);
            service_sub_category_image = (CircleImageView) itemView.findViewById(R.id.service_sub_category_image);
            service_sub_category_id= (TextView) itemView.findViewById(R.id.service_sub_category_id);
            service_sub_category_name = (TextView) itemView.findViewById(R.id.service_sub_category_name);
        }
    }

    //  inflating the service_sub_category_row layout
    @Override
    public ServiceSubCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_sub_category_row, parent, false);
        return new ViewHolder(v);
    }


    //filling each service_sub_category_row
    @Override
    public void onBindViewHolder(ServiceSubCategoryAdapter.ViewHolder holder, int position)
    {
        // Sub category rows use the same model as main categories, so the getters below are the
        // main category ones.
        final ServiceMainCategory serviceSubCategory = serviceSubCategoriesItems.get(position);

        //an image URL without a file name means the category has no image, so show a default one
        // Compared exactly, so a URL differing only by case or a missing trailing slash still goes
        // to Picasso; a null image value throws here.
        if(serviceSubCategory.getService_main_category_image().equals("http://salon.example/administrator/images/services/"))
        {
            // Rows are recycled, so every branch must load an image or the previous row's picture
            // would stay visible.
            Picasso.with(context).load(R.drawable.choose_client_wallpaper).into(holder.service_sub_category_image);
        }
        else {
            Picasso.with(context).load(serviceSubCategory.getService_main_category_image()).into(holder.service_sub_category_image);
        }

        holder.service_sub_category_id.setText(serviceSubCategory.getService_main_category_id());
        holder.service_sub_category_name.setText(serviceSubCategory.getService_main_category_name());
    }

    //this method gives the number of rows
    @Override
    public int getItemCount()
    {
        // Row count follows the list size directly; changes to the list must be followed by a
        // notify call.
        return serviceSubCategoriesItems.size();
    }
}
