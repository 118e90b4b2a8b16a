/*
 * Loads the compiled script from the raw resource named "convert" in the application's package.
 * Before launching the kernel, forEach_convert checks that the input and output allocations hold
 * four unsigned bytes per cell and have identical shapes; any mismatch throws RSRuntimeException
 * before anything runs.
 */
package com.alreno.photoscannerpdftrial;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;
import android.renderscript.Type;

/**
 * Java binding for the "convert" script, the colour filter: an RGBA to RGBA kernel.
 */
public class ConvertScript extends ScriptC {
    private static final String __rs_resource_name = "convert";
    // Constructor
    public  ConvertScript(RenderScript rs) {
        // The resource id is looked up by name at run time; getIdentifier returns 0 when no raw
        // resource has that name.
        this(rs,
             rs.getApplicationContext().getResources(),
             rs.getApplicationContext().getResources().getIdentifier(
                __rs_resource_name, "raw",
                rs.getApplicationContext().getPackageName()));
    }

    public  ConvertScript(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        // The U8_4 element is created once here and reused by every check in forEach_convert.
        __U8_4 = Element.U8_4(rs);
    }

    private Element __U8_4;

    /**
     * The kernel's slot in the script's exported forEach list; forEach launches by this index.
     */
    private final static int mExportForEachIdx_convert = 0;

    /**
     * Both allocations must hold U8_4 and have the same shape.
     */
    public void forEach_convert(Allocation ain, Allocation aout) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        // A matching count alone is not enough: a 640x480 input and a 480x640 output hold the same
        // number of cells but differ in X and Y, so they are rejected too.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // With null launch options the kernel runs over every cell of the allocations.
        forEach(mExportForEachIdx_convert, ain, aout, null);
    }

}
