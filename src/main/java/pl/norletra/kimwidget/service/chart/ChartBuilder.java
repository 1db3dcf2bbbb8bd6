/*
 * Builds a horizontal bar chart of a forecast series as Android views, one row per time step from
 * the entry's time onward. The constructor converts the series minimum, maximum and the entry's
 * threshold into display units, derives the pixel scale and inflates the holder layout, so build
 * can be called right after construction. build walks the series, decides which rows to highlight
 * through the warning notifier and hands each row to addSeries. addSeries sizes bars with the
 * shared scale and collects them into the positive or negative list, which animateSeries then
 * slides into place.
 */
package pl.norletra.kimwidget.service.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.model.ForecastEntry;
import pl.norletra.kimwidget.model2.Station;
import pl.norletra.kimwidget.model2.TimeSeries2;
import pl.norletra.kimwidget.service.warnings.WarningNotifier;
import pl.norletra.kimwidget.util.UnitConverter;

@SuppressLint("SimpleDateFormat")
public class ChartBuilder
{
    /**
     * Day name and time on two lines, used as the pattern for each row's date label.
     */
    private static String timeFormat = "EEE\nHH:mm";
    private ForecastEntry source;

    private String pattern;
    private List<View> positiveViews;
    private List<View> negativeViews;
    private Context context;
    private LinearLayout chartLayout;
    private ViewGroup parent;

    private pl.norletra.kimwidget.service.UnitConverter settings;
    private int chartWidth;
    /**
     * Value range that the usable chart width stands for; set once in computeScale and used as the
     * divisor in scale.
     */
    private double valueSpan;
    private int leftPadding;
    private int rightPadding;
    private int thresholdType;
    private double threshold;
    /**
     * Threshold in display units, computed in the constructor and passed with the raw threshold to
     * the exceedance check.
     */
    private double scaledThreshold;
    private double scaledMaximum;
    /**
     * Scaled minimum below zero turns on the negative region of every row and sets its width.
     */
    private double scaledMinimum;

    public ChartBuilder(Context context, ViewGroup parent, ForecastEntry source)
    {
        this.context = context;
        this.parent = parent;
        this.source = source;
        this.settings = pl.norletra.kimwidget.service.UnitConverter.getInstance(context);
        pattern = timeFormat;

        positiveViews = new ArrayList<View>();
        negativeViews = new ArrayList<View>();

        TimeSeries2 series = source.getParameter().getSeries();
        Station station = source.getParameter().getStation();

        // 9.99999999E08 marks a missing value
        double minValue = series.minValue() == 9.99999999E08 ? 0
                : series.minValue();
        double maxValue = series.maxValue() == 9.99999999E08 ? 0
                : series.maxValue();

        // computeScale treats the converted minimum and maximum as the low and high ends of the
        // axis.
        scaledMinimum = UnitConverter.convertToDouble(minValue, station,
                settings.convertUnit(station.description));
        scaledMaximum = UnitConverter.convertToDouble(maxValue, station,
                settings.convertUnit(station.description));

        threshold = source.getMaximum();
        scaledThreshold = UnitConverter.convertToDouble(threshold, station,
                settings.convertUnit(station.description));
        thresholdType = source.getKind();

        computeScale(scaledMinimum, scaledMaximum);
        inflateLayout();
    }

    /**
     * Maps a value to a bar length in pixels proportional to the span, ignoring sign, e.g. width
     * 600 and span 25 give 240 for 10 and also for -10.
     */
    private int scale(double value)
    {
        return (int) Math.abs(chartWidth * value / valueSpan);
    }

