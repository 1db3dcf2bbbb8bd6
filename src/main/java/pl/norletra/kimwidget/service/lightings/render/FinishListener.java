/*
 * Callback a RingSprite makes when its ring animation passes the last frame.
 */
package pl.norletra.kimwidget.service.lightings.render;

public interface FinishListener{
	
	void onFinished();

}
