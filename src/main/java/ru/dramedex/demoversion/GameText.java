/*
 * Text object that draws its string through a Font each frame, with optional spawn effects that
 * enterFrame advances until they set spawnEffect to 0. Effect 1 flies letters in from random
 * offsets shrinking by 0.9 per frame, effect 2 grows the scale, effect 3 overshoots it along a
 * sine, and effect 4 fades letters in one by one with sparks at the fade point.
 */
package ru.dramedex.demoversion;

public class GameText extends GameObject {

	public Font pFont; 
	public String pText;
	public float r,g,b,a;
	public float scale;
	public boolean centerX;
	public boolean centerY;
	
	public int[] charsPosX;
	public int[] charsPosY;
	public int spawnEffect;
	
	public float scaleEff;
	public float animphase;
	public float alphaprogress=1;
	public float speed_alphaprogress=0.01f;
	
	public float fontWidth;
	
	public boolean do_star = true;
	public boolean do_glow = true;
		
	/**
	 * Registers with the engine directly rather than through startupGameObject, so the texture
	 * checks are skipped; the empty Texture gets the font's id in draw.
	 */
	public GameText(int idFont, float px, float py, String text, int layer, int spawnEffect_) {
		pFont = EngineActivity.engine.gameFonts.get(idFont);
		pText = text;		
		layer_id = layer;
		texture = new Texture();
		inuse = true;
		width = 0;
		height = 0;
		position.x = (int)px;
		position.y = (int)py;
		pivot_x = 0;
		pivot_y = 0;
		
		r = 1;
		g = 1;
		b = 1;
		a = 1;
		scale = 1;
		centerX = false;
		centerY = false;
		blendmode = 1;
		
		spawnEffect = spawnEffect_;
		scaleEff = 0;
		animphase = 0;
		charsPosX = new int[pText.length()];
		charsPosY = new int[pText.length()];
		
		for (int i=0;i<charsPosX.length;i++) {
			if (Math.random()>0.5) charsPosX[i]=400; else charsPosX[i]=-400;
			charsPosY[i]=(int)(Math.random()*480-240);
		}
		
		if (spawnEffect==4) alphaprogress = 0;
		
		EngineActivity.engine.addGameObject(this);
	}
		
	@Override
	public void draw() {		
		
		texture.id = pFont.textureID;
		
		boolean pathxy = false;
		
		float drawscale = scale;
		
		if (spawnEffect==1) pathxy=true;
		if (spawnEffect==2 || spawnEffect==3) drawscale = scaleEff;
				
		pFont.DrawText(position.x, position.y, pText, r, g, b, a, drawscale, centerX, centerY, pathxy, charsPosX, charsPosY, alphaprogress);
		// Only non-zero when centerX is set, since DrawText sums widths only then.
		fontWidth = pFont.widthAllText;
		
		if (spawnEffect==4) {
			if (do_star) {
				Spark sp = new Spark(pFont.progressX,pFont.progressY,7);	
				sp.ignorecamera = true;
			}
			if (do_glow) {
				Spark sp = new Spark(pFont.progressX,pFont.progressY,22); 
				sp.ignorecamera = true;
			}
		}
	}
	
	public void showText() {		
	}
	
	@Override
	public void enterFrame(float dt) {
		
		if (spawnEffect==1) {
			for (int i=0;i<charsPosX.length;i++) {
				charsPosX[i]*=0.9f;
				charsPosY[i]*=0.9f;
			}
		}
		
		if (spawnEffect==2) {
			scaleEff+=0.22f;
			if (scaleEff>=scale) {
				scaleEff=scale;
				spawnEffect=0;
			}
		}
		
		if (spawnEffect==3) {
			// With scale 1 the peak of 2 falls near frame 13, and sin*2 drops below 1 on frame 21
			// (phase 2.73), which ends the effect.
			animphase+=0.13f;
			scaleEff=(float)(Math.sin(animphase)*(scale+1));
			if (animphase>Math.PI/2 && scale>scaleEff) {
				scaleEff=scale;
				spawnEffect=0;
				showText();
			}
		}
		
		if (spawnEffect==4) {
			// Starting from 0, the fade takes about 100 frames.
			alphaprogress+=speed_alphaprogress;
			if (alphaprogress>1.0f) {
				alphaprogress=1.0f;
				spawnEffect=0;
			}
		}
		
		super.enterFrame(dt);
	}
}
