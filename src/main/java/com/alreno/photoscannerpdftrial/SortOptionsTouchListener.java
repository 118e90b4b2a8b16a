/*
 * Handles touches on the sort-options control: pressing highlights it, and releasing restores
 * black and opens a dialog with four radio buttons. The button matching the current
 * GalleryView.columnCount (1, 2, 5 or 6) is checked in advance. Each button gets its own click
 * listener, which receives the other three buttons and the dialog.
 */
package com.alreno.photoscannerpdftrial;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.photomyne.albumscanner.R;

class SortOptionsTouchListener implements View.OnTouchListener {
    final DocumentsActivity activity;

    SortOptionsTouchListener(DocumentsActivity activity)
    {
        this.activity=activity;
    }


    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // Only down and up are consumed; any other action returns false and is left to the view's
        // own touch handling.
        boolean flag=false;
        switch (motionEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundColor(Color.parseColor("#33B5E5"));
                flag=true;
                break;
            case MotionEvent.ACTION_UP:
                v.setBackgroundColor(Color.BLACK);
                flag=true;
                LayoutInflater li = LayoutInflater.from(v.getContext());
                // Inflated with no parent because the dialog takes it as its content view.
                View promptsView = li.inflate(R.layout.sortingoptionslayout, null);


                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        v.getContext());

                final AlertDialog alertD = alertDialogBuilder.create();
                alertD.setTitle(R.string.sortMethod);

                alertD.setView(promptsView);

                // Looked up in the inflated layout, not the activity, so these ids must exist in
                // sortingoptionslayout.
                final RadioButton A1 = (RadioButton) promptsView.findViewById(R.id.A1);
                final RadioButton A2 = (RadioButton) promptsView.findViewById(R.id.A2);
                final RadioButton A5 = (RadioButton) promptsView.findViewById(R.id.A5);
                final RadioButton A6 = (RadioButton) promptsView.findViewById(R.id.A6);

                // A columnCount other than 1, 2, 5 or 6 leaves every button unchecked.
                switch (GalleryView.columnCount) {
                    case 1:
                        A1.setChecked(true);
                        break;

                    case 2:
                        A2.setChecked(true);
                        break;

                    case 5:
                        A5.setChecked(true);
                        break;

                    case 6:
                        A6.setChecked(true);
                        break;

                    default:
                        break;
                }

                A1.setOnClickListener(new SortOptionClickListener(this, A2, A5, A6, alertD));
                A2.setOnClickListener(new SortOptionClickListener1(this, A1, A5, A6, alertD));
                A5.setOnClickListener(new SortOptionListener(this, A1, A2, A6, alertD));
                A6.setOnClickListener(new SortOptionClickListener2(this, A1, A2, A5, alertD));

                // A new layout and dialog are built on every release, so nothing carries over
                // between touches.
                alertD.show();
        }
        return flag;
    }
}
