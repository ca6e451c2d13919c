/*
 * Shows the user's DNI, read from ApplicationData, as a Code 39 barcode in ivCodeBar and hides
 * ivQrCode. generateCode39BarCode encodes the number into a BitMatrix and paints each cell black
 * or white into a bitmap. It then adds 10 white rows below and then above before setting the
 * bitmap directly on the view. Other exceptions from that path are caught in onCreateView and
 * logged, and the inflated view is returned either way.
 */
package com.lanmerix.cine.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;

public class FragmentUserBarCode extends Fragment {

    private View view;
    private ImageView ivCodeBar, ivQrCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.bar_code_fragment, container, false);
        ivCodeBar = view.findViewById(R.id.ivCodeBar);
        ivQrCode = view.findViewById(R.id.ivQrCode);


        long codigo_usuario = ApplicationData.getUserDni(getContext());
        try {
            if (codigo_usuario != 0)
                generateCode39BarCode(codigo_usuario);
            else
                generateCode39BarCode(0);

        } catch (Exception e) {
            // WriterException is handled inside generateCode39BarCode; any other exception from it
            // reaches this catch, is only logged, and the view is still returned.
            Log.d("==========>", e.getMessage());
        }

        return view;
    }

    //GENERAMOS EL QR CODE DEL USUARIO
    private void generateQrCode(String text){

        QRCodeWriter writer = new QRCodeWriter();

        try {
            BitMatrix bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, 180, 180);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK: Color.WHITE);
                }
            }

            ivQrCode.setImageBitmap(bmp);
            ivCodeBar.setVisibility(View.GONE);

        } catch (WriterException e) {
            e.printStackTrace();
        }

    }

    //GENERAMOS EL CODIGO DE BARRAS
    private void generateCode39BarCode(long codigo_usuario) {
        try {

            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();

            String codigoTexto = String.valueOf(codigo_usuario);
            // The long becomes digits with an optional minus sign, which Uri.encode leaves
            // unchanged.
            String codigoCodificado = Uri.encode(codigoTexto, "utf-8");

            // Requested at 400 by 150; the returned matrix is 150 high and at least 400 wide.
            BitMatrix bitMatrix = multiFormatWriter.encode( codigoCodificado , BarcodeFormat.CODE_39, 400, 150);
            int w = bitMatrix.getWidth();
            int h = bitMatrix.getHeight();
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);



            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK: Color.WHITE);
                }
            }

            // Padding order gives 150, then 160, then 170 rows: the bottom strip goes on first,
            // then the top strip shifts the code down by 10.
            bmp = addPaddingBottomForBitmap(bmp, 10);
            bmp = addPaddingTopForBitmap(bmp, 10);

            ivCodeBar.setImageBitmap(bmp);
            // Once the bitmap is set, only the barcode view stays visible.
            ivQrCode.setVisibility(View.GONE);

        } catch (WriterException e) {
            e.printStackTrace();
        }

    }

    /**
     * Makes a new ARGB_8888 bitmap that is padding rows taller, fills it white and draws src
     * shifted down by padding, so the new rows sit above it; src itself is not changed.
     */
    public Bitmap addPaddingTopForBitmap(Bitmap src, int padding) {
        Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight() + padding, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(src, 0, padding, null);
        return dest;
    }

    /**
     * Works like the top version but draws src at the origin, so the white rows end up below it.
     */
    public Bitmap addPaddingBottomForBitmap(Bitmap src, int padding) {
        Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight() + padding, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(src, 0, 0, null);
        return dest;
    }




}
