/*
 * Draws a 16 by 16 grid of glyphs into one bitmap with a Canvas, uploads it as a GLES20 texture,
 * and draws strings as one textured quad per character into the engine's gameObjectsRB batch. The
 * constructor sizes the cells, paints the atlas, measures each cell's advance into widthChars and
 * creates the texture; reload makes a fresh texture from the same kept bitmap. DrawText writes
 * each glyph's cell coordinates into gameObjectsRB.coord before its AddRect, and leaves
 * widthAllText, progressX and progressY for the caller.
 */
package ru.dramedex.demoversion;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class Font {
	
	private Bitmap fontBmp;
	public int textureID;
	
	private Paint txtPaint;
	private Paint.FontMetrics fm;
	private float[] widthChars;
	
	private int cellW,cellH;
	public int pfontSize;
	private boolean psmooth;
	private int width,height;
	private float textureW,textureH; 
	/**
	 * Summed advance of the last string drawn with centerX; left at 0 otherwise.
	 */
	public float widthAllText;
	/**
	 * Centre of the character currently fading in during the last DrawText with alphaprogress
	 * below 1.
	 */
	public float progressX,progressY;
	/**
	 * Padding in pixels around each glyph cell, at least 8.
	 */
	private int border;
	public float dist;
	
	/**
	 * Inverse of GetPositionChar, used to paint the atlas: cells 0..94 give 32..126, cells 95..160
	 * give 1040..1105, and cells 161..255 all get character 35.
	 */
	public int GetUnicode(int positionChar) {
		if (positionChar>=0 && positionChar <= 32+62) return positionChar+32;
		if (positionChar>=32+62+1 && positionChar<=32+62+1+65) return positionChar+1040-(32+62+1);
		return 35;
	}
	
	/**
	 * Maps a character to its atlas cell for drawing: 32..126 give cells 0..94, 1040..1105 give
	 * cells 95..160, and anything else gives cell 0.
	 */
	public int GetPositionChar(int unicode) {
		if (unicode>=32 && unicode<=32+94) return (unicode-32);
		if (unicode>=1040 && unicode<=1040+65) return (unicode-1040+32+62+1);
		return 0;
	}
	
	public void setTexture() {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);
	}
	
	public void DrawText(float x,float y,String s,float r,float g,float b,float a,float scale,boolean centerX,boolean centerY,boolean arrayPath,int[] cPosX,int[] cPosY,float alphaprogress) {
		int stpos=0;
		float cX=0;
		float cY=0;
		int arrx=0;
		int arry=0;
		widthAllText=0;
		if (centerX) {
			for(int i=0;i<s.length();++i)
			{
				int pc = GetPositionChar(s.charAt(i));
				// Each width is truncated before summing, which matches the int stpos below, so
				// the centring offset equals the drawn run.
				widthAllText+=(int)(widthChars[pc]*scale*dist);
			}
			cX=widthAllText/2.0f;
		}
		if (centerY) cY=(cellH*scale)/2.0f-(border*scale)/2.0f;

		float length_s = s.length();
		// Each character owns a 1/length slice of alphaprogress; an empty string gives an infinite
		// step, but the loop then never runs.
		float step_s = 1.0f/length_s;
		
		for(int i=0;i<length_s;++i)
		{					
			int pc = GetPositionChar(s.charAt(i));			
			// Cells run row by row, 16 per row, so cell 95 is column 15, row 5.
			int sdvx = (pc % 16);
			int sdvy = (pc / 16);
			
			if (arrayPath) {
				// Characters past the end of the offset arrays get no offset.
				if (i>=cPosX.length) {
					arrx=0;
					arry=0;
				} else {
					arrx=cPosX[i];
					arry=cPosY[i];
				}
			}
			
			EngineActivity.engine.gameObjectsRB.coord[0]=textureW*sdvx;
			EngineActivity.engine.gameObjectsRB.coord[1]=textureH*sdvy;
			EngineActivity.engine.gameObjectsRB.coord[2]=textureW*(sdvx+1);
			EngineActivity.engine.gameObjectsRB.coord[3]=textureH*sdvy;
			EngineActivity.engine.gameObjectsRB.coord[4]=textureW*sdvx;
			EngineActivity.engine.gameObjectsRB.coord[5]=textureH*(sdvy+1);
			EngineActivity.engine.gameObjectsRB.coord[6]=textureW*(sdvx+1);
			EngineActivity.engine.gameObjectsRB.coord[7]=textureH*(sdvy+1);
			
			float a2 = a;			
			
			// Here a2 replaces a: four characters at alphaprogress 0.6 get alphas 1, 1, 0.4 and 0,
			// and progressX/progressY end at the centre of the third.
			if (alphaprogress<1) {
				if (i*step_s<alphaprogress) {
					a2 = (alphaprogress-i*step_s)/step_s;
					progressX=x+stpos-cX+arrx-(border*scale)/2.0f+(cellW*scale)/2.0f;
					progressY=y-cY+arry-(border*scale)/2.0f+(cellH*scale)/2.0f;
				} else {
					a2=0;
				}
				if (a2>1.0f) a2=1.0f;
				if (a2<0) a2=0;
			}
			
			// Taking off half the scaled border undoes the border/2 inset the glyphs were painted
			// with, so x,y lands on the glyph origin.
			EngineActivity.engine.gameObjectsRB.AddRect(x+stpos-cX+arrx-(border*scale)/2.0f,y-cY+arry-(border*scale)/2.0f,cellW*scale,cellH*scale,r,g,b,a2);						
			stpos+=widthChars[pc]*scale*dist;
		}
		EngineActivity.engine.gameObjectsRB.ResetCoord();
	}

	/**
	 * Needs a current GL context; textureID changes, so callers must read it after this call.
	 */
	public void reload() {
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		textureID = textures[0];
		
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);

		if (psmooth) {
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		} else {
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
		}

		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, fontBmp, 0);
	}
	
	public Font(int fontSize,String fontName,boolean smooth,boolean stroke,int cr,int cg,int cb,int sr,int sg,int sb,int strokeWidth,int shadowRad,int shadowX,int shadowY,int shadowColor) {

		System.gc();
		char chr;
		
		pfontSize=fontSize;
		border=8;
		dist=1.0f;
		
		// Example: shadowRad 2, shadowX 1, shadowY 1, strokeWidth 1 give (4+1+1+2)*2.2 = 17.6,
		// truncated to 17; smaller effects keep 8.
		if (border<(shadowRad*2+Math.abs(shadowX)+Math.abs(shadowY)+strokeWidth*2)*2.2f) border=(int)((shadowRad*2+Math.abs(shadowX)+Math.abs(shadowY)+strokeWidth*2)*2.2f);
		
		psmooth = smooth;
		
		txtPaint = new Paint();
		txtPaint.setTextSize(fontSize);
		txtPaint.setAntiAlias(true);
		txtPaint.setTextAlign(Paint.Align.LEFT);
		if ("".equals(fontName)) txtPaint.setTypeface(Typeface.DEFAULT);
		else {
			Typeface gameFont = Typeface.createFromAsset(EngineActivity.engine.engineActivity.getAssets(), "fonts/" + fontName );
			txtPaint.setTypeface(gameFont);
		}
		txtPaint.setLinearText(true);
		
		fm = txtPaint.getFontMetrics();
		
		// fontSize 32 with border 8 gives cellW 40, a 640-pixel-wide atlas and textureW 0.0625.
		cellW=border+fontSize;
		cellH=(int)(border+fontSize+fm.descent);
		
		width=cellW*16;
		height=cellH*16;
		textureW = (float)cellW/(float)width; 
		textureH = (float)cellH/(float)height;
		
		fontBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		final Canvas canv = new Canvas(fontBmp);
		txtPaint.setShadowLayer(shadowRad,shadowX, shadowY, shadowColor); 
		String s="";
		
		// The stroke pass goes first so the fill pass paints over its inner half, leaving an
		// outline.
		if (stroke) {
			s="";
			txtPaint.setStyle(Paint.Style.STROKE);
			txtPaint.setStrokeWidth(strokeWidth);
			txtPaint.setARGB(255, sr, sg, sb);
			for(int i=0;i<16;++i)
			  	for(int j=0;j<16;++j) {
			  		 chr = (char)GetUnicode(i*16+j);
				     s+=Character.toString(chr);
				     canv.drawText(Character.toString(chr),j*cellW+border / 2, i*cellH-fm.ascent + border / 2, txtPaint);
			    }
			
		}
		
		s="";
		txtPaint.setStyle(Paint.Style.FILL);
		txtPaint.setARGB(255, cr, cg, cb);	
		for(int i=0;i<16;++i)
		  	for(int j=0;j<16;++j) {
		  		 chr = (char)GetUnicode(i*16+j);
			     s+=Character.toString(chr);
			     canv.drawText(Character.toString(chr),j*cellW+border / 2, i*cellH-fm.ascent + border / 2, txtPaint);
		    }
	 			
		// Widths are taken in FILL style for all 256 cells, so widthChars is indexed by cell
		// number.
		widthChars = new float[s.length()];
		txtPaint.getTextWidths(s, widthChars);
					
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		textureID = textures[0];
		
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);

		if (psmooth) {
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		} else {
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
		}

		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, fontBmp, 0);
		
	}	
}
