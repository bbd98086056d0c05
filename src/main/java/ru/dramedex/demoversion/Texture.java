/*
 * Holds a GL texture name and its pixel size. The resource constructor decodes a drawable and
 * uploads it. The empty constructor leaves id, resId and size at zero for callers to fill in, as
 * the tests do.
 */
package ru.dramedex.demoversion;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class Texture {

	public int id;
	public int resId;
	public int width,height;
	
	public Texture() {
	}
	
	/**
	 * Loads the drawable resId unscaled into a new GL texture; must run on a thread with a current
	 * GL context.
	 */
	public Texture(int resId_) {
		resId = resId_;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Keeps the bitmap at its file's own pixel size rather than scaled for screen density, so
		// width and height are the image's.
		options.inScaled = false;
		Bitmap bmp = BitmapFactory.decodeResource(EngineActivity.engine.context.getResources(), resId, options);
		width = bmp.getWidth();
		height = bmp.getHeight();
		
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		id = textures[0];
		
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
		bmp.recycle();
	}
}
