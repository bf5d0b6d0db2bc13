/*
 * Displays the lines of one order in a RecyclerView: onCreateViewHolder inflates a row and
 * ViewHolder looks up its four TextViews, then onBindViewHolder fills them from the ListOrder at
 * that position. The list given to the constructor is kept by reference, not copied, so
 * getItemCount and binding always read its current contents.
 */
package cysaza.homesalonapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;

import cysaza.homesalonapp.R;
import cysaza.homesalonapp.model.ListOrder;
import cysaza.homesalonapp.volley.AppController;

public class ListOrderDetailsAdapter extends RecyclerView.Adapter<ListOrderDetailsAdapter.ViewHolder>
{
    private Context context;
    private List<ListOrder> orderDetailItems;

    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public ListOrderDetailsAdapter(Context context, List<ListOrder> orderDetailItems)
    {
        this.context = context;
        this.orderDetailItems = orderDetailItems;
    }

    //views of a single row
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView package_name;
        public TextView package_by;
        public TextView price_with_qty;
        public TextView total_price;

        public ViewHolder(View itemView) {
            super(itemView);
            // Looking the views up once per holder means rebinding a recycled row only calls
            // setText.
            package_name = (TextView) itemView.findViewById(R.id.package_name);
            package_by = (TextView) itemView.findViewById(R.id.package_by);
            price_with_qty= (TextView) itemView.findViewById(R.id.price_with_qty);
            total_price = (TextView) itemView.findViewById(R.id.total_price);

        }
    }

    //  inflating the list_order_details_row layout
    @Override
    public ListOrderDetailsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // applies its layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_order_details_row, parent, false);
        return new ViewHolder(v);
    }


    //filling each list_order_details_row
    @Override
    public void onBindViewHolder(ListOrderDetailsAdapter.ViewHolder holder, int position)
    {
        // RecyclerView supplies positions from 0 to getItemCount() minus one.
        ListOrder order = orderDetailItems.get(position);

        holder.package_name.setText(order.getPackage_name());
        holder.package_by.setText(order.getPackage_by());
        holder.price_with_qty.setText(order.getPrice_with_qty());
        holder.total_price.setText(order.getTotal_price());
    }

    //this method gives the number of rows
    @Override
    public int getItemCount()
    {
        // A null list throws here; an empty list shows no rows.
        return orderDetailItems.size();
    }
}
