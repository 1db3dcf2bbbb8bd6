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
	public synchronized void append(float[] values) {
		System.arraycopy(values, 0, this.data, this.position, values.length);
		this.position+=values.length;
	}

    /**
     * Drops as many of the oldest values as are given and puts the given ones at the end. Example:
     * size 6, add 2, old [2..5] move to [0..3] and the new values fill [4..5]. The position is
     * unchanged.
     */
    public synchronized void roll(float[] values) {
		int copyLen = this.data.length - values.length;
		System.arraycopy(this.data, values.length, this.data, 0, copyLen);
		System.arraycopy(values, 0, this.data, copyLen, values.length);
	}
	
	/**
	 * Returns the live array, not a copy, without locking.
	 */
	public float[] getData() {
		return this.data;
	}
}
