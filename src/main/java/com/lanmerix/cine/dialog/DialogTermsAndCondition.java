/*
 * Shows a dialog that cannot be cancelled. It loads a terms page into a WebView whose address is
 * built from the given base URL, and hides the scroll container behind a progress bar while the
 * page loads. The WebViewClient swaps the progress and content visibility on start, finish and
 * error, and keeps every link inside the same view. OK closes the dialog and then reports
 * acceptance through IDialogListener.onClickOk, while Cancel only closes it, so the caller gets no
 * callback on cancel.
 */
package com.lanmerix.cine.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.core.widget.NestedScrollView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.custom_ui.CustomButton;

public class DialogTermsAndCondition extends Dialog {
    private WebView wvTerms;
    private ProgressBar mProgress;
    private NestedScrollView mScroll;
    private IDialogListener listener;
    private CustomButton btOk;
    private CustomButton btCancel;
    private String urlComplex;
    /**
     * Base context of the activity, used for the title string and the dark-theme lookup.
     */
    private Context context;


    public DialogTermsAndCondition(Activity activity, IDialogListener listener, String urlComplex) {
        super(activity,R.style.AlertDialogCustom);
        this.context = activity.getBaseContext();
        this.listener = listener;
        this.urlComplex = urlComplex;
        setContentView(R.layout.dialog_term_condition);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside touches do not close the dialog, so only the two buttons end
        // it.
        setCancelable(false);
        setupInit();
    }

    private void setupInit() {
        this.setTitle(this.context.getString(R.string.titleTermsAndCondition));
        wvTerms=findViewById(R.id.webview_terms);
        mScroll=findViewById(R.id.scroll_webView);
        mProgress=findViewById(R.id.progress_webView);
        btOk = findViewById(R.id.btOk);
        btCancel = findViewById(R.id.btCancel);
        // The page path is appended to the base as given, so a base that already ends in '/'
        // produces '//Terminos.php'.
        String nameUrl = "/Terminos.php";
        String urlLoad = urlComplex+nameUrl;
        wvTerms.loadUrl(urlLoad);

        btOk.setTextColor(AttrsUtils.getContrastColor(context,ApplicationData.getThemeDark(context)));
        btCancel.setTextColor(AttrsUtils.getContrastColor(context,ApplicationData.getThemeDark(context)));

        wvTerms.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgress.setVisibility(View.VISIBLE);
                mScroll.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgress.setVisibility(View.GONE);
                mScroll.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // On an error the spinner is hidden and whatever the WebView holds is shown, so
                // the dialog is not left on the progress bar.
                mProgress.setVisibility(View.GONE);
                mScroll.setVisibility(View.VISIBLE);
            }


            // Every navigation is reloaded in this same WebView and true is returned, so links
            // never leave the dialog.
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view,  String url) {
                view.loadUrl(url);

                return true;
            }
        });

        // Returning true consumes every touch, so the WebView's own touch handling, including taps
        // on links, never runs.
        wvTerms.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        boolean useDarkTheme = ApplicationData.getThemeDark(context);
        
        btOk.setTextColor(AttrsUtils.getContrastColor(context, useDarkTheme));
        btCancel.setTextColor(AttrsUtils.getContrastColor(context, useDarkTheme));

        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then the acceptance callback runs.
                dismiss();
                listener.onClickOk();
            }
        });
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * INTERFACE LISTENER
     */
    public interface IDialogListener {
        void onClickOk();
        Context getContext();
    }
}
