package com.alreno.photoscannerpdftrial;

import android.widget.CompoundButton;

/**
 * Keeps the FolderItem in the checkbox tag in step with the checkbox, and the delete button in
 * step with the selection.
 */
class FolderCheckListener implements CompoundButton.OnCheckedChangeListener  {

    private final ViewHolder holder;
    final FolderListAdapter adapter;


    FolderCheckListener(FolderListAdapter adapter, ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {

        //sets state of checked checkbox in data list
        ((FolderItem) holder.checkBox.getTag()).setSelected(checkBox.isChecked());
        // The delete button is only updated outside pick mode. The loop stops at the first
        // selected item.
        if (!FoldersActivity.isActive){
            boolean isAnyItemChecked = false;
            for (int i = 0; i < adapter.items.size() && !isAnyItemChecked; i++)
                isAnyItemChecked = ((FolderItem) FoldersActivity.folderAdapter.getItem(i)).isSelected();

            //shows or hides delete button in top menu when the state of items is changing
            if (isAnyItemChecked) FoldersActivity.showDeleteButton();
            else FoldersActivity.hideDeleteButton();
        }
    }
}
