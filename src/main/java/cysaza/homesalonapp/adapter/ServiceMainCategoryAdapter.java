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
 * Adapter that shows a circular image, id and name for each ServiceMainCategory in the list passed
 * in.
 */
public class ServiceMainCategoryAdapter extends RecyclerView.Adapter<ServiceMainCategoryAdapter.ViewHolder>
{
    private Context context;
    private List<ServiceMainCategory> serviceMainCategoriesItems;

    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public ServiceMainCategoryAdapter(Context context, List<ServiceMainCategory> serviceMainCategoriesItems)
    {
        this.context = context;
        this.serviceMainCategoriesItems = serviceMainCategoriesItems;
    }

    //views of a single row
    class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView service_main_category_image;
        public TextView service_main_category_id;
        public TextView service_main_category_name;

        public ViewHolder(View itemView)
        {
            super(itemView);
            service_main_category_image = (CircleImageView) itemView.findViewById(R.id.service_main_category_image);
            service_main_category_id= (TextView) itemView.findViewById(R.id.service_main_category_id);
            service_main_category_name = (TextView) itemView.findViewById(R.id.service_main_category_name);
        }
    }

    //  inflating the service_main_category_row layout
    @Override
    public ServiceMainCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_main_category_row, parent, false);
        return new ViewHolder(v);
    }


    //filling each service_main_category_row
    @Override
    public void onBindViewHolder(ServiceMainCategoryAdapter.ViewHolder holder, int position)
    {
        // Declared final though nothing inside captures it.
        final ServiceMainCategory serviceMainCategory = serviceMainCategoriesItems.get(position);

        //an image URL without a file name means the category has no image, so show a default one
        // Compared exactly, so a URL differing only by case or a missing trailing slash still goes
        // to Picasso; a null image value throws here.
        if(serviceMainCategory.getService_main_category_image().equals("http://salon.example/administrator/images/services/"))
        {
            // Rows are recycled, so every branch must load an image or the previous row's picture
            // would stay visible.
            Picasso.with(context).load(R.drawable.choose_client_wallpaper).into(holder.service_main_category_image);
        }
        else {
            Picasso.with(context).load(serviceMainCategory.getService_main_category_image()).into(holder.service_main_category_image);
        }

        // The id is bound to a TextView, so setText receives it as text.
        holder.service_main_category_id.setText(serviceMainCategory.getService_main_category_id());
        holder.service_main_category_name.setText(serviceMainCategory.getService_main_category_name());
    }

    //this method gives the number of rows
    @Override
    public int getItemCount()
    {
        // Row count follows the list size directly; changes to the list must be followed by a
        // notify call.
        return serviceMainCategoriesItems.size();
    }
}
