package pl.norletra.kimwidget.service.lightings.render;

public class FloatRingBuffer {

	private float[] data;
	private int position;

	public FloatRingBuffer(int size) {
		data= new float[size];
	}

	/**
	 * Writes at the running position with no wrap. The total appended must stay within the size
	 * given to the constructor.
	 */
	public synchronized void append(float[] _data) {
		System.arraycopy(_data, 0, this.data, this.position, _data.length);
		this.position+=_data.length;
	}

    /**
     * Drops the oldest _data.length values and puts _data at the end. Example: size 6, add 2, old
     * [2..5] move to [0..3] and the new values fill [4..5]. The position is unchanged.
     */
    public synchronized void prepend(float[] _data) {
		int copyLen = this.data.length - _data.length;
		System.arraycopy(this.data, _data.length, this.data, 0, copyLen);
		System.arraycopy(_data, 0, this.data, copyLen, _data.length);
	}
	
	/**
	 * Returns the live array, not a copy, without locking.
	 */
	public float[] getData() {
		return this.data;
	}
}
