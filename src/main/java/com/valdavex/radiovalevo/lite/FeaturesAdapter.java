/*
 * Shows a list of ProAdvantage entries as a carousel that appears endless. getItemCount reports
 * Integer.MAX_VALUE, and binding wraps each position onto the list with modulo, so the entries
 * repeat in order. Each row shows a main image, an icon, a title and a description.
 */
package com.valdavex.radiovalevo.lite;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valdavex.radiovalevo.R;

import java.util.List;

public class FeaturesAdapter extends RecyclerView.Adapter<FeaturesAdapter.ViewHolder> {
    /**
     * Held as given. Binding divides by its size, so it must contain at least one entry.
     */
    private List<ProAdvantage> advantages;

    public FeaturesAdapter(List<ProAdvantage> advantages) {
        this.advantages = advantages;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pro_advantages, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Wraps the position onto the entries, so with 10 of them position 20 shows index 0.
        ProAdvantage proAdvantage = advantages.get(position % advantages.size());
        // Both getters feed setImageResource, so they hold drawable resource ids.
        holder.imgMainImage.setImageResource(proAdvantage.getMainImageSrc());
        holder.imgIc.setImageResource(proAdvantage.getIconSrc());
        holder.txtTitle.setText(proAdvantage.getTitle());
        holder.txtDescription.setText(proAdvantage.getDescription());

    }

    @Override
    public int getItemCount() {
        // Reporting the largest int lets the list scroll as if it had no end. Binding still reads
        // only real entries through the modulo.
        return Integer.MAX_VALUE;
    }

    /**
     * Finds the four child views once per inflated row, so binding does no lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgMainImage;
        private ImageView imgIc;
        private TextView txtTitle;
        private TextView txtDescription;

        ViewHolder(View itemView) {
            super(itemView);
            imgMainImage = itemView.findViewById(R.id.img_main_image);
            imgIc = itemView.findViewById(R.id.img_ic);
            txtTitle = itemView.findViewById(R.id.txt_title);
            txtDescription = itemView.findViewById(R.id.txt_description);
        }
    }
}
