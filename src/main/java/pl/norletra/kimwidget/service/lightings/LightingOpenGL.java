/*
 * Shows a translucent GL layer and forwards pan, zoom, scale, reset and new-strike calls to a
 * LightingRenderer, requesting a frame after each. setLightingRenderer must come first, since
 * every other method dereferences the renderer field, which is null until then. Rendering is on
 * demand, except that addLightning switches to continuous mode until the renderer's ready listener
 * switches it back.
 */
package pl.norletra.kimwidget.service.lightings;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

public class LightingOpenGL extends GLSurfaceView {
	private LightingRenderer renderer;
	
	public LightingOpenGL(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d("LIT", "LightingOpenGL");
		configure(context);
	}
	
	public LightingOpenGL(Context context) {
		super(context);
		Log.d("LIT", "LightingOpenGL");
		configure(context);
	}
	
	private void configure(Context context) {   
        // Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no
        // stencil. Together with the top Z order and the RGBA_8888 holder format, transparent
        // pixels let the views beneath show through.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        setZOrderOnTop(true);
        this.getHolder().setFormat(PixelFormat.RGBA_8888);       
	}
	
	public void resetRenderer() {
		renderer.reset();
		requestRender();
	}
	
	public void updateLightnings(float scale) {
		renderer.updateLightnings(scale);
		Log.d("LIT", "drawLightings");
		requestRender();
	}
	
	public void pan(float x, float y) {
		renderer.pan(x, y);
		requestRender();
	}
	
	public void addLightning(LatLng position, long timestamp) {
		// wlacz ciagle renderowanie
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		renderer.addLightning(position, timestamp);
		requestRender();
	}
	
	public void resetAndRedraw() {
		renderer.reset();
		renderer.redrawAll();
		requestRender();
	}
	
	public void setGlErrorListener(LoadErrorListener listener) {
		renderer.setErrorListener(listener);
	}
	
	public void setLightingRenderer(LightingRenderer lr) {
		renderer = lr;
		lr.setReadyListener(new RenderIdleListener(this));
		setRenderer(lr);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	public void setScale(boolean zoomIn) {
		renderer.zoom(zoomIn);
		requestRender();
	}
}
