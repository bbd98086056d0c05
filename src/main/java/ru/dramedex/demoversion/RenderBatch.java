package ru.dramedex.demoversion;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

import android.opengl.GLES20;

/**
 * Collects quads in scene coordinates (y down) and draws them with one texture and blend mode.
 * Each quad is 4 vertices, top-left, top-right, bottom-left, bottom-right, of 8 floats: x, y,
 * u, v, r, g, b, a.
 */
public class RenderBatch {

	// Texture coordinates of the next quad, in the vertex order above.
	public float[] coord = new float[8];
	public float[] vertices = new float[32*64];
	public int count = 0;
	
	private int program;
	private int aPosition,aTexCoord,aColor,uScene,uPremultiplied;
	private FloatBuffer buffer;
	
	private static final String vertexShader =
		"uniform vec2 uScene;" +
		"attribute vec2 aPosition;" +
		"attribute vec2 aTexCoord;" +
		"attribute vec4 aColor;" +
		"varying vec2 vTexCoord;" +
		"varying vec4 vColor;" +
		"void main() {" +
		"  gl_Position = vec4(aPosition.x/uScene.x*2.0-1.0, 1.0-aPosition.y/uScene.y*2.0, 0.0, 1.0);" +
		"  vTexCoord = aTexCoord;" +
		"  vColor = aColor;" +
		"}";
	
	// A premultiplied texture needs the colour premultiplied too, so that its alpha fades it.
	private static final String fragmentShader =
		"precision mediump float;" +
		"uniform sampler2D uTexture;" +
		"uniform float uPremultiplied;" +
		"varying vec2 vTexCoord;" +
		"varying vec4 vColor;" +
		"void main() {" +
		"  gl_FragColor = texture2D(uTexture, vTexCoord) * vec4(vColor.rgb * mix(1.0, vColor.a, uPremultiplied), vColor.a);" +
		"}";
	
	public RenderBatch() {
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, LoadShader(GLES20.GL_VERTEX_SHADER, vertexShader));
		GLES20.glAttachShader(program, LoadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
		GLES20.glLinkProgram(program);
		aPosition = GLES20.glGetAttribLocation(program, "aPosition");
		aTexCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
		aColor = GLES20.glGetAttribLocation(program, "aColor");
		uScene = GLES20.glGetUniformLocation(program, "uScene");
		uPremultiplied = GLES20.glGetUniformLocation(program, "uPremultiplied");
		ResetCoord();
	}
	
	private int LoadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}
	
	public void ResetCoord() {
		coord[0]=0; coord[1]=0;
		coord[2]=1; coord[3]=0;
		coord[4]=0; coord[5]=1;
		coord[6]=1; coord[7]=1;
	}
	
	public void AddRect(float x,float y,float w,float h,float r,float g,float b,float a) {
		AddRect2(x, y, w, h, 0, 0, 0, r, g, b, a);
	}
	
	/**
	 * Rotates the quad by angle degrees about (x+pivotX, y+pivotY); negative w and h mirror it.
	 */
	public void AddRect2(float x,float y,float w,float h,float pivotX,float pivotY,float angle,float r,float g,float b,float a) {
		if ((count+1)*32>vertices.length) vertices = Arrays.copyOf(vertices, vertices.length*2);
		double rad = Math.toRadians(angle);
		float cos = (float)Math.cos(rad);
		float sin = (float)Math.sin(rad);
		for (int i=0;i<4;i++) {
			// Corner offsets from the pivot.
			float dx = (i%2==0 ? 0 : w) - pivotX;
			float dy = (i<2 ? 0 : h) - pivotY;
			int p = count*32+i*8;
			vertices[p] = x+pivotX+dx*cos-dy*sin;
			vertices[p+1] = y+pivotY+dx*sin+dy*cos;
			vertices[p+2] = coord[i*2];
			vertices[p+3] = coord[i*2+1];
			vertices[p+4] = r;
			vertices[p+5] = g;
			vertices[p+6] = b;
			vertices[p+7] = a;
		}
		count++;
	}
	
	/**
	 * Draws all added quads with textureID and empties the batch. blendmode 0 is for straight
	 * alpha, 1 for premultiplied alpha.
	 */
	public void Draw(int textureID,int blendmode) {
		if (count==0) return;
		if (buffer==null || buffer.capacity()<vertices.length) {
			buffer = ByteBuffer.allocateDirect(vertices.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		}
		buffer.clear();
		buffer.put(vertices, 0, count*32);
		
		GLES20.glUseProgram(program);
		GLES20.glUniform2f(uScene, EngineActivity.engine.sceneWidth, EngineActivity.engine.sceneHeight);
		GLES20.glUniform1f(uPremultiplied, blendmode==1 ? 1 : 0);
		if (blendmode==1) GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		else GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);
		
		buffer.position(0);
		GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 32, buffer);
		GLES20.glEnableVertexAttribArray(aPosition);
		buffer.position(2);
		GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 32, buffer);
		GLES20.glEnableVertexAttribArray(aTexCoord);
		buffer.position(4);
		GLES20.glVertexAttribPointer(aColor, 4, GLES20.GL_FLOAT, false, 32, buffer);
		GLES20.glEnableVertexAttribArray(aColor);
		
		// Each quad's vertices are in triangle strip order.
		for (int i=0;i<count;i++) GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, i*4, 4);
		count = 0;
	}
}
