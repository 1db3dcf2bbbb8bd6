package pl.norletra.kimwidget.measure;

import java.math.BigDecimal;

public class FormatPatterns {

	public static final FormatPatterns HIGH = new FormatPatterns(108.0000);
	public static final FormatPatterns MEDIUM = new FormatPatterns(102.0000);
	public static final FormatPatterns LOW = new FormatPatterns(96.0000);
	public static final FormatPatterns MINIMUM = new FormatPatterns(90.8333);
	
	private final BigDecimal value;

	public FormatPatterns(double value) {
		// valueOf goes through Double.toString, so 90.8333 is stored as 90.8333 and not as its
		// exact binary expansion.
		this.value = BigDecimal.valueOf(value);
	}

	public BigDecimal getValue() {
		return value;
	}

}
