/*
 * A fixed-size short array filled batch by batch from a running position; getData returns the
 * backing array, not a copy.
 */
package pl.norletra.kimwidget.service.lightings.render;

public class ShortRingBuffer {

	private short[] data;
	private int position;

	public ShortRingBuffer(int size) {
		data = new short[size];
	}

	public synchronized void append(short[] values) {
		System.arraycopy(values, 0, this.data, this.position, values.length);
		this.position+=values.length;
	}

	public short[] getData() {
		return this.data;
	}
}
