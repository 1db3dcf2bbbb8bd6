/*
 * Holds one colored triangle mesh in direct native-order buffers and draws it untextured with
 * alpha blending. setData must be called first, because it allocates all three buffers and draw
 * does nothing until then. setVertices and setColors then overwrite those buffers in place.
 */
package pl.norletra.kimwidget.service.lightings.render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class VertexBuffers {

	private FloatBuffer vertices, colors;
	private ShortBuffer indices;
	private short[] indexData;

	public void draw(GL10 gl) {
		if(this.vertices==null || this.colors==null || this.indices==null)return;
		// Texturing is switched off, so each pixel's color comes only from the interpolated vertex
		// colors.
		gl.glDisable(GL10.GL_TEXTURE_2D);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);               
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);        
		// The mesh has no texture coordinates.
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);        

		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.vertices);

		gl.glColorPointer(4, GL10.GL_FLOAT, 0, this.colors);
		
		// The index count comes from the array given to setData. Each index picks a vertex of two
		// floats and a color of four floats, in red, green, blue, alpha order.
		gl.glDrawElements(GL10.GL_TRIANGLES, this.indexData.length, GL10.GL_UNSIGNED_SHORT, indices);

		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);      
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);      
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	/**
	 * Writes into the buffer that setData made, so setData must have run and the array can be no
	 * longer than the one given there.
	 */
	public void setVertices(float[] vertices) {
        this.vertices.clear();
        this.vertices.put(vertices);
        this.vertices.position(0);
    }

    public void setData(float[] vertices, short[] indices, float[] colors) {
		this.indexData = indices;
		
	    ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
	    vbb.order(ByteOrder.nativeOrder());
	    this.vertices = vbb.asFloatBuffer();
	    this.vertices.put(vertices);
	    this.vertices.position(0);
	    
	    ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
	    ibb.order(ByteOrder.nativeOrder());
	    this.indices = ibb.asShortBuffer();
	    this.indices.put(indices);
	    this.indices.position(0);
	    
	    ByteBuffer cbb = ByteBuffer.allocateDirect(colors.length * 4);
	    cbb.order(ByteOrder.nativeOrder());
	    this.colors = cbb.asFloatBuffer();
	    this.colors.put(colors);
	    this.colors.position(0);
	}

    /**
     * Same rule as setVertices: four floats per vertex, written into the buffer that setData made.
     */
    public void setColors(float[] colors) {
        this.colors.clear();
        this.colors.put(colors);
        this.colors.position(0);
    }

}
