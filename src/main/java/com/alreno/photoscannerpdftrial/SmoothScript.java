package com.alreno.photoscannerpdftrial;

import android.content.res.Resources;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

/**
 * Java binding for the "smooth" script. Dimensions only creates it; none of its globals or kernels
 * are used.
 */
public class SmoothScript extends ScriptC {
    private static final String __rs_resource_name = "smooth";
    // Constructor
    public  SmoothScript(RenderScript rs) {
        this(rs,
             rs.getApplicationContext().getResources(),
             rs.getApplicationContext().getResources().getIdentifier(
                __rs_resource_name, "raw",
                rs.getApplicationContext().getPackageName()));
    }

    public  SmoothScript(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
    }

}
