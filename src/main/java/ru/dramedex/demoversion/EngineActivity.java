/*
 * Creates the Engine and shows a GL view that renders through it. The Engine is kept in a static
 * field, which Texture, RenderBatch and Spark read. onPause and onResume are passed on to the
 * view, so its render thread stops and resumes with the activity.
 */
package ru.dramedex.demoversion;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;

public class EngineActivity extends Activity {

	public static Engine engine;
	public GLSurfaceView view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		engine = new Engine(this);
		view = new GLSurfaceView(this);
		// Must come before setRenderer, and RenderBatch's shaders need an ES 2.0 context.
		view.setEGLContextClientVersion(2);
		view.setRenderer(engine);
		// A press, turned from view pixels into scene coordinates, waits for the next frame.
		view.setOnTouchListener((v, event) -> {
			if (event.getActionMasked()==MotionEvent.ACTION_DOWN) {
				engine.touchX = event.getX()*engine.sceneWidth/v.getWidth();
				engine.touchY = event.getY()*engine.sceneHeight/v.getHeight();
				engine.touched = true;
			}
			return true;
		});
		setContentView(view);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		view.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		view.onResume();
	}
}
