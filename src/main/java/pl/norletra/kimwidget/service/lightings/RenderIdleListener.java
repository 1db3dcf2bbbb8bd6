/*
 * Returns a LightingOpenGL to on-demand rendering when its renderer reports ready, ending the
 * continuous mode that addLightning starts.
 */
package pl.norletra.kimwidget.service.lightings;

import android.opengl.GLSurfaceView;

class RenderIdleListener implements ReadyListener {
	final LightingOpenGL view;
	
	RenderIdleListener(LightingOpenGL view) {
		this.view = view;
	}

	@Override
	public void onReady() {
		view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);		
	}
}
