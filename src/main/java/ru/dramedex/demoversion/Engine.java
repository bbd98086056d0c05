package ru.dramedex.demoversion;

import java.util.ArrayList;
import java.util.Collections;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

/**
 * Runs the game objects: enterFrame on each, then draws them by layer into an 800x480 scene
 * stretched over the view.
 */
public class Engine implements GLSurfaceView.Renderer {

	public EngineActivity engineActivity;
	public Context context;
	public int sceneWidth = 800;
	public int sceneHeight = 480;
	
	public ArrayList<Font> gameFonts = new ArrayList<Font>();
	public ArrayList<GameObject> gameObjects = new ArrayList<GameObject>();
	public RenderBatch gameObjectsRB;
	public Texture sparkTexture;
	
	// The last touch in scene coordinates; touched asks the next frame to hand it on.
	public float touchX,touchY;
	public volatile boolean touched = false;
	
	private long lastTime;
	
	public Engine(EngineActivity activity) {
		engineActivity = activity;
		context = activity;
	}
	
	public void addGameObject(GameObject o) {
		gameObjects.add(o);
	}
	
	public void removeGameObject(GameObject o) {
		gameObjects.remove(o);
	}
	
	/**
	 * Called for each new GL context; after the first, the context was lost and the fonts'
	 * textures are uploaded again.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0, 0, 0, 1);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glEnable(GLES20.GL_BLEND);
		gameObjectsRB = new RenderBatch();
		Texture spark = new Texture(R.drawable.spark);
		if (sparkTexture==null) sparkTexture = spark;
		else sparkTexture.id = spark.id;
		
		if (gameFonts.isEmpty()) {
			gameFonts.add(new Font(40, "DejaVuSans.ttf", true, true, 255, 255, 255, 40, 60, 160, 2, 0, 0, 0, 0));
			GameText text = new GameText(0, sceneWidth/2, sceneHeight/2, "Demo version", 10, 4);
			text.centerX = true;
			text.centerY = true;
		} else {
			for (Font f : gameFonts) f.reload();
		}
		lastTime = System.nanoTime();
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		long now = System.nanoTime();
		float dt = (now-lastTime)/1000000000.0f;
		lastTime = now;
		
		// Copies, as objects start and shut down within a frame.
		ArrayList<GameObject> objects = new ArrayList<GameObject>(gameObjects);
		if (touched) {
			touched = false;
			for (GameObject o : objects) {
				if (!o.inuse) continue;
				o.screenTouch();
				if (touchX>=o.position.x && touchX<=o.position.x+Math.abs(o.width*o.scaleX) &&
						touchY>=o.position.y && touchY<=o.position.y+Math.abs(o.height*o.scaleY)) o.click();
			}
		}
		for (GameObject o : objects) if (o.inuse) o.enterFrame(dt);
		
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		objects = new ArrayList<GameObject>(gameObjects);
		Collections.sort(objects, (a, b) -> Integer.compare(a.layer_id, b.layer_id));
		for (GameObject o : objects) {
			if (o.inuse && o.chkVisible(0)) {
				o.draw();
				gameObjectsRB.Draw(o.texture.id, o.blendmode);
			}
		}
	}
}
