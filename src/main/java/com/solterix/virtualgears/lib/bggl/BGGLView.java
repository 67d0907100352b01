/*
 * A GLSurfaceView that sets up an OpenGL ES 2.0 context, passes the resource and tooth count from
 * RenderParams to a renderer, and redraws continuously.
 */
package com.solterix.virtualgears.lib.bggl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.solterix.virtualgears.lib.bggl.params.RenderParams;
import com.solterix.virtualgears.lib.bggl.renderer.GlRenderer;

public class BGGLView extends GLSurfaceView {
    public BGGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void configureRenderer(RenderParams param, GlRenderer renderer) {
        // GLSurfaceView requires this before setRenderer, which may be called only once per view.
        this.setEGLContextClientVersion(2);
        this.setPreserveEGLContextOnPause(true);

        // Copied before setRenderer so the values are set when the GL thread starts.
        renderer.resource = param.resource;
        renderer.numTeeth = param.numTeeth;

        this.setRenderer(renderer);
        this.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }
}
