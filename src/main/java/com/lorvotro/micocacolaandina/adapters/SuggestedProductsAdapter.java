package com.lorvotro.micocacolaandina.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.domain.PedidoSugerido;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Carousel of suggested products. Prices are shown in the es-AR currency format whatever the
 * device locale is.
 */
public class SuggestedProductsAdapter extends RecyclerView.Adapter<SuggestedProductsAdapter.ViewHolder> {

    private static final String TAG = "SuggestedProductsAdapter";

    // Set on construction
    private String baseUrlImg;
    private Context context;
    private List<PedidoSugerido> items;
    // End

    // Fixed card height set from outside; 0 keeps the layout's own height
    private int maxCardHeight = 0;
    // End

    public SuggestedProductsAdapter(List<PedidoSugerido> items, String urlImage, Context context) {
        // Items
        this.items = (items != null) ? items : new ArrayList<>();
        // base URL about images
        this.baseUrlImg = urlImage;
        this.context = context;

    }

    @Override
    public SuggestedProductsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_suggested_carousel_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SuggestedProductsAdapter.ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        if (this.maxCardHeight > 0 ){
            // The height is forced only while maxCardHeight is positive. With 0, each card keeps
            // the height its layout gives it.
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            if ( params != null) {
                params.height = this.maxCardHeight;
                holder.itemView.setLayoutParams(params);
            }
        }

        // The locale is fixed, so prices look the same on every device.
        NumberFormat nf = NumberFormat.getCurrencyInstance(new Locale("es", "AR"));
        PedidoSugerido pedidoSugerido = items.get(position);
        // Prices arrive as strings. A value Double.parseDouble rejects is shown as it came, so
        // the card never keeps what a recycled view showed before.
        try {

            // Setear nomBre
            holder.suggestedProdName.setText(pedidoSugerido.getName());
            holder.itemView.setTooltipText(pedidoSugerido.getName());
            // Seter Precio final
            holder.suggestedProdPrice.setText(price(nf, pedidoSugerido.getPrecioFinal()));
            // Setear precion unitario
            holder.suggestedProdUnitPrice.setText(price(nf, pedidoSugerido.getPrecioUnitario()));
            // Setear sugerencias
            holder.suggestedProdCantSugerida.setText(pedidoSugerido.getSugerenciaCantidad() + " " + pedidoSugerido.getSugerenciaUnidad());

            // No separator is added, so baseUrlImg must end with any slash the path needs.
            Glide.with(this.context).load(this.baseUrlImg + items.get(position).getImagenMini()).into(holder.suggestedProdImg);
        }catch (Exception e){
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /** The price in the card's format, or the text as it came when it is not a number. */
    private static String price(NumberFormat nf, String value) {
        try {
            return nf.format(Double.parseDouble(value));
        } catch (Exception e) {
            return value;
        }
    }

    @Override
    public int getItemCount() {
        if (items ==null){
            return 0;
        }
        return items.size();
    }

    /**
     * Takes effect from the next bind. Cards already on screen keep their height until they are
     * rebound.
     */
    public void setMaxCardHeight(int maxCardHeight){
        this.maxCardHeight = maxCardHeight;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView suggestedProdName;
        public TextView suggestedProdPrice;
        public TextView suggestedProdCantSugerida;
        public TextView suggestedProdUnitPrice;

        public ImageView suggestedProdImg;
        public ViewHolder(View v) {
            super(v);
            this.suggestedProdName = (TextView) v.findViewById(R.id.suggestedProdName);
            this.suggestedProdImg = (ImageView) v.findViewById(R.id.suggestedProdImg);
            this.suggestedProdPrice = (TextView) v.findViewById(R.id.suggestedProdPrice);
            this.suggestedProdUnitPrice = (TextView) v.findViewById(R.id.suggestedProdUnitPrice);
            this.suggestedProdCantSugerida = (TextView) v.findViewById(R.id.suggestedProdCantSugerida);
        }
    }

}
