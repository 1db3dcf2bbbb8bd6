/*
 * Draws one animated ring as a textured square at a map position, steps it through 13 texture
 * frames and then tells a FinishListener. initGl loads the frames and must run on the GL thread
 * before draw. configure projects the position and builds the square and its buffers, and start
 * makes the sprite active. draw shows the current frame and advances it until the last one, after
 * which the sprite turns itself inactive.
 */
package pl.norletra.kimwidget.service.lightings.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.google.android.gms.maps.model.LatLng;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.service.lightings.geometry.GeoMath;

public class RingSprite {

	public static float RING_SIZE=55;
	private float[] vertices;
	private FloatBuffer vertexBuffer;
	private short[] indices;
	private ShortBuffer indexBuffer;
	
	private float[] texCoords;
	private FloatBuffer texCoordBuffer;

	private LatLng position;
	private float scale;
	private int frame;
	private int[] textures = new int[13];

	private final Context context;
	private boolean finished;
	private boolean active;
	private int tick=-1;
	private FinishListener listener;
	
	public RingSprite(Context c, FinishListener listener) {
		this.texCoords = new float[] {
	      0,1,
		  0,0,
		  1,0,
		  1,1
		};
		this.context=c;
		this.listener = listener;
	}

	private void computeVertices(float zoom) {
		// x is longitude times scale. y comes from GeoMath.mercatorY, given scale*360 as the first
		// argument.
		double mapWidth = this.scale*360.0f;
		float gx = (float) (this.scale * (double)this.position.longitude);
		float gy = GeoMath.mercatorY(mapWidth, (double) this.position.latitude);
		// Half the square's side is RING_SIZE divided by zoom: for zoom 5 it is 55/2.5/2 = 11
		// units, so the square gets smaller in map units as zoom grows.
		float s = (RING_SIZE / (zoom/2.0f))/2;
		
		// The corners go clockwise from (-s,+s), in the same order as texCoords, so the triangles
		// 0,1,2 and 0,2,3 cover the whole square.
		this.vertices = new float[] { 
		    gx - s, gy + s,
		    gx + s, gy + s,
		    gx + s, gy - s,
		    gx - s, gy - s
		};
	}

	private void buildIndices() {
		this.indices = new short[] {
			0,1,2, 0,2,3
		};
	}
	
	private void buildBuffers() {
		// GL10 pointer calls read direct buffers in native byte order. A float takes 4 bytes and a
		// short takes 2, and position(0) makes GL read from the first element.
		ByteBuffer vbb = ByteBuffer.allocateDirect(this.vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		this.vertexBuffer = vbb.asFloatBuffer();
		this.vertexBuffer.put(this.vertices);
		this.vertexBuffer.position(0);

		ByteBuffer ibb = ByteBuffer.allocateDirect(this.indices.length * 2);
		ibb.order(ByteOrder.nativeOrder());
		indexBuffer = ibb.asShortBuffer();
		indexBuffer.put(indices);
		indexBuffer.position(0);
		
		ByteBuffer vtc = ByteBuffer.allocateDirect(this.texCoords.length * 4);
		vtc.order(ByteOrder.nativeOrder());
		this.texCoordBuffer = vtc.asFloatBuffer();
		this.texCoordBuffer.put(this.texCoords); 
	    this.texCoordBuffer.position(0);
		
	}
	
	public int loadTexture(GL10 gl, Context context, int res) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), res);
		// The resource id itself is bound as the texture name and returned, so after loadTextures
		// the textures array holds resource ids and draw binds by them.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, res);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		// Freed after the upload, since texImage2D has copied the pixels into the bound texture.
		bitmap.recycle();
		return res;
	}
	
	public void start() {
		this.finished=false;
		this.active=true;
	}
	
	/**
	 * Must run before draw, which uses the buffers built here; call it again when the position,
	 * scale or zoom changes.
	 */
	public void configure(float scale, LatLng position, float zoom) {
		this.scale = scale;
		this.position = position;
		computeVertices(zoom);
		buildIndices();
		buildBuffers();
	}
	
	public void draw(GL10 gl) {

		// Inactive until start() and again after the last frame.
		if (!this.active) return;
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textures[this.frame]);
		
		gl.glEnable(GL10.GL_TEXTURE_2D);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);               
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);        

		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoordBuffer);

		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(1f, 1f, 1f, 1f); 
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.vertexBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLES, this.indices.length, GL10.GL_UNSIGNED_SHORT, indexBuffer);
		
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);      
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// advance the animation one frame every third draw
		if(tick%3==0)this.frame++;
		this.tick++;
		
		// last frame
		if(this.frame>this.textures.length-1) {
			finished=true;
			listener.onFinished();
			this.frame=0;
			active=false;
		}
	}

	public void loadTextures(GL10 gl, Context context) {
		gl.glGenTextures(13, this.textures, 0);
		this.textures[0] = loadTexture(gl,context,R.drawable.ring1);
		this.textures[1] = loadTexture(gl,context,R.drawable.ring2);
		this.textures[2] = loadTexture(gl,context,R.drawable.ring3);
		this.textures[3] = loadTexture(gl,context,R.drawable.ring4);
		this.textures[4] = loadTexture(gl,context,R.drawable.ring5);
		this.textures[5] = loadTexture(gl,context,R.drawable.ring6);
		this.textures[6] = loadTexture(gl,context,R.drawable.ring7);
		this.textures[7] = loadTexture(gl,context,R.drawable.ring8);
		this.textures[8] = loadTexture(gl,context,R.drawable.ring9);
		this.textures[9] = loadTexture(gl,context,R.drawable.ring10);
		this.textures[10] = loadTexture(gl,context,R.drawable.ring11);
		this.textures[11] = loadTexture(gl,context,R.drawable.ring12);
		this.textures[12] = loadTexture(gl,context,R.drawable.ring13);
	}
	
	public void initGl(GL10 gl) {
		loadTextures(gl, context);
		gl.glEnable(GL10.GL_TEXTURE_2D);         
		gl.glEnable(GL10.GL_DEPTH_TEST);
		
	}

	public boolean isFinished() {
		return finished;
	}

}
