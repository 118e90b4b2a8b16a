/*
 * Binds a compiled RenderScript kernel to Java. The constructor loads the script from a raw
 * resource and builds the element types used to check arguments. The setters copy values into
 * numbered script globals, and forEach_convert launches kernel 0 over an input and an output
 * allocation. The setters only store values, so anything the kernel reads from those globals has
 * to be set before the launch. Each setter also keeps a Java-side copy of what it sent.
 */
package com.alreno.photoscannerpdftrial;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;
import android.renderscript.Type;

/**
 * Java binding for the "sobeloperator" script: the edge map used for page detection. It reads a
 * float image through the input allocation and writes an RGBA byte image.
 */
public class SobelKernel extends ScriptC {
    private static final String __rs_resource_name = "sobeloperator";
    // Constructor
    public  SobelKernel(RenderScript rs) {
        // getIdentifier resolves raw/sobeloperator in the application's own package; a missing
        // resource yields id 0.
        this(rs,
             rs.getApplicationContext().getResources(),
             rs.getApplicationContext().getResources().getIdentifier(
                __rs_resource_name, "raw",
                rs.getApplicationContext().getPackageName()));
    }

    public  SobelKernel(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        // These handles belong to the given RenderScript context; forEach_convert compares against
        // F32 and U8_4 only.
        __ALLOCATION = Element.ALLOCATION(rs);
        __U32 = Element.U32(rs);
        __F32 = Element.F32(rs);
        __U8_4 = Element.U8_4(rs);
    }

    private Element __ALLOCATION;
    private Element __U32;
    private Element __F32;
    private Element __U8_4;
    /**
     * One 4-byte packer is reused by both U32 setters and reset before each value. The setters are
     * synchronized, so two threads never pack into it at once.
     */
    private FieldPacker __rs_fp;

    private Allocation mExportVar_inputAllocation;

    /**
     * Slot 0 is the input allocation, 1 width and 2 height.
     */
    public synchronized void invoke_setInputAllocation(Allocation v) {
        setVar(0, v);
        mExportVar_inputAllocation = v;
    }

    private long mExportVar_width;
    private long mExportVar_height;

    public synchronized void set_width(long v) {
        if (__rs_fp!=null) {
            __rs_fp.reset();
        } else {
            __rs_fp = new FieldPacker(4);
        }
        __rs_fp.addU32(v);
        setVar(1, __rs_fp);
        mExportVar_width = v;
    }

    public synchronized void set_height(long v) {
        if (__rs_fp!=null) {
            __rs_fp.reset();
        } else {
            __rs_fp = new FieldPacker(4);
        }
        __rs_fp.addU32(v);
        setVar(2, __rs_fp);
        mExportVar_height = v;
    }

    private final static int mExportForEachIdx_convert = 0;

    /**
     * The input element is F32 and the output U8_4; both must have the same shape.
     */
    public void forEach_convert(Allocation ain, Allocation aout) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__F32)) {
            throw new RSRuntimeException("Type mismatch with F32!");
        }
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        Type t0, t1;        // Verify dimensions
        t0 = ain.getType();
        t1 = aout.getType();
        // All six shape properties have to agree: a 640x480 F32 input needs a 640x480 U8_4 output,
        // and any difference throws before the kernel runs.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        forEach(mExportForEachIdx_convert, ain, aout, null);
    }

}
