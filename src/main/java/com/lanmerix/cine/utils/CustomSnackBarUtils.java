/*
 * Shows a long-duration Material snackbar at the top of the container it attaches to, with an
 * optional background colour and a line limit for its text. Callers take a fresh Builder, call a
 * buildFragment overload to store text, view and context, then one show method; showing before
 * building does nothing, because the view is still null. The activity argument is accepted but not
 * stored.
 */
package com.lanmerix.cine.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

/**
 * Messages shown as a snackbar at the top of a fragment's view.
 */
public class CustomSnackBarUtils {

    public static class Builder {

        private String text;
        private View view;
        private Context context;

        public static Builder getInstance() {
            return new Builder();
        }

        public Builder buildFragment(int strRes, Activity activity, View view, Context context) {
            // Resolves the string resource through the given context and delegates, so both
            // overloads leave the same state behind.
            return buildFragment(context.getString(strRes), activity, view, context);
        }

        public Builder buildFragment(String text, Activity activity, View view, Context context) {
            this.text = text;
            this.view = view;
            this.context = context;
            return this;
        }

        public void showFragmentTop() {
            show(0, 1);
        }

        public void showFragmentTop(int colorRes) {
            show(colorRes, 1);
        }

        public void showFragmentMultipleBarTop(int lines) {
            show(0, lines);
        }

        public void showFragmentMultipleBarTop(int colorRes, int lines) {
            show(colorRes, lines);
        }

        /**
         * colorRes 0 keeps the theme's background; lines caps the message's TextView, and the
         * plain top variants pass 1.
         */
        private void show(int colorRes, int lines) {
            if (view == null)
                return;
            Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG);
            View snackView = snackbar.getView();
            ViewGroup.LayoutParams params = snackView.getLayoutParams();
            // Only CoordinatorLayout and FrameLayout params carry a gravity here; with any other
            // params the snackbar's position is left as it is.
            if (params instanceof CoordinatorLayout.LayoutParams)
                ((CoordinatorLayout.LayoutParams) params).gravity = Gravity.TOP;
            else if (params instanceof FrameLayout.LayoutParams)
                ((FrameLayout.LayoutParams) params).gravity = Gravity.TOP;
            // Setting the params back on the view makes the changed gravity take effect.
            snackView.setLayoutParams(params);
            if (colorRes != 0)
                snackView.setBackgroundColor(ContextCompat.getColor(context, colorRes));
            // The message view is found by the Material library's own id so the line limit can be
            // applied to it.
            TextView textView = snackView.findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setMaxLines(lines);
            snackbar.show();
        }
    }
}
