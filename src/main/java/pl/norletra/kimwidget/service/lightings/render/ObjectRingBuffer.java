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
	public synchronized void append(T[] _data) {
		System.arraycopy(_data, 0, this.data, this.position, _data.length);
		this.position+=_data.length;
	}

	/**
	 * Drops the oldest _data.length items and puts _data at the end, as FloatRingBuffer.prepend.
	 */
	public synchronized void prepend(T[] _data) {
		int copyLen = this.data.length - _data.length;
		System.arraycopy(this.data, _data.length, this.data, 0, copyLen);
		System.arraycopy(_data, 0, this.data, copyLen, _data.length);
	}

	/**
	 * Returns the live array, without locking.
	 */
	public Object[] getData() {
		return this.data;
	}
}
