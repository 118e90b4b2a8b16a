package com.alreno.photoscannerpdftrial;

import android.content.res.Resources;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

/**
 * Java binding for the "edge" script. Dimensions only creates it; none of its globals or kernels
 * are used.
 */
public class EdgeScript extends ScriptC {
    private static final String __rs_resource_name = "edge";
    // Constructor
    public  EdgeScript(RenderScript rs) {
        this(rs,
             rs.getApplicationContext().getResources(),
             rs.getApplicationContext().getResources().getIdentifier(
                __rs_resource_name, "raw",
                rs.getApplicationContext().getPackageName()));
    }

    public  EdgeScript(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
    }

}
