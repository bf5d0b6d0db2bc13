package cysaza.homesalonapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import cysaza.homesalonapp.R;
import cysaza.homesalonapp.model.ListOrder;

/**
 * Adapter that shows one row per order of the History lists: name, date, time, amount, the
 * transaction state and, for expert and service provider orders, the package and the mobile.
 * The hidden ran_Id is read back on tap to open the order details.
 */
public class ListOrderAdapter extends RecyclerView.Adapter<ListOrderAdapter.ViewHolder>
{
    /**
     * Kept for the lifetime of the adapter; binding uses only the row views.
     */
    private Context context;
    private List<ListOrder> orderItems;

    public ListOrderAdapter(Context context, List<ListOrder> orderItems)
    {
        this.context = context;
        this.orderItems = orderItems;
    }

    //views of a single row
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView order_id;
        public TextView ran_Id;
        public TextView order_name;
        public TextView package_name;
        public TextView mobile;
        public TextView order_date;
        public TextView order_time;
        public TextView final_amount;
        public TextView transaction;

        public ViewHolder(View itemView)
        {
            super(itemView);
            order_id = (TextView) itemView.findViewById(R.id.order_id);
            ran_Id = (TextView) itemView.findViewById(R.id.ran_Id);
            order_name = (TextView) itemView.findViewById(R.id.order_name);
            package_name = (TextView) itemView.findViewById(R.id.package_name);
            mobile = (TextView) itemView.findViewById(R.id.mobile);
            order_date = (TextView) itemView.findViewById(R.id.order_date);
            order_time = (TextView) itemView.findViewById(R.id.order_time);
            final_amount = (TextView) itemView.findViewById(R.id.final_amount);
            transaction = (TextView) itemView.findViewById(R.id.transaction);
        }
    }

    //  inflating the list_order_row layout
    @Override
    public ListOrderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_order_row, parent, false);
        return new ViewHolder(v);
    }

    //filling each list_order_row
    @Override
    public void onBindViewHolder(ListOrderAdapter.ViewHolder holder, int position)
    {
        ListOrder order = orderItems.get(position);

        holder.order_id.setText(order.getOrder_id());
        // The hidden ran_Id is the value read back on tap to open the order details.
        holder.ran_Id.setText(order.getRan_Id());
        holder.order_name.setText(order.getOrder_name());
        holder.order_date.setText(order.getOrder_date());
        holder.order_time.setText(order.getOrder_time());
        holder.final_amount.setText(order.getFinal_amount());

        // package and mobile are set only for expert and service provider orders
        holder.package_name.setText(order.getPackage_name());
        holder.package_name.setVisibility(order.getPackage_name() == null ? View.GONE : View.VISIBLE);
        holder.mobile.setText(order.getMobile());
        holder.mobile.setVisibility(order.getMobile() == null ? View.GONE : View.VISIBLE);

        // one of the two is set: success in green, fail in red
        if (order.getTransaction_success() != null) {
            holder.transaction.setText(order.getTransaction_success());
            holder.transaction.setTextColor(Color.parseColor("#2E7D32"));
            holder.transaction.setVisibility(View.VISIBLE);
        } else if (order.getTransaction_fail() != null) {
            holder.transaction.setText(order.getTransaction_fail());
            holder.transaction.setTextColor(Color.parseColor("#C62828"));
            holder.transaction.setVisibility(View.VISIBLE);
        } else {
            holder.transaction.setVisibility(View.GONE);
        }
    }

    //this method gives the number of rows
    @Override
    public int getItemCount()
    {
        return orderItems.size();
    }
}
