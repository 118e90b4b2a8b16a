/*
 * Builds every image-processing script object from the shared Dimensions.renderScript on a worker
 * thread, so that context must exist before execute is called. Three results go on the owner
 * instance and the rest into static Dimensions fields shared by all instances. No onPostExecute is
 * overridden, so nothing signals completion. Code reading these fields cannot count on them being
 * set until doInBackground has returned.
 */
package com.alreno.photoscannerpdftrial.ForDimensions;

import android.os.AsyncTask;

import com.alreno.photoscannerpdftrial.BinarizeScript;
import com.alreno.photoscannerpdftrial.ConvertScript;
import com.alreno.photoscannerpdftrial.EdgeScript;
import com.alreno.photoscannerpdftrial.GrayscaleKernel;
import com.alreno.photoscannerpdftrial.ImageConversionParallelScript;
import com.alreno.photoscannerpdftrial.ImageConversionScript;
import com.alreno.photoscannerpdftrial.SharpenScript;
import com.alreno.photoscannerpdftrial.SmoothScript;
import com.alreno.photoscannerpdftrial.SobelFilterScript;
import com.alreno.photoscannerpdftrial.SobelKernel;
import com.alreno.photoscannerpdftrial.ThresholdScript;

/**
 * Creates the RenderScript scripts and kernels used by {@link Dimensions}
 * in a background task.
 */
class InitObjectsTask extends AsyncTask<Void, Void, Void> {
    final Dimensions owner;
    InitObjectsTask(Dimensions owner) {
        this.owner = owner;
    }

    protected Void initObjects(Void... args)
    {
        // Each constructor takes the same RenderScript context, so all objects belong to one
        // context.
        owner.conversionScript=new ImageConversionScript(Dimensions.renderScript);
        owner.parallelScript = new ImageConversionParallelScript(Dimensions.renderScript);
        Dimensions.thresholdScript=new ThresholdScript(Dimensions.renderScript);
        owner.edgeScript=new EdgeScript(Dimensions.renderScript);
        Dimensions.sobelFilterScript=new SobelFilterScript(Dimensions.renderScript);
        Dimensions.binarizeScript=new BinarizeScript(Dimensions.renderScript);
        Dimensions.grayscaleKernel=new GrayscaleKernel(Dimensions.renderScript);
        Dimensions.sobelKernel=new SobelKernel(Dimensions.renderScript);
        Dimensions.sharpenScript=new SharpenScript(Dimensions.renderScript);
        Dimensions.smoothScript=new SmoothScript(Dimensions.renderScript);
        Dimensions.convertScript=new ConvertScript(Dimensions.renderScript);

        // The Void result carries nothing.
        return null;
    }
    @Override
    protected Void doInBackground(Void... params)
    {
        return initObjects(params);
    }

}
