package com.alreno.photoscannerpdftrial;

import android.content.res.Resources;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

/**
 * Java binding for the "contrast" script. Dimensions holds a field of this type; none of its globals or
 * kernels are used.
 */
public class ContrastScript extends ScriptC {
    private static final String __rs_resource_name = "contrast";
    // Constructor
    public  ContrastScript(RenderScript rs) {
        this(rs,
             rs.getApplicationContext().getResources(),
             rs.getApplicationContext().getResources().getIdentifier(
                __rs_resource_name, "raw",
                rs.getApplicationContext().getPackageName()));
    }

    public  ContrastScript(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
    }

}
