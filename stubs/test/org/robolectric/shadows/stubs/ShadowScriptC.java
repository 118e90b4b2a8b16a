// Stand-in for outside code: the device's RenderScript runtime, which Robolectric lacks (its ScriptC
// constructor throws). This shadow only gives a script built from a raw resource a non-zero id, so the
// app's ScriptC bindings can be constructed; their kernels compute nothing here.
package org.robolectric.shadows.stubs;

import android.content.res.Resources;
import android.renderscript.BaseObj;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(ScriptC.class)
public class ShadowScriptC {
    @RealObject
    private ScriptC realScript;

    @Implementation
    protected void __constructor__(RenderScript rs, Resources resources, int resourceID) {
        ReflectionHelpers.callInstanceMethod(BaseObj.class, realScript, "setID",
                ClassParameter.from(long.class, 1L));
    }
}
