/*
 * Writes MainScreen.editModeView.ocrManager.recognizedText to saver.directory + saver.fileName +
 * ".txt" on a worker thread. EditModeView.statusView is shown while it runs, and afterward a toast
 * reports the outcome. The result passes from writeText to showWriteResult through
 * saver.writeFailed.
 */
package com.alreno.photoscannerpdftrial.tasks;

import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.EditModeView;
import com.alreno.photoscannerpdftrial.MainScreen;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

class TextWriteTask extends AsyncTask<Void, Void, Void> {

    final TextSaver saver;

    TextWriteTask(TextSaver textSaver) {
        saver= textSaver;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return writeText(voids);
    }

    protected Void writeText(Void... voids) {
        // Reset first, so that a reused TextSaver does not keep an earlier failure.
        saver.writeFailed = false;

        try {
            // The directory is joined without a separator, so "/docs/" + "scan" gives
            // "/docs/scan.txt". With no charset given, the writer uses the platform default.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(saver.directory+saver.fileName+".txt"));

            try {
                outputStreamWriter.write(MainScreen.editModeView.ocrManager.recognizedText);
            } finally {
                // The finally block closes the writer even when write throws.
                outputStreamWriter.close();
            }
        }
        catch (IOException e) {
            saver.writeFailed = true;
            Log.e("Exception", "File write failed: " + e.toString());
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        EditModeView.statusView.setVisibility(View.VISIBLE);
    }

    protected void showWriteResult(Void aVoid){
        // Hides the indicator shown in onPreExecute, whatever the outcome.
        EditModeView.statusView.setVisibility(View.INVISIBLE);

        if(saver.writeFailed){
            Toast toast = Toast.makeText(MainScreen.editModeView.getContext(), "Can't write file", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        else {
            Toast toast = Toast.makeText(MainScreen.editModeView.getContext(), "Succesfully save .txt to: " + saver.directory+saver.fileName+".txt", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        showWriteResult(aVoid);
    }
}
