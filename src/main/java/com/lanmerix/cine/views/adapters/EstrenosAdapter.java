/*
 * Shows Estreno items as cards with a poster and a name, and opens EstrenoActivity for the tapped
 * one. The adapter keeps one list, which swap refills in place; binding and the holder's click
 * handler both index into it by position. Each bind rebuilds a rounded, tinted card background. It
 * then loads the first image URL from the item's JSON image array through AQuery.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.EstrenoActivity;
import com.lanmerix.cine.models.Estreno;
import com.lanmerix.cine.utils.AttrsUtils;

import java.util.ArrayList;

import org.apache.commons.lang.WordUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class EstrenosAdapter extends RecyclerView.Adapter<EstrenosAdapter.EstrenoView> {
    private ArrayList<Estreno> mEstrenos;
    private Context mContext;
    private AQuery mAq;

    public EstrenosAdapter(Context context, ArrayList<Estreno> estrenos) {
        mEstrenos = estrenos;
        mContext = context;
        mAq = new AQuery(context);
    }

    /**
     * Empties the held list and copies the new items into it in place, so passing the adapter's
     * own list leaves it empty; then redraws every row.
     */
    public void swap(ArrayList<Estreno> estrenos) {
        mEstrenos.clear();
        mEstrenos.addAll(estrenos);
        notifyDataSetChanged();

    }

    @Override
    public EstrenoView onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_estreno, parent, false);
        return new EstrenoView(itemView);
    }

    @Override
    public void onBindViewHolder(EstrenoView holder, int position) {
        Estreno estreno = mEstrenos.get(position);
        String urlImg = "";
        ImageView imgPoster = holder.imgPoster;
        TextView tvNombre = holder.tvNombre;
        CardView cardBackground = holder.cardBackground;

        if (estreno != null) {
            // A new rounded drawable is built on every bind, with the radius from
            // card_corner_radius and the shadow and tint from theme color attributes. It replaces
            // the card's background.
            float radius = mContext.getResources().getDimension(R.dimen.card_corner_radius);
            ShapeAppearanceModel.Builder builder = new ShapeAppearanceModel.Builder();
            builder.setAllCornerSizes(radius);
            MaterialShapeDrawable shapeDrawable = new MaterialShapeDrawable(builder.build());
            shapeDrawable.setElevation(5f);
            shapeDrawable.setShadowColor(AttrsUtils.getColorAttr(mContext, R.attr.normalTextColor));
            shapeDrawable.setTint(AttrsUtils.getColorAttr(mContext, R.attr.cardComment));
            cardBackground.setBackground(shapeDrawable);
            cardBackground.invalidate();
            String nombre = estreno.getNombre();
            // capitalizeFully also lowercases the rest of each word, so "LA NOCHE" shows as "La
            // Noche".
            tvNombre.setText(WordUtils.capitalizeFully(nombre));
            // Only the first image's "url" is used; missing or malformed JSON leaves urlImg empty
            // and the card shows the placeholder.
            try {
                JSONArray array = new JSONArray(estreno.getImagenes());
                JSONObject object = array.getJSONObject(0);
                urlImg = object.getString("url");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!urlImg.isEmpty()) {
                imgPoster.setScaleType(ImageView.ScaleType.FIT_CENTER);
                try {


                    // Loads with memory and file caching, a target width of 200 and the
                    // placeholder as fallback, showing progress_drawable while loading. Any
                    // exception thrown is only logged.
                    mAq.id(imgPoster).progress(R.drawable
                            .progress_drawable).image(urlImg, true, true, 200, R.drawable.placeholder);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {
                // With no URL, the placeholder is set directly, which also replaces a poster left
                // from a recycled row.
                imgPoster.setImageResource(R.drawable.placeholder);
            }

        }

    }

    @Override
    public int getItemCount() {
        return mEstrenos.size();
    }

    public class EstrenoView extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imgPoster;
        public TextView tvNombre;
        public CardView cardBackground;

        public EstrenoView(View itemView) {
            super(itemView);

            imgPoster = itemView.findViewById(R.id.img_poster_estreno);
            tvNombre = itemView.findViewById(R.id.tv_nombre_estreno);
            cardBackground = itemView.findViewById(R.id.cardBackground);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, EstrenoActivity.class);
            // Uses the layout position at click time, so a tap maps to the item drawn there now. A
            // null item still opens the activity, but without the cod_estreno extra.
            int itemPosition = getLayoutPosition();
            Estreno estreno = mEstrenos.get(itemPosition);

            if (estreno != null) {
                intent.putExtra("cod_estreno", estreno.getCodigo());
            }

            mContext.startActivity(intent);
        }
    }
}
