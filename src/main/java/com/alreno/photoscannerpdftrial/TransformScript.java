package com.alreno.photoscannerpdftrial;

import android.content.res.Resources;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

/**
 * Java binding for the "transform" script. Dimensions holds a field of this type; none of its globals or
 * kernels are used.
 */
public class TransformScript extends ScriptC {
    private static final String __rs_resource_name = "transform";
    // Constructor
    public  TransformScript(RenderScript rs) {
        this(rs,
             rs.getApplicationContext().getResources(),
             rs.getApplicationContext().getResources().getIdentifier(
                __rs_resource_name, "raw",
                rs.getApplicationContext().getPackageName()));
    }

    public  TransformScript(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
    }

}
