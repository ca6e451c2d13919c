/*
 * Shows candy news items one at a time as full-screen stories inside a themed dialog. setData must
 * be called after construction with the list and the starting item. Each tap on the story area
 * moves forward through showStory, which reports every item it shows to storiesWasSeen and
 * dismisses the dialog after the last one. However the dialog is dismissed, the listener's
 * closeDialog is called.
 */
package com.lanmerix.cine.fragments.candy;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.models.candyNew.Item;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The news items as stories: starts at the chosen one, a tap moves to the next, and after the
 * last the dialog closes.
 */
public class DialogHistory extends Dialog {

    private IDialogHistoryCandy listener;
    private ArrayList<Item> items;
    /**
     * Index of the story on screen; a tap moves on from it.
     */
    private int position;

    public interface IDialogHistoryCandy {
        void closeDialog();

        void storiesWasSeen(Item item);
    }

    public DialogHistory(Activity activity, final IDialogHistoryCandy listener) {
        // The dialog follows the same stored theme setting as the rest of the app.
        super(activity, ApplicationData.getThemeDark(activity) ? R.style.DarkTheme : R.style.LightTheme);
        this.listener = listener;
        setContentView(R.layout.dialog_history);
        findViewById(R.id.llHistory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStory(position + 1);
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.closeDialog();
            }
        });
    }

    public void setData(ArrayList<Item> items, Item selected) {
        this.items = items;
        // selected must be in items, because showStory gets its index from indexOf.
        showStory(items.indexOf(selected));
    }

    private void showStory(int position) {
        // Past the last story the dialog closes, which calls closeDialog through the dismiss
        // listener.
        if (position >= items.size()) {
            dismiss();
            return;
        }
        this.position = position;
        Item item = items.get(position);
        ((TextView) findViewById(R.id.tvHistoryName)).setText(item.getName());
        ((TextView) findViewById(R.id.tvHistoryDescription)).setText(item.getDescription());
        // An empty image path is passed as null, which Picasso accepts and answers with the
        // placeholder; Picasso rejects an empty string.
        Picasso.get().load("".equals(item.getImage()) ? null : item.getImage()).placeholder(R.mipmap.image_empty_candy)
                .error(R.mipmap.image_empty_candy).into((ImageView) findViewById(R.id.ivHistory));
        // Every story reached is reported, including the first one shown by setData.
        listener.storiesWasSeen(item);
    }
}
