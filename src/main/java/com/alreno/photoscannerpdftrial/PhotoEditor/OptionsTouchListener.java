/*
 * Drives the option rows of the editor activity. Every touch action except DOWN and UP resets the
 * row to black, while DOWN tints it with pushBtn. On UP the row's label is matched by name against
 * activity.tools. The stamp option selects its tool and asks for an image, and any other option
 * enters the matched tool and starts it on the activity's photo view.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.photomyne.albumscanner.R;

import java.util.List;

class OptionsTouchListener implements View.OnTouchListener {

    final PhotoEditorActivity activity;
    OptionsTouchListener(PhotoEditorActivity activity_){
        activity = activity_;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_CANCEL:  {
                view.setBackgroundColor(Color.BLACK);
                return true;
            }

            case MotionEvent.ACTION_HOVER_ENTER:  {
                view.setBackgroundColor(Color.BLACK);
                return true;
            }

            case MotionEvent.ACTION_HOVER_EXIT: {
                view.setBackgroundColor(Color.BLACK);
                return true;
            }

            case MotionEvent.ACTION_HOVER_MOVE: {
                view.setBackgroundColor(Color.BLACK);
                return true;
            }

            case MotionEvent.ACTION_DOWN: {
                view.setBackgroundColor(activity.getResources().getColor(R.color.pushBtn));
                return true;
            }

            case MotionEvent.ACTION_SCROLL: {
                view.setBackgroundColor(Color.BLACK);
                return true;
            }

            // Any movement after the press clears the tint, so the highlight shows only while the
            // finger stays still.
            case MotionEvent.ACTION_MOVE: {
                view.setBackgroundColor(Color.BLACK);
                return true;
            }

            case MotionEvent.ACTION_UP: {
                view.setBackgroundColor(Color.BLACK);

                Log.e("TEST", "Touch register (general_opts_item_listener)");
                // The touched view must be a RelativeLayout whose first child is the TextView
                // holding the option label; any other layout throws ClassCastException here.
                RelativeLayout rl = (RelativeLayout) view;
                TextView t = (TextView) rl.getChildAt(0);
                String opt_name = t.getText().toString();

                if(opt_name.contentEquals(activity.getResources().getString(R.string.iconStamp))){
                    // The first Regime whose name equals the label becomes currentTool; if none
                    // matches, currentTool keeps its previous value and pickImage still runs.
                    for( Regime p : (List<Regime>) activity.tools ){
                        if(p.name.contentEquals(opt_name)){
                            activity.currentTool = p;
                            break;
                        }
                    }
                    activity.pickImage();
                    // Unlike the other options, the stamp path reports the UP event as not
                    // consumed.
                    return false;
                } else {
                    // Only the first matching tool is entered; with no match nothing happens and
                    // the event is still reported as consumed.
                    for( Regime p : (List<Regime>) activity.tools ){
                        if(p.name.contentEquals(opt_name)){
                            activity.enterTool(p);
                            p.start(activity.photoView);
                            break;
                        }
                    }
                }
                return true;
            }

            default:
                return false;
        }
    }
}
