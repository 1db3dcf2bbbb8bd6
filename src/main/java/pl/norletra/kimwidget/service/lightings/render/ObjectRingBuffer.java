package pl.norletra.kimwidget.service.lightings.render;

public class ObjectRingBuffer<T> {

	private Object[] data;
	private int position;

	public ObjectRingBuffer(int size) {
		data = new Object[size];
	}

	/**
	 * No wrap: the total appended must stay within the constructor size.
	 */
	public synchronized void append(T[] values) {
		System.arraycopy(values, 0, this.data, this.position, values.length);
		this.position+=values.length;
	}

	/**
	 * Drops as many of the oldest items as are given and puts the given ones at the end, as
	 * FloatRingBuffer.roll does.
	 */
	public synchronized void roll(T[] values) {
		int copyLen = this.data.length - values.length;
		System.arraycopy(this.data, values.length, this.data, 0, copyLen);
		System.arraycopy(values, 0, this.data, copyLen, values.length);
	}

	/**
	 * Returns the live array, without locking.
	 */
	public Object[] getData() {
		return this.data;
	}
}
