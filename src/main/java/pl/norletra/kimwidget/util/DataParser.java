/*
 * Parses weather parameter definitions from an XML resource, and semicolon-separated strings, into
 * model objects. parseParameters walks the XML pull events, creating one Measurement per parameter
 * element and filling it from the text of its child elements. parseForecastItems turns
 * comma-separated records into GribPointWeather points, and parseStringList splits and trims a
 * plain list. The parsing methods log or print parse errors and return whatever they built before
 * the failure.
 */
package pl.norletra.kimwidget.util;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import pl.norletra.kimwidget.model.GribPointWeather;
import pl.norletra.kimwidget.model.index.Index;
import pl.norletra.kimwidget.model2.Measurement;
import pl.norletra.kimwidget.model2.WindMeasurement;

public class DataParser {

    public static List<Measurement> parseParameters(Resources resources, int xmlResource) {
        List<Measurement> parameters = new ArrayList<Measurement>();
        // Placeholder so that row or text events seen before the first parameter element have an
        // object to write into.
        Measurement measurement = new Measurement();

        XmlResourceParser xpp = null;
        try {
            xpp = resources.getXml(xmlResource);
            // Moves past the initial state before the first event type is read.
            xpp.next();
            int eventType = xpp.getEventType();
            // Holds the name of the last start or end tag, so each TEXT event is routed by the
            // element it belongs to.
            String currentTag = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        currentTag = xpp.getName();
                        if (currentTag.equals("parameter")) {
                            String name = xpp.getAttributeValue(null, "name");
                            String isCustom = xpp.getAttributeValue(null, "custom");
                            // A missing custom attribute counts as false; custom parameters are
                            // built by Index.create, and WIND2C gets a WindMeasurement.
                            boolean custom = isCustom == null ? false : Boolean.parseBoolean(isCustom);
                            if (custom){
                                measurement = Index.create(name);
                            }else{
                                if (name.equals("WIND2C")){
                                    measurement = new WindMeasurement();
                                }else{
                                    measurement = new Measurement();
                                }
                            }
                            measurement.setParameter(name);
                        }
                        if (currentTag.equals("row")) {
                            // A row contributes its type attribute as a primary value here and its
                            // text as the matching secondary value below.
                            String type = xpp.getAttributeValue(null, "type");
                            measurement.getStation().addPrimaryValue(type);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        currentTag = xpp.getName();
                        // The measurement is added only when its closing tag is reached, after all
                        // child text has been applied.
                        if (currentTag.equals("parameter")) {
                            parameters.add(measurement);
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if (currentTag.equals("layer")) {
                            measurement.setLevel(xpp.getText());
                        }
                        if (currentTag.equals("model")) {
                            measurement.setModel(xpp.getText());
                        }
                        if (currentTag.equals("name")) {
                            measurement.getStation().setName(xpp.getText());
                        }
                        if (currentTag.equals("unit")) {
                            measurement.getStation().setDescription(xpp.getText());
                        }
                        if (currentTag.equals("row")) {
                            measurement.getStation().addSecondaryValue(xpp.getText());
                        }
                        if (currentTag.equals("decimalformat")) {
                            // The decimalformat text becomes the station value that
                            // UnitConverter.formatValue uses as its DecimalFormat pattern.
                            measurement.getStation().setValue(xpp.getText());
                        }
                        break;
                }
                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (xpp != null)
                xpp.close();
        }

        return parameters;
    }

    public static GribPointWeather[] parseForecastItems(String data) {
        Log.d("Parser", data);
        List<GribPointWeather> forecastItems = new ArrayList<GribPointWeather>();
        String[] dataItems = data.split("[;]");
        try {
            for (int i = 0; i < dataItems.length; i++) {
                String[] forecast = dataItems[i].split("[,]");
                // The last two comma fields are latitude and longitude; e.g. "A,B,1.5,2.5" gives
                // id "A", name "A B " (every earlier field trimmed and followed by a space), 1.5
                // and 2.5.
                float latitude = Float.parseFloat(forecast[forecast.length - 2]);
                float longitude = Float.parseFloat(forecast[forecast.length - 1]);
                StringBuffer stationName = new StringBuffer();
                for (int j = 0; j < forecast.length - 2; j++) {
                    stationName.append(forecast[j].trim());
                    stationName.append(" ");
                }
                forecastItems.add(new GribPointWeather(forecast[0], stationName.toString(), latitude, longitude));
            }
        } catch (Exception ex) {
            Log.w("Parser", ex.toString());
        }

        GribPointWeather[] result = new GribPointWeather[forecastItems.size()];
        forecastItems.toArray(result);

        return result;
    }

    public static List<String> parseStringList(String data) {
        // An empty input yields a list holding one empty string, since split returns the whole
        // input when no separator is found.
        String[] items = data.split("[;]");
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < items.length; i++) {
            result.add(items[i].trim());
        }
        return result;
    }


}
