/*
 * Records the target directory and name for a text export, then starts a TextWriteTask that reads
 * them.
 */
package com.alreno.photoscannerpdftrial.tasks;

public class TextSaver {

    String fileName;
    String directory;

    boolean writeFailed;

    public void saveText(String directoryPath, String suggestedName){
        directory = directoryPath;
        fileName = suggestedName;

        new TextWriteTask(this).execute();
    }
}