    private void computeScale(double minimum, double maximum)
    {
        DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();
        // Starts from the full screen width, then removes fixed margins: 43dp plus 35dp on the
        // right, and 35dp more on the left when negatives occur.
        this.chartWidth = displayMetrics.widthPixels;
        this.leftPadding = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35,
                        context.getResources().getDisplayMetrics());
        this.rightPadding = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35,
                        context.getResources().getDisplayMetrics());
        int magicPadding = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 43, context
                        .getResources().getDisplayMetrics());
        chartWidth -= magicPadding + rightPadding;

        // A negative minimum makes the span cover both sides, so -5 to 20 gives 25 and -5 to -2
        // gives 5, and it costs another 35dp for the left padding. Otherwise the span is the
        // maximum alone.
        if (minimum < 0.0D)
        {
            valueSpan = (Math.abs(minimum) + Math.max(maximum, 0));
            chartWidth -= leftPadding;
        } else
        {
            valueSpan = maximum;
        }
    }

    private void inflateLayout()
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated against parent for its layout parameters but not attached; build returns it for
        // the caller to place.
        chartLayout = (LinearLayout) inflater.inflate(
                R.layout.chart_layout_holder, parent, false);
    }

    /**
     * Each call appends rows to the same holder and lists, so calling it twice duplicates the
     * chart and restarts earlier animations.
     */
    public View build()
    {
        TimeSeries2 series = source.getParameter().getSeries();

        Station station = source.getParameter().getStation();
        boolean maxHasShown = false;

        for (int i = 0; i < series.getValues().length; ++i)
        {
            // Entries dated before the forecast entry's time are not drawn.
            if (series.getDates()[i].before(source.getTime()))
            {
                continue;
            }

            double value = series.getValues()[i];
            // 9.99999999E08 marks a missing value
            double prevValue = (i > 0) ? series.getValues()[i - 1]
                    : 9.99999999E08;

            double transformedPrevValue = UnitConverter.convertToDouble(
                    prevValue, station, settings.convertUnit(station.description));
            double transformedValue = UnitConverter.convertToDouble(value, station,
                    settings.convertUnit(station.description));
            // Stays true when there is no previous value, so a row without a predecessor is
            // highlighted.
            boolean highlight = true;

            if (prevValue != 9.99999999E08)
                highlight = WarningNotifier.isThresholdExceeded(
                        transformedPrevValue, transformedValue, scaledThreshold, threshold, thresholdType, station.description);

            String strValue = UnitConverter.formatValueNoSign(value, station,
                    settings.convertUnit(station.description));

            // When the first drawn entry is highlighted, the point before it is drawn once,
            // unhighlighted, so the value leading into it is shown as well. prevValue differs
            // from the marker only when i > 0, so i - 1 is a valid index.
            if (highlight && prevValue != 9.99999999E08
                    && !maxHasShown)
            {
                maxHasShown = true;
                // Uses the date and value at i - 1 even if that entry fell before the entry's time
                // and was skipped above.
                addSeries(series.getDates()[i - 1], UnitConverter
                        .formatValueNoSign(prevValue, station,
                                settings.convertUnit(station.description)), false);
            }

            addSeries(series.getDates()[i], strValue, highlight);
            // Set after the first drawn row whether or not it was highlighted, so only that first
            // row can bring in its predecessor.
            maxHasShown = true;
        }

        animateSeries();
        return chartLayout;
    }

    /**
     * Parses the value back from the formatted string, so the text must be a plain number that
     * Double.parseDouble accepts.
     */
    public void addSeries(Date date, String value, boolean highlight)
    {
        SimpleDateFormat dateFormatter = new SimpleDateFormat(pattern);
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout serieView = (LinearLayout) inflater.inflate(
                R.layout.chart_serie_layout, null);

        TextView dateLabel = (TextView) serieView
                .findViewById(R.id.timeSeriesTextView);
        dateLabel.setText(dateFormatter.format(date));

        LinearLayout negativeSerieLayout = (LinearLayout) serieView
                .findViewById(R.id.negativeLayout);
        LinearLayout negativeSerie = (LinearLayout) serieView
                .findViewById(R.id.negativeValueSeriesLayout);
        TextView negativeSerieText = (TextView) serieView
                .findViewById(R.id.negativeValueSeriesTextView);

        LinearLayout positiveSerieLayout = (LinearLayout) serieView
                .findViewById(R.id.positiveLayout);
        LinearLayout positiveSerie = (LinearLayout) serieView
                .findViewById(R.id.positiveValueSeriesLayout);
        TextView positiveSerieText = (TextView) serieView
                .findViewById(R.id.positiveValueSeriesTextView);

        // The sign of this parsed number chooses which side of the zero line the bar is drawn on.
        double doubleValue = Double.parseDouble(value);
        int barWidth = scale(doubleValue);
        // The negative region is as wide as the most negative value plus the left padding, e.g.
        // scale 24px per unit and minimum -5 give leftPadding + 120, so the zero line lines up
        // across all rows.
        int positivePadding = leftPadding + scale(scaledMinimum);

        negativeSerieLayout.setLayoutParams(new LinearLayout.LayoutParams(
                positivePadding, LinearLayout.LayoutParams.MATCH_PARENT));

        if (doubleValue == 0.0D)
        {
            // A zero value gets a 1dp bar so the row is not left empty.
            barWidth = (int) (TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 1F, context.getResources()
                            .getDisplayMetrics()));
        }

        if (doubleValue >= 0.0D)
        {
            positiveSerieLayout.setVisibility(View.VISIBLE);
            negativeSerieLayout.setVisibility(View.INVISIBLE);
            positiveSerie.setLayoutParams(new LinearLayout.LayoutParams(
                    barWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            positiveSerieText.setText(value);

            if (highlight)
                positiveSerie.setBackgroundResource(R.color.button_pressed_color);

            positiveViews.add(positiveSerieLayout);

        } else
        {
            positiveSerieLayout.setVisibility(View.INVISIBLE);
            negativeSerieLayout.setVisibility(View.VISIBLE);
            negativeSerie.setLayoutParams(new LinearLayout.LayoutParams(
                    barWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            negativeSerieText.setText(value);

            if (highlight)
                negativeSerie.setBackgroundResource(R.color.button_pressed_color);

            negativeViews.add(negativeSerieLayout);
        }

        // With no negatives in the series the negative region is removed from the layout instead
        // of being kept as blank space, so positive bars start at the row's left edge.
        if (scaledMinimum >= 0.0D)
        {
            negativeSerieLayout.setVisibility(View.GONE);
        }

        chartLayout.addView(serieView);
    }

    /**
     * Each list shares one animation instance; positive bars slide in from one parent width to the
     * left and negative bars from one parent width to the right, both over 500 ms.
     */
    public synchronized void animateSeries()
    {
        // animate positive
        Animation positiveSerieAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0F, Animation.RELATIVE_TO_PARENT,
                0.0F, Animation.RELATIVE_TO_PARENT, 0.0F,
                Animation.RELATIVE_TO_PARENT, 0.0F);
        positiveSerieAnim.setDuration(500);

        for (View view : positiveViews)
        {
            view.startAnimation(positiveSerieAnim);
        }

        // animate negative
        Animation negativeSerieAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT,
                0.0F, Animation.RELATIVE_TO_PARENT, 0.0F,
                Animation.RELATIVE_TO_PARENT, 0.0F);
        negativeSerieAnim.setDuration(500);

        for (View view : negativeViews)
        {
            view.startAnimation(negativeSerieAnim);
        }
    }
}
