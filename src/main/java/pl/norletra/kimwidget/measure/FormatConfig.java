package pl.norletra.kimwidget.measure;

import java.math.BigDecimal;

public class FormatConfig {
	private BigDecimal first;
	private BigDecimal second;

	public FormatConfig(double value1, double value2) {
		// new BigDecimal(double) keeps the exact binary value, so 0.1 gains a long tail of digits.
		this.first = new BigDecimal(value1);
		this.second = new BigDecimal(value2);
	}

	public BigDecimal getFirst() {
		return first;
	}

	public BigDecimal getSecond() {
		return second;
	}

}
