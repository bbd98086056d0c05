/*
 * Base sprite for the engine: holds a texture, position, colour, scale, mirroring and rotation,
 * and pushes one quad into gameObjectsRB on each draw. startupGameObject checks the texture and
 * registers the object with the engine; shutdown clears inuse and unregisters it. enterFrame,
 * click and screenTouch do nothing here and are overridden by subclasses.
 */
package ru.dramedex.demoversion;

import android.graphics.Point;
import android.util.Log;

public class GameObject {

	public Texture texture;
	public Point position = new Point(0,0);
	public int width,height;
	public boolean inuse = false;
	public int layer_id;
	
	public float colorR = 1;
	public float colorG = 1;	
	public float colorB = 1;
	public float colorA = 1;
	
	public float scaleX = 1;
	public float scaleY = 1;	

	public boolean mirrorH = false;
	public boolean mirrorV = false;
	
	public boolean rotate = false;
	public float angle = 0;	
	public float pivot_x = 0;
	public float pivot_y = 0;
	
	private float mirrorDeltaX=0;
	private float mirrorDeltaY=0;
	
	public int blendmode = 0;
			
	/**
	 * Throws on a null texture or a texture id of 0; otherwise takes the texture size and pivots
	 * at its centre, using integer division.
	 */
	public void startupGameObject(Texture texture_,float positionX,float positionY,int layer) {		
		
		if (texture_==null) {
			Log.v("345",this.getClass().getName() + " - " + "startupGameObject with null texture! "); 
			throw new RuntimeException("Error startupGameObject, texture_ == null.");
		}
		
		if (texture_.id==0) {
			Log.v("345",this.getClass().getName() + " - " + "startupGameObject without ID texture!"); 
			Log.v("345",EngineActivity.engine.context.getResources().getResourceEntryName(texture_.resId)+" TEXTURE ID == 0!"); 
			
			throw new RuntimeException("Error startupGameObject, texture.id == 0.");
		}
		
		layer_id = layer;		
		texture = texture_;
		inuse = true;
		width = texture.width;
		height = texture.height;
		position.x = (int)positionX;
		position.y = (int)positionY;
		pivot_x = width/2;
		pivot_y = height/2;
				
		EngineActivity.engine.addGameObject(this);
	}
	
	public void setPivotCenter() {
		// The pivot goes negative under mirrorH because draw gives scaleX a negative sign then.
		if (mirrorH) pivot_x = -(width/2);
		else pivot_x = (width/2);
		
		pivot_y = (height/2);
	}
	
	public void shutdown() {
		inuse = false;
		EngineActivity.engine.removeGameObject(this);
	}

	public Boolean chkVisible(int border)
	{ 
		// Abs keeps mirrored, negative scales from shrinking the tested extent.
		return position.x+Math.abs(width*scaleX)>=-border && 
				position.x<=EngineActivity.engine.sceneWidth+border &&
				position.y+Math.abs(height*scaleY)>=-border &&
				position.y<=EngineActivity.engine.sceneHeight+border;
	}

	public void enterFrame(float dt) {		
	}
	
	public void draw() { 
		
		// Mirroring flips the scale's sign and shifts the origin by the scaled size: width 64 at
		// scale 1 draws from x+64 with width -64, covering the same area.
		if (mirrorH) {
			if (scaleX>0) scaleX *= -1.0f;			
			mirrorDeltaX = -(width * scaleX);
		} else {
			if (scaleX<0) scaleX *= -1.0f;
			mirrorDeltaX = 0;
		}
		
		if (mirrorV) {
			if (scaleY>0) scaleY *= -1.0f;			
			mirrorDeltaY = -(height * scaleY);
		} else {
			if (scaleY<0) scaleY *= -1.0f;
			mirrorDeltaY = 0;
		}
		
		if (rotate) {
			EngineActivity.engine.gameObjectsRB.AddRect2(position.x+mirrorDeltaX, position.y+mirrorDeltaY, width*scaleX, height*scaleY, pivot_x, pivot_y, -angle , colorR, colorG, colorB, colorA);
		} else {
			EngineActivity.engine.gameObjectsRB.AddRect(position.x+mirrorDeltaX, position.y+mirrorDeltaY, width*scaleX, height*scaleY, colorR, colorG, colorB, colorA);
		}
	}
	
	public void click() {	
	}
	
	public void screenTouch() {
	}
}
