/*
 * Object that joins the engine's update cycle without drawing, giving the base checks a texture
 * with id -1.
 */
package ru.dramedex.demoversion;

public class NotVisualGameObject extends GameObject {
	
	@Override
	public void startupGameObject(Texture texture_,float positionX,float positionY,int layer) {		
		Texture t = new Texture();
		t.id=-1;
		t.resId=0;
		super.startupGameObject(t, positionX, positionY, layer);
		layer_id=-99999;
	}
	
	@Override
	public void draw() {
	}
}
