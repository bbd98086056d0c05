/*
 * Drives the Engine by hand under Robolectric. start() builds the activity, calls the renderer's
 * surface callbacks itself and swaps in a Spy batch. frames(n) runs onDrawFrame n times, so each
 * check follows the frame order of touch, enterFrame, then layer-sorted drawing. Spy records each
 * Draw call's texture, blend mode, quad count and vertices, and Probe counts the engine's calls
 * into an object.
 */
package ru.dramedex.demoversion;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.view.MotionEvent;

/**
 * Native graphics decodes drawables into real bitmaps with their pixel sizes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest {

	// Keeps what each Draw call was given.
	static class Spy extends RenderBatch {
		ArrayList<int[]> draws = new ArrayList<int[]>();
		ArrayList<float[]> quads = new ArrayList<float[]>();
		@Override
		public void Draw(int textureID, int blendmode) {
			// Count and vertices are taken before super.Draw, which sets count back to zero; later
			// AddRect calls reuse the same array.
			draws.add(new int[] {textureID, blendmode, count});
			quads.add(Arrays.copyOf(vertices, count*32));
			super.Draw(textureID, blendmode);
		}
	}
	
	// Counts the engine's calls.
	static class Probe extends GameObject {
		int frames,touches,clicks;
		float dt;
		@Override
		public void enterFrame(float dt_) { frames++; dt = dt_; }
		@Override
		public void screenTouch() { touches++; }
		@Override
		public void click() { clicks++; }
	}
	
	EngineActivity activity;
	Engine engine;
	Spy spy;
	
	// Starts the app and plays the GL view's part for its first surface.
	void start() {
		activity = Robolectric.buildActivity(EngineActivity.class).setup().get();
		engine = EngineActivity.engine;
		// No GL thread runs here, so the surface callbacks are called directly. The Spy then
		// replaces the batch onSurfaceCreated built, so each Draw from onDrawFrame is recorded.
		engine.onSurfaceCreated(null, null);
		engine.onSurfaceChanged(null, 800, 480);
		engine.gameObjectsRB = spy = new Spy();
	}
	
	// Starts the app without its start content.
	void startEmpty() {
		start();
		engine.gameObjects.clear();
	}
	
	Texture texture(int id, int w, int h) {
		Texture t = new Texture();
		t.id = id;
		t.width = w;
		t.height = h;
		return t;
	}
	
	/**
	 * A 10x20 texture with a chosen id lets draws be told apart by id and gives a click box from
	 * (x, y) to (x+10, y+20).
	 */
	Probe probe(int id, int x, int y, int layer) {
		Probe p = new Probe();
		p.startupGameObject(texture(id, 10, 20), x, y, layer);
		return p;
	}
	
	void frames(int n) {
		for (int i=0;i<n;i++) engine.onDrawFrame(null);
	}
	
	int count(Class<?> type) {
		int n = 0;
		for (GameObject o : engine.gameObjects) if (type.isInstance(o)) n++;
		return n;
	}
	
	@Test
	public void startRevealsTextWithSparks() {
		start();
		assertSame(activity, engine.engineActivity);
		assertNotNull(activity.view.getParent());
		assertEquals("Demo version", ((GameText)engine.gameObjects.get(0)).pText);
		frames(2);
		// "Demo version" is 12 characters, drawn as 12 quads with the font texture and blend mode
		// 1.
		assertArrayEquals(new int[] {engine.gameFonts.get(0).textureID, 1, 12}, spy.draws.get(0));
		assertEquals(engine.sparkTexture.id, spy.draws.get(2)[0]);
		assertEquals(4, count(Spark.class));
	}
	
	@Test
	public void fontAtlasMapsAndMeasuresGlyphs() {
		startEmpty();
		Font font = engine.gameFonts.get(0);
		for (int cell=0;cell<=160;cell++) assertEquals(cell, font.GetPositionChar(font.GetUnicode(cell)));
		assertEquals(35, font.GetUnicode(161));
		assertEquals(0, font.GetPositionChar(127));
		assertEquals(65, font.GetPositionChar('a'));
		
		Font plain = new Font(40, "", false, false, 255, 255, 255, 0, 0, 0, 0, 0, 0, 0, 0);
		assertNotEquals(font.textureID, plain.textureID);
		font.DrawText(0, 0, "i", 1, 1, 1, 1, 1, true, false, false, null, null, 1);
		float narrow = font.widthAllText;
		font.DrawText(0, 0, "W", 1, 1, 1, 1, 1, true, false, false, null, null, 1);
		assertTrue(narrow>0 && font.widthAllText>narrow);
		plain.DrawText(0, 0, "W", 1, 1, 1, 1, 1, true, false, false, null, null, 1);
		assertTrue(plain.widthAllText>0);
	}
	
	@Test
	public void drawTextPutsOneQuadPerCharacter() {
		startEmpty();
		Font font = engine.gameFonts.get(0);
		RenderBatch rb = engine.gameObjectsRB;
		font.DrawText(0, 0, "a", 1, 1, 1, 1, 1, true, false, false, null, null, 1);
		int advance = (int)font.widthAllText;
		rb.count = 0;
		font.DrawText(100, 200, "ab", 1, 0, 0, 1, 1, false, false, false, null, null, 1);
		assertEquals(2, rb.count);
		// 'a' is cell 65: column 1, row 4.
		assertEquals(1/16f, rb.vertices[2], 1e-6);
		assertEquals(4/16f, rb.vertices[3], 1e-6);
		// Each cell spans 1/16 of the atlas, so the top-right u of column 1 is 2/16.
		assertEquals(2/16f, rb.vertices[8+2], 1e-6);
		assertEquals(advance, rb.vertices[32]-rb.vertices[0], 1e-4);
		float left = rb.vertices[0];
		float cellW = rb.vertices[8]-rb.vertices[0];
		float cellH = rb.vertices[17]-rb.vertices[1];
		// coord is back to the whole texture after drawing, not left at the last glyph's, which
		// for 'b' in column 2 would be 3/16.
		assertEquals(1, rb.coord[6], 0);
		
		rb.count = 0;
		// With both centring flags, x moves back by half the text width and y by half a cell. The
		// offset arrays have one entry, so only 'a' moves by (5, 7).
		font.DrawText(100, 200, "ab", 1, 1, 1, 1, 1, true, true, true, new int[] {5}, new int[] {7}, 1);
		assertEquals(left-font.widthAllText/2+5, rb.vertices[0], 1e-4);
		assertEquals(200-cellH/2+7, rb.vertices[1], 1e-4);
		assertEquals(left+advance-font.widthAllText/2, rb.vertices[32], 1e-4);
		
		rb.count = 0;
		// The last argument 0.6 over four characters shows 0.6*4 = 2.4 of them: two fully, the
		// third at 0.4, the fourth not at all. progressX/Y sit on the third quad's centre.
		font.DrawText(100, 200, "abcd", 1, 1, 1, 0.5f, 1, false, false, false, null, null, 0.6f);
		float[] alphas = {rb.vertices[7], rb.vertices[32+7], rb.vertices[64+7], rb.vertices[96+7]};
		assertArrayEquals(new float[] {1, 1, 0.4f, 0}, alphas, 1e-5f);
		assertEquals(rb.vertices[64]+cellW/2, font.progressX, 1e-4);
		assertEquals(rb.vertices[65]+cellH/2, font.progressY, 1e-4);
	}
	
	@Test
	public void lostContextReloadsFontTextures() {
		start();
		int old = engine.gameFonts.get(0).textureID;
		// Pause and resume only stop and restart the view here. Calling onSurfaceCreated again
		// acts as a new context: it reloads the existing font into a new texture instead of adding
		// one.
		activity.onPause();
		activity.onResume();
		engine.onSurfaceCreated(null, null);
		engine.gameObjectsRB = spy = new Spy();
		frames(1);
		int now = engine.gameFonts.get(0).textureID;
		assertNotEquals(old, now);
		assertEquals(now, spy.draws.get(0)[0]);
		assertEquals(1, engine.gameFonts.size());
	}
	
	@Test
	public void objectsStartRunAndShutDown() {
		startEmpty();
		// A null texture, or one with a resId but id 0, throws and adds nothing.
		assertThrows(RuntimeException.class, () -> new Probe().startupGameObject(null, 0, 0, 0));
		Texture noId = texture(0, 10, 10);
		noId.resId = R.drawable.spark;
		assertThrows(RuntimeException.class, () -> new Probe().startupGameObject(noId, 0, 0, 0));
		assertTrue(engine.gameObjects.isEmpty());
		
		Probe p = probe(3, 10, 10, 0);
		frames(2);
		assertEquals(2, p.frames);
		assertTrue(p.dt>0);
		p.shutdown();
		frames(1);
		assertEquals(2, p.frames);
		assertTrue(engine.gameObjects.isEmpty());
	}
	
	@Test
	public void objectsDrawInLayerOrderMirroredAndRotated() {
		startEmpty();
		Probe top = probe(5, 300, 300, 2);
		top.colorG = 0.5f;
		Probe turned = probe(4, 100, 50, 1);
		turned.mirrorH = true;
		turned.rotate = true;
		turned.angle = 90;
		turned.setPivotCenter();
		frames(1);
		assertArrayEquals(new int[] {4, 0, 1}, spy.draws.get(0));
		assertArrayEquals(new int[] {5, 0, 1}, spy.draws.get(1));
		// Mirrored, the texture's top-left is the top-right corner (110, 50); turned 90 degrees
		// back about the centre (105, 60), it lands at (95, 55).
		float[] q = spy.quads.get(0);
		assertArrayEquals(new float[] {95, 55, 0, 0}, Arrays.copyOf(q, 4), 1e-4f);
		// The last vertex, bottom-right, is mirrored to the bottom-left (100, 70), and the same
		// turn takes it to (115, 65).
		assertArrayEquals(new float[] {115, 65}, Arrays.copyOfRange(q, 24, 26), 1e-4f);
		assertEquals(0.5f, spy.quads.get(1)[5], 0);
	}
	
	@Test
	public void objectsOutsideTheSceneAreNotDrawn() {
		startEmpty();
		// x 801 starts past the 800 width, and y -21 with height 20 ends at -1, so both are
		// skipped. (-10, 480) only touches the scene's corner and is still drawn.
		probe(1, 801, 0, 0);
		probe(2, 0, -21, 0);
		probe(3, -10, 480, 0);
		frames(1);
		assertEquals(1, spy.draws.size());
		assertEquals(3, spy.draws.get(0)[0]);
	}
	
	@Test
	public void gameTextSpawnEffects() {
		startEmpty();
		GameText fly = new GameText(0, 400, 240, "Hi", 10, 1);
		GameText grow = new GameText(0, 400, 240, "Hi", 10, 2);
		GameText over = new GameText(0, 400, 240, "Hi", 10, 3);
		over.scale = 2;
		frames(12);
		// Effect 3 overshoots: 12 frames in, scaleEff is above the target 2, and it settles back
		// to exactly 2.
		assertTrue(over.scaleEff>2);
		frames(60);
		assertArrayEquals(new int[] {0, 0}, fly.charsPosX);
		assertEquals(0, grow.spawnEffect);
		assertEquals(1, grow.scaleEff, 0);
		assertEquals(0, over.spawnEffect);
		assertEquals(2, over.scaleEff, 0);
		
		engine.gameObjects.clear();
		GameText reveal = new GameText(0, 400, 240, "Hi", 10, 4);
		frames(1);
		Font font = engine.gameFonts.get(0);
		assertEquals(2, count(Spark.class));
		Spark star = (Spark)engine.gameObjects.get(1);
		assertTrue(star.ignorecamera);
		assertEquals((int)(font.progressX-star.width*star.scaleX/2), star.position.x);
		frames(100);
		assertEquals(0, reveal.spawnEffect);
		int sparks = count(Spark.class);
		frames(1);
		assertTrue(count(Spark.class)<sparks);
	}
	
	@Test
	public void notVisualObjectRunsButIsNeverDrawn() {
		startEmpty();
		int[] runs = {0};
		NotVisualGameObject logic = new NotVisualGameObject() {
			@Override
			public void enterFrame(float dt) { runs[0]++; }
		};
		logic.startupGameObject(null, 0, 0, 5);
		assertEquals(-99999, logic.layer_id);
		frames(3);
		assertEquals(3, runs[0]);
		// Any Draw in these frames must carry zero quads; Spy records the count before
		// RenderBatch.Draw would return early on it.
		for (int[] draw : spy.draws) assertEquals(0, draw[2]);
	}
	
	@Test
	public void sparkShowsFadesAndRemovesItself() {
		startEmpty();
		Spark glow = new Spark(100, 60, 22);
		assertEquals(16, glow.width);
		// position is the top-left, so adding half the scaled size, 16*2/2 = 16, gives back the
		// centre (100, 60).
		assertEquals(100, glow.position.x+glow.width*glow.scaleX/2, 0);
		assertEquals(60, glow.position.y+glow.height*glow.scaleY/2, 0);
		frames(1);
		assertEquals(engine.sparkTexture.id, spy.draws.get(0)[0]);
		float alpha = spy.quads.get(0)[7];
		frames(1);
		assertTrue(spy.quads.get(1)[7]<alpha);
		// Type 22 starts at alpha 0.5 and loses 0.025 a frame, reaching 0 after 20 frames, within
		// these 32.
		frames(30);
		assertFalse(glow.inuse);
		assertTrue(engine.gameObjects.isEmpty());
	}
	
	@Test
	public void touchReachesObjectsAndClicksTheOneUnderIt() {
		startEmpty();
		Probe under = probe(1, 390, 230, 0);
		Probe left = probe(2, 380, 230, 0);
		Probe above = probe(3, 390, 200, 0);
		float x = activity.view.getWidth()*0.5f;
		float y = activity.view.getHeight()*0.5f;
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
		activity.dispatchTouchEvent(down);
		assertEquals(0, under.touches);
		frames(1);
		assertEquals(400, engine.touchX, 1);
		assertEquals(240, engine.touchY, 1);
		assertEquals(1, under.touches);
		assertEquals(1, under.clicks);
		// Every in-use object gets screenTouch, but click only goes to under, which spans x 390 to
		// 400 and y 230 to 250. left ends at x 390 and above at y 220.
		assertEquals(1, left.touches);
		assertEquals(0, left.clicks+above.clicks);
		frames(1);
		assertEquals(1, under.touches);
	}
}
