package ru.dramedex.demoversion;

/**
 * A particle that starts centred on (x, y), fades out frame by frame and shuts itself down.
 * Type 7 is a small star that drifts off, 22 a larger glow that stays.
 */
public class Spark extends GameObject {

	// Set by GameText; this engine has no camera, so it changes nothing.
	public boolean ignorecamera = false;
	public float fade;
	public int speedX,speedY;
	
	public Spark(float x, float y, int type) {
		Texture t = EngineActivity.engine.sparkTexture;
		if (type==22) {
			scaleX = scaleY = 2.0f;
			colorR = 0.4f; colorG = 0.6f; colorB = 1.0f; colorA = 0.5f;
			fade = 0.025f;
		} else {
			scaleX = scaleY = 0.5f;
			colorR = 1.0f; colorG = 0.9f; colorB = 0.4f; colorA = 1.0f;
			fade = 0.05f;
			speedX = (int)(Math.random()*5)-2;
			speedY = (int)(Math.random()*5)-2;
		}
		startupGameObject(t, x-t.width*scaleX/2, y-t.height*scaleY/2, 1000);
	}
	
	@Override
	public void enterFrame(float dt) {
		position.x += speedX;
		position.y += speedY;
		colorA -= fade;
		if (colorA<=0) shutdown();
		super.enterFrame(dt);
	}
}
