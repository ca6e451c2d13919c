/*
 * Draws a coupon's numeric code as a Code 39 barcode. The coupon travels in the fragment's
 * arguments under the key coupon, and onCreateView reads it from there before drawing. Drawing
 * encodes the number into a BitMatrix, paints each cell black or white into a bitmap, and adds 10
 * white rows below and then above. It then re-decodes the result through a JPEG at quality 70 and
 * hands it to Glide for ivCodeBar.
 */
package com.lanmerix.cine.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lanmerix.cine.R;
import com.lanmerix.cine.models.Cupon;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class FragmentCouponBarCode extends Fragment {

    private View view;
    private ImageView ivCodeBar;

    private Cupon mCoupon;

    /**
     * The fragment framework recreates fragments through the no-argument constructor; the coupon
     * then comes back from the arguments.
     */
    public FragmentCouponBarCode() {
    }

    public FragmentCouponBarCode(Cupon coupon){
        this.mCoupon = coupon;
        Bundle arguments = new Bundle();
        // putSerializable takes a Serializable, so Cupon must implement it; this Bundle is what a
        // recreated instance reads back.
        arguments.putSerializable("coupon", coupon);
        setArguments(arguments);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.bar_coupon_fragment, container, false);
        ivCodeBar = view.findViewById(R.id.ivCodeBar);
        // Relies on the arguments holding a coupon under this key, and replaces mCoupon with that
        // copy.
        mCoupon = (Cupon) getArguments().getSerializable("coupon");

        generateCode39BarCode(mCoupon.getCodigo());

        return view;
    }


    private void generateCode39BarCode(long codigo_cupon) {
        try {

            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();

            String codeText = String.valueOf(codigo_cupon);
            // String.valueOf of a long gives only digits and an optional minus sign. Uri.encode
            // leaves all of these unchanged, and Code 39 can encode them.
            String encodedCode = Uri.encode(codeText, "utf-8");

            // The returned matrix is 150 high; its width is at least 400 and grows if the code
            // needs more modules.
            BitMatrix bitMatrix = multiFormatWriter.encode( encodedCode , BarcodeFormat.CODE_39, 400, 150);
            int w = bitMatrix.getWidth();
            int h = bitMatrix.getHeight();
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);



            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK: Color.WHITE);
                }
            }

            // Bottom then top padding takes the 150-row code to 160 and then 170 rows, with 10
            // white rows on each side.
            bmp = addPaddingBottomForBitmap(bmp, 10);
            bmp = addPaddingTopForBitmap(bmp, 10);

            // Compressing to JPEG and decoding the bytes gives a new bitmap of the same size whose
            // pixels went through lossy encoding.
            bmp = getReducedBitmap(bmp);

            RequestBuilder requestBuilder = Glide.with(getContext()).load(bmp).diskCacheStrategy(DiskCacheStrategy.ALL);
            requestBuilder.into(ivCodeBar);

        } catch (WriterException e) {
            // On an encoding failure ivCodeBar gets no image.
            e.printStackTrace();
        }

    }

    private Bitmap getReducedBitmap(Bitmap bmp) {
        int quality = 70;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        ByteArrayInputStream is = new ByteArrayInputStream(stream.toByteArray());
        return BitmapFactory.decodeStream(is);
    }

    public Bitmap addPaddingTopForBitmap(Bitmap src, int padding) {
        Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight() + padding, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(src, 0, padding, null);
        return dest;
    }

    public Bitmap addPaddingBottomForBitmap(Bitmap src, int padding) {
        Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight() + padding, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(src, 0, 0, null);
        return dest;
    }

}
