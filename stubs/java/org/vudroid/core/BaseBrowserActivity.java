// Stand-in for the VuDroid fork's file browser (not served): a plain folder/file list with an "up" button, a
// name field for the save modes and a confirm button. MainBrowserActivity hands the choice on to the app.
package org.vudroid.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public abstract class BaseBrowserActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /** The browser mode, set by the caller before it starts the activity. */
    public static v a_3;
    /** File-name ending listed besides the folders; null lists folders only. */
    static String extension;
    /** The folder shown last, reopened next time. */
    static File lastFolder;

    File currentFolder;
    final ArrayList<File> entries = new ArrayList<File>();
    ListView listView;
    TextView pathView;
    EditText nameField;
    Button upButton, confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(this);
        layout.addView(pathView);
        upButton = new Button(this);
        upButton.setText("..");
        upButton.setOnClickListener(this);
        layout.addView(upButton);
        nameField = new EditText(this);
        nameField.setSingleLine(true);
        nameField.setText(suggestedName());
        nameField.setVisibility(isSaveMode() ? View.VISIBLE : View.GONE);
        layout.addView(nameField);
        confirmButton = new Button(this);
        confirmButton.setText(android.R.string.ok);
        confirmButton.setOnClickListener(this);
        confirmButton.setVisibility(a_3 == v.IMPORT_PDF ? View.GONE : View.VISIBLE);
        layout.addView(confirmButton);
        listView = new ListView(this);
        listView.setChoiceMode(a_3 == v.IMPORT_JPG ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        listView.setOnItemClickListener(this);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(layout);

        File start = startFolder();
        if (start == null || !start.isDirectory()) start = lastFolder;
        if (start == null || !start.isDirectory()) start = Environment.getExternalStorageDirectory();
        showFolder(start);
    }

    boolean isSaveMode() {
        return a_3 == v.SAVE_PDF_DOCUMENT || a_3 == v.SAVE_PDF_PAGE_FROM_EDIT || a_3 == v.SAVE_JPG_PAGE_FROM_EDIT || a_3 == v.SAVE_TXT;
    }

    void showFolder(File folder) {
        currentFolder = folder;
        lastFolder = folder;
        pathView.setText(folder.getPath());
        upButton.setEnabled(folder.getParentFile() != null);
        entries.clear();
        ArrayList<String> labels = new ArrayList<String>();
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (f.isHidden()) continue;
                if (f.isDirectory()) {
                    entries.add(f);
                    labels.add(f.getName() + "/");
                }
            }
            for (File f : files) {
                if (f.isFile() && extension != null && f.getName().toLowerCase().endsWith(extension)) {
                    entries.add(f);
                    labels.add(f.getName());
                }
            }
        }
        listView.clearChoices();
        listView.setAdapter(new ArrayAdapter<String>(this, a_3 == v.IMPORT_JPG ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, labels));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File f = entries.get(position);
        if (f.isDirectory()) {
            showFolder(f);
        } else if (a_3 == v.IMPORT_PDF) {
            onFileChosen(f);
            finish();
        } else if (isSaveMode()) {
            String name = f.getName();
            nameField.setText(name.substring(0, name.length() - extension.length()));
        }
    }

    @Override
    public void onClick(View view) {
        if (view == upButton) {
            if (currentFolder.getParentFile() != null) showFolder(currentFolder.getParentFile());
        } else if (view == confirmButton) {
            if (a_3 == v.IMPORT_JPG) {
                ArrayList<String> paths = new ArrayList<String>();
                for (int i = 0; i < entries.size(); i++) {
                    if (listView.isItemChecked(i) && entries.get(i).isFile()) paths.add(entries.get(i).getPath());
                }
                if (paths.isEmpty()) return;
                onFilesChosen(paths);
            } else {
                onFolderChosen(currentFolder.getPath() + "/", nameField.getText().toString());
            }
            finish();
        }
    }

    /** Folder to open first, or null for the last one shown. */
    protected abstract File startFolder();

    /** Prefilled file name for the save modes. */
    protected abstract String suggestedName();

    /** A single file was picked (IMPORT_PDF). */
    protected abstract void onFileChosen(File file);

    /** The checked files were confirmed (IMPORT_JPG). */
    protected abstract void onFilesChosen(ArrayList<String> paths);

    /** The current folder (ending in "/") was confirmed, with the typed name for the save modes. */
    protected abstract void onFolderChosen(String folder, String name);
}
