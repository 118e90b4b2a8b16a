/*
 * Java binding for a RenderScript kernel loaded from the raw resource "imageconversion". Callers
 * set the input allocation and up to fourteen scalar, point and vector globals, then call
 * forEach_convert. That method checks that both allocations are U8_4 and the same shape, then runs
 * kernel 0 from ain into aout. Slots are fixed per setter and do not follow field order, so each
 * index must match the global it targets in the script. The mExportVar fields only mirror the last
 * value sent.
 */
package com.alreno.photoscannerpdftrial;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Double2;
import android.renderscript.Double4;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;
import android.renderscript.Type;

public class ImageConversionScript extends ScriptC {
    private static final String __rs_resource_name = "imageconversion";
    // Constructor
    public  ImageConversionScript(RenderScript rs) {
        // The resource id is resolved by name at run time; getIdentifier returns 0 if no raw
        // resource has that name.
        this(rs,
             rs.getApplicationContext().getResources(),
             rs.getApplicationContext().getResources().getIdentifier(
                __rs_resource_name, "raw",
                rs.getApplicationContext().getPackageName()));
    }

    public  ImageConversionScript(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        __ALLOCATION = Element.ALLOCATION(rs);
        __F64 = Element.F64(rs);
        __F64_2 = Element.F64_2(rs);
        __F64_4 = Element.F64_4(rs);
        __U32 = Element.U32(rs);
        __U8_4 = Element.U8_4(rs);
    }

    private Element __ALLOCATION;
    private Element __F64;
    private Element __F64_2;
    private Element __F64_4;
    private Element __U32;
    private Element __U8_4;
    /**
     * This packer is shared by the 32-bit setters. Each call resets it before adding its 4 bytes,
     * and synchronization keeps concurrent setters from mixing their values.
     */
    private FieldPacker __rs_fp;

    private Allocation mExportVar_inputAllocation;

    public synchronized void invoke_setInputAllocation(Allocation v) {
        // The allocation is bound to global slot 0, and a Java reference is kept in the mirror
        // field.
        setVar(0, v);
        mExportVar_inputAllocation = v;
    }

    private double mExportVar_threshold;
    private double mExportVar_scaleFactor;
    private Double2 mExportVar_centerPoint;
    private Double4 mExportVar_colorTransform;
    private Double2 mExportVar_translation;
    private long mExportVar_width;
    private long mExportVar_height;
    private long mExportVar_stride;
    private long mExportVar_pixelCount;
    private long mExportVar_flags;
    private long mExportVar_offsetBytes;
    private Double2 mExportVar_pointA;
    private Double2 mExportVar_pointB;
    private long mExportVar_mode;

    public synchronized void set_threshold(double v) {
        // threshold goes to slot 2 and scaleFactor to slot 1, the reverse of their field order;
        // only the slot index decides which script global receives the value.
        setVar(2, v);
        mExportVar_threshold = v;
    }

    public synchronized void set_scaleFactor(double v) {
        setVar(1, v);
        mExportVar_scaleFactor = v;
    }

    public synchronized void set_centerPoint(Double2 v) {
        mExportVar_centerPoint = v;
        // Two 8-byte doubles need a 16-byte packer; each point setter builds its own instead of
        // using the shared one.
        FieldPacker __rs_fp = new FieldPacker(16);
        __rs_fp.addF64(v);
        int[] __rs_dim_electCenterPoint = new int[1];
        __rs_dim_electCenterPoint[0] = 8;
        setVar(3, __rs_fp, __F64_2, __rs_dim_electCenterPoint);
    }

    public synchronized void set_colorTransform(Double4 v) {
        mExportVar_colorTransform = v;
        // A Double4 is four 8-byte doubles, 32 bytes, and is sent with the F64_4 element.
        FieldPacker __rs_fp = new FieldPacker(32);
        __rs_fp.addF64(v);
        int[] __rs_dim_electColorTransform = new int[1];
        __rs_dim_electColorTransform[0] = 8;
        setVar(4, __rs_fp, __F64_4, __rs_dim_electColorTransform);
    }

    public synchronized void set_translation(Double2 v) {
        mExportVar_translation = v;
        FieldPacker __rs_fp = new FieldPacker(16);
        __rs_fp.addF64(v);
        int[] __rs_dim_electTranslation = new int[1];
        __rs_dim_electTranslation[0] = 8;
        setVar(5, __rs_fp, __F64_2, __rs_dim_electTranslation);
    }

    public synchronized void set_width(long v) {
        if (__rs_fp!=null) {
            __rs_fp.reset();
        } else {
            __rs_fp = new FieldPacker(4);
        }
        // The seven 32-bit setters (width, height, stride, pixelCount, flags, offsetBytes, mode)
        // go to slots 6 through 11 and 14. addU32 rejects values outside 0 to 4294967295.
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

    public synchronized void set_flags(long v) {
        if (__rs_fp!=null) {
            __rs_fp.reset();
        } else {
            __rs_fp = new FieldPacker(4);
        }
        __rs_fp.addU32(v);
        setVar(10, __rs_fp);
        mExportVar_flags = v;
    }

    public synchronized void set_offsetBytes(long v) {
        if (__rs_fp!=null) {
            __rs_fp.reset();
        } else {
            __rs_fp = new FieldPacker(4);
        }
        __rs_fp.addU32(v);
        setVar(11, __rs_fp);
        mExportVar_offsetBytes = v;
    }

    public synchronized void set_pointA(Double2 v) {
        mExportVar_pointA = v;
        FieldPacker __rs_fp = new FieldPacker(16);
        __rs_fp.addF64(v);
        int[] __rs_dim_electPointA = new int[1];
        __rs_dim_electPointA[0] = 8;
        // pointA and pointB take slots 12 and 13, between offsetBytes and mode.
        setVar(12, __rs_fp, __F64_2, __rs_dim_electPointA);
    }

    public synchronized void set_pointB(Double2 v) {
        mExportVar_pointB = v;
        FieldPacker __rs_fp = new FieldPacker(16);
        __rs_fp.addF64(v);
        int[] __rs_dim_electPointB = new int[1];
        __rs_dim_electPointB[0] = 8;
        setVar(13, __rs_fp, __F64_2, __rs_dim_electPointB);
    }

    public synchronized void set_mode(long v) {
        if (__rs_fp!=null) {
            __rs_fp.reset();
        } else {
            __rs_fp = new FieldPacker(4);
        }
        __rs_fp.addU32(v);
        // mode uses slot 14, the highest slot this class sets.
        setVar(14, __rs_fp);
        mExportVar_mode = v;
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
        // Count, X, Y, Z, faces and mipmaps must all agree; a 1024×768 input with a 1024×767
        // output throws.
        if ((t0.getCount() != t1.getCount()) ||
            (t0.getX() != t1.getX()) ||
            (t0.getY() != t1.getY()) ||
            (t0.getZ() != t1.getZ()) ||
            (t0.hasFaces()   != t1.hasFaces()) ||
            (t0.hasMipmaps() != t1.hasMipmaps())) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }

        // Kernel 0 runs over the whole allocation, with no launch options.
        forEach(mExportForEachIdx_convert, ain, aout, null);
    }

}
