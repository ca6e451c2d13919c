/*
 * Looks up one coming release by its code in EstrenosDAO and shows its name. It then loads the
 * poster from the first entry of the release's images JSON through AQuery.
 */
package com.lanmerix.cine.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.androidquery.AQuery;
import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.EstrenosDAO;
import com.lanmerix.cine.models.Estreno;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One coming release (extra "cod_estreno"): its name and poster.
 */
public class EstrenoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estreno);
        // The code is -1 when the extra is absent.
        Estreno estreno = EstrenosDAO.getInstance(this).getEstreno(getIntent().getIntExtra("cod_estreno", -1));
        ((TextView) findViewById(R.id.tv_estreno_nombre)).setText(estreno.getNombre());
        try {
            // getImagenes holds a JSON array, and the URL is the "url" key of its first object. An
            // empty array or a missing key throws JSONException, which is caught, so the name
            // stays and no poster is loaded.
            String url = new JSONArray(estreno.getImagenes()).getJSONObject(0).getString("url");
            new AQuery(this).id(R.id.img_estreno).image(url, true, true, 0, R.drawable.placeholder);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
