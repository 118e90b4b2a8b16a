// Stand-in for the device's OpenGL ES driver, which Robolectric lacks (its EGL and GLES calls are
// native). Answers the one query the app makes, the largest texture side, with a common device value.
package org.robolectric.shadows.stubs;

import android.opengl.GLES10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLES10.class)
public class ShadowGLES10 {
    static final int MAX_TEXTURE_SIZE = 4096;

    @Implementation
    protected static void glGetIntegerv(int pname, int[] params, int offset) {
        if (pname == GLES10.GL_MAX_TEXTURE_SIZE) params[offset] = MAX_TEXTURE_SIZE;
    }
}
