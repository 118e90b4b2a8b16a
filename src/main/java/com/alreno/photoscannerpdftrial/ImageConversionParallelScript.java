/*
 * Java binding for a RenderScript kernel loaded from the raw resource "imageconversionparall".
 * Callers push the input allocation, four 2D points, a threshold and the image geometry into the
 * script's globals, then call forEach_convert. That method checks that both allocations hold U8_4
 * elements and match in shape, then runs the kernel from ain into aout. Each setter writes one
 * fixed global slot, 0 to 9, so a slot number must match the global it targets in the script. The
 * mExportVar fields only mirror the last value sent.
 */
package com.alreno.photoscannerpdftrial;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Double2;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;
import android.renderscript.Type;

public class ImageConversionParallelScript extends ScriptC {
    private static final String __rs_resource_name = "imageconversionparall";
    // Constructor
    public  ImageConversionParallelScript(RenderScript rs) {
        // The resource id is looked up by name at run time; getIdentifier returns 0 when no raw
        // resource has that name.
        this(rs,
             rs.getApplicationContext().getResources(),
             rs.getApplicationContext().getResources().getIdentifier(
                __rs_resource_name, "raw",
                rs.getApplicationContext().getPackageName()));
    }

    public  ImageConversionParallelScript(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        __ALLOCATION = Element.ALLOCATION(rs);
        __F64_2 = Element.F64_2(rs);
        __F64 = Element.F64(rs);
        __U32 = Element.U32(rs);
        __U8_4 = Element.U8_4(rs);
    }

    private Element __ALLOCATION;
    private Element __F64_2;
    private Element __F64;
    private Element __U32;
    private Element __U8_4;
    /**
     * This packer is shared by the 32-bit setters. reset empties it so each call sends only its
     * own 4 bytes, and because those setters are synchronized, two threads cannot fill it at once.
     */
    private FieldPacker __rs_fp;

    private Allocation mExportVar_inputAllocation;

    public synchronized void invoke_setInputAllocation(Allocation v) {
        // The allocation is bound to global slot 0, and the mirror field keeps a Java reference to
        // it.
        setVar(0, v);
        mExportVar_inputAllocation = v;
    }

    private Double2 mExportVar_pointA;
    private Double2 mExportVar_pointB;
    private Double2 mExportVar_pointC;
    private Double2 mExportVar_pointD;
    private double mExportVar_threshold;
    private long mExportVar_width;
    private long mExportVar_height;
    private long mExportVar_stride;
    private long mExportVar_pixelCount;

    public synchronized void set_pointA(Double2 v) {
        mExportVar_pointA = v;
        // A Double2 is two 8-byte doubles, so 16 bytes. The point setters each use a fresh local
        // packer rather than the shared one.
        FieldPacker __rs_fp = new FieldPacker(16);
        __rs_fp.addF64(v);
        int[] __rs_dim_electPointA = new int[1];
        __rs_dim_electPointA[0] = 8;
        setVar(1, __rs_fp, __F64_2, __rs_dim_electPointA);
    }

    public synchronized void set_pointB(Double2 v) {
        mExportVar_pointB = v;
        FieldPacker __rs_fp = new FieldPacker(16);
        __rs_fp.addF64(v);
        int[] __rs_dim_electPointB = new int[1];
        __rs_dim_electPointB[0] = 8;
        setVar(2, __rs_fp, __F64_2, __rs_dim_electPointB);
    }

    public synchronized void set_pointC(Double2 v) {
        mExportVar_pointC = v;
        FieldPacker __rs_fp = new FieldPacker(16);
        __rs_fp.addF64(v);
        int[] __rs_dim_electPointC = new int[1];
        __rs_dim_electPointC[0] = 8;
        setVar(3, __rs_fp, __F64_2, __rs_dim_electPointC);
    }

    public synchronized void set_pointD(Double2 v) {
        mExportVar_pointD = v;
        FieldPacker __rs_fp = new FieldPacker(16);
        __rs_fp.addF64(v);
        int[] __rs_dim_electPointD = new int[1];
        __rs_dim_electPointD[0] = 8;
        setVar(4, __rs_fp, __F64_2, __rs_dim_electPointD);
    }

    public synchronized void set_threshold(double v) {
        // A double goes through setVar's scalar overload, so no packer is needed.
        setVar(5, v);
        mExportVar_threshold = v;
    }

    public synchronized void set_width(long v) {
        if (__rs_fp!=null) {
            __rs_fp.reset();
        } else {
            __rs_fp = new FieldPacker(4);
        }
        // addU32 accepts only 0 to 4294967295 and rejects longs outside that range.
        __rs_fp.addU32(v);
        setVar(6, __rs_fp);
        mExportVar_width = v;
    }

    public synchronized void set_height(long v) {
        if (__rs_fp!=null) {
            __rs_fp.reset();
        } else {
            __rs_fp = new FieldPacker(4);
        }
        __rs_fp.addU32(v);
        setVar(7, __rs_fp);
        mExportVar_height = v;
    }

    public synchronized void set_stride(long v) {
        if (__rs_fp!=null) {
            __rs_fp.reset();
        } else {
            __rs_fp = new FieldPacker(4);
        }
        __rs_fp.addU32(v);
        setVar(8, __rs_fp);
        mExportVar_stride = v;
    }

    public synchronized void set_pixelCount(long v) {
        if (__rs_fp!=null) {
            __rs_fp.reset();
        } else {
            __rs_fp = new FieldPacker(4);
        }
        __rs_fp.addU32(v);
        setVar(9, __rs_fp);
        mExportVar_pixelCount = v;
    }

    private final static int mExportForEachIdx_convert = 0;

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
        // The count, each dimension, faces and mipmaps must all agree, so a 640×480 input needs a
        // 640×480 output.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // Kernel index 0 with no launch options covers the whole allocation.
        forEach(mExportForEachIdx_convert, ain, aout, null);
    }

}
