package cysaza.homesalonapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import cysaza.homesalonapp.R;
import cysaza.homesalonapp.model.ExpertService;

/**
 * Adapter for the lists of experts and service providers: a circular picture, the name, the
 * "about" text (held in es_user_email), "area , city" and whether they are open now. The id,
 * mobile and working hours are kept in hidden TextViews that the click listeners read back.
 */
public class ExepertServiceAdapter extends RecyclerView.Adapter<ExepertServiceAdapter.ViewHolder> {

    /**
     * Context for Picasso, which loads the row pictures.
     */
    private Context context;
    private List<ExpertService> expertServiceItems;

    public ExepertServiceAdapter(Context context, List<ExpertService> expertServiceItems) {
        this.context = context;
        this.expertServiceItems = expertServiceItems;
    }

    //views of a single row
    class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView es_user_image;
        public TextView es_user_id, es_user_mobile, es_user_current_day;
        public TextView es_user_name, es_user_email, es_user_small_address, es_user_work_time;

        public ViewHolder(View itemView) {
            super(itemView);
            es_user_image = (CircleImageView) itemView.findViewById(R.id.es_user_image);
            es_user_id = (TextView) itemView.findViewById(R.id.es_user_id);
            es_user_mobile = (TextView) itemView.findViewById(R.id.es_user_mobile);
            es_user_current_day = (TextView) itemView.findViewById(R.id.es_user_current_day);
            es_user_name = (TextView) itemView.findViewById(R.id.es_user_name);
            es_user_email = (TextView) itemView.findViewById(R.id.es_user_email);
            es_user_small_address = (TextView) itemView.findViewById(R.id.es_user_small_address);
            es_user_work_time = (TextView) itemView.findViewById(R.id.es_user_work_time);
        }
    }

    //  inflating the expert_service_row layout
    @Override
    public ExepertServiceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.expert_service_row, parent, false);
        return new ViewHolder(v);
    }

    //filling each expert_service_row
    @Override
    public void onBindViewHolder(ExepertServiceAdapter.ViewHolder holder, int position) {
        ExpertService expertService = expertServiceItems.get(position);

        //an image URL without a file name means no picture, so show a default one
        String image = expertService.getEs_user_image();
        // A null URL also falls back to the default picture.
        if (image == null || image.endsWith("/")) {
            Picasso.with(context).load(R.drawable.default_person).into(holder.es_user_image);
        } else {
            Picasso.with(context).load(image).into(holder.es_user_image);
        }

        // Id, mobile and current day go into hidden views for the click listeners.
        holder.es_user_id.setText(expertService.getEs_user_id());
        holder.es_user_mobile.setText(expertService.getEs_user_mobile());
        holder.es_user_current_day.setText(expertService.getEs_user_current_day());
        holder.es_user_name.setText(expertService.getEs_user_name());
        holder.es_user_email.setText(expertService.getEs_user_email());
        holder.es_user_small_address.setText(expertService.getEs_user_small_address());

        // only one of "Open" and "Closed" is set for each item
        if (expertService.getEs_user_work_time1() != null) {
            holder.es_user_work_time.setText(expertService.getEs_user_work_time1());
            holder.es_user_work_time.setTextColor(Color.RED);
        } else {
            holder.es_user_work_time.setText(expertService.getEs_user_work_time());
            holder.es_user_work_time.setTextColor(Color.parseColor("#2E7D32"));
        }
    }

    //this method gives the number of rows
    @Override
    public int getItemCount() {
        return expertServiceItems.size();
    }
}
