/*
 * Handles touches on a list control. Pressing tints the view; releasing restores black and then
 * picks one action from the static DocumentsListView.browseMode flag and the item count of
 * GalleryView.documentAdapter. Outside browse mode with documents it shows a Yes/Cancel dialog. In
 * browse mode with documents it hides the edit buttons, deselects every item, shows a hint and
 * leaves browse mode. With no documents it only shows a message, and outside browse mode it also
 * switches browse mode on.
 */
package com.alreno.photoscannerpdftrial;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.photomyne.albumscanner.R;

class DocumentsTouchListener implements View.OnTouchListener {
	final DocumentsListView documentsListView;

	DocumentsTouchListener(DocumentsListView documentsListView) {
		this.documentsListView = documentsListView;
	}

	@Override
	public boolean onTouch(View layout, MotionEvent event) {
		boolean result=false;
		switch(event.getAction())
	    {
		case MotionEvent.ACTION_DOWN: {
			
			layout.setBackgroundColor(Color.parseColor("#33B5E5"));
			
			// Returning true for the press makes the view receive the rest of the gesture,
			// including ACTION_UP.
			result=true;
			
			break;
		}
		case MotionEvent.ACTION_UP: {
			
			layout.setBackgroundColor(Color.BLACK);
			
			// The four checks are separate ifs, yet one release runs only one of them: the second
			// sets browseMode false only when items exist, and the fourth then fails on its empty
			// check.
			if(!DocumentsListView.browseMode)
    			if(GalleryView.documentAdapter.items.size()>0){
					
					AlertDialog.Builder boxBuilder = new AlertDialog.Builder(layout.getContext());
					boxBuilder.setTitle(R.string.helpDeleteSelectDoc);
					boxBuilder.setPositiveButton(R.string.Yes, new DeleteConfirmListener(this));
					boxBuilder.setNegativeButton(R.string.Cancel, new DeleteDeclineListener(this));
					boxBuilder.show();      				      				
	
    			}
    			if(DocumentsListView.browseMode)
    				if(GalleryView.documentAdapter.items.size()>0){
    					
    					
	    				documentsListView.hideEditButtons();  				
		    			for(int i=0;i<GalleryView.documentAdapter.items.size();i++)
		    				((PhotoItem) GalleryView.documentAdapter.getItem(i)).setSelected(false);
		    			Toast toastSelect;
		
						toastSelect=Toast.makeText(documentsListView.getContext(), R.string.messageSelectDocToDelete, Toast.LENGTH_SHORT);
		
					    toastSelect.setGravity(Gravity.CENTER, 0, 0);
					    toastSelect.show();
		    			DocumentsListView.browseMode=false;

		    			// Redraws the list after every item was deselected, so no selection marks
		    			// remain.
		    			GalleryView.documentAdapter.notifyDataSetChanged();
	    			
    				}
    			if(DocumentsListView.browseMode)
    				if(GalleryView.documentAdapter.items.size()==0){
    					
		    			Toast toastNothing;
		
						toastNothing=Toast.makeText(documentsListView.getContext(), R.string.messageNothingToDelete, Toast.LENGTH_SHORT);
		
					    toastNothing.setGravity(Gravity.CENTER, 0, 0);
					    toastNothing.show();
    					
    				}
    			if(!DocumentsListView.browseMode)
    				if(GalleryView.documentAdapter.items.size()==0){
    					

					    Toast toast = Toast.makeText(documentsListView.getContext(), R.string.messageEmptyDocList, Toast.LENGTH_SHORT);
					    toast.setGravity(Gravity.CENTER, 0, 0);
					    toast.show();
    					DocumentsListView.browseMode=true;
    				}
    			
			
			
			result=true;
			
			break;

		}
		default:
			break;
		}
				    
		return result;
	}
}
