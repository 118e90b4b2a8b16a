/*
 * Holds a folder's name and a selection flag used by the folders screen's select and delete flow;
 * new items start unselected.
 */
package com.alreno.photoscannerpdftrial;

public class FolderItem {
	    public String name;
	    public boolean selected;
	 
	    public FolderItem(String name) {
	        this.name = name;
	        selected = false;
	    }
	 
	    public String getName() {
	        return name;
	    }
	 
	    public void setSelected(boolean selected) {
	        this.selected = selected;
	    }
	 
	    public boolean isSelected() {
	        return selected;
	    }
	 
}
