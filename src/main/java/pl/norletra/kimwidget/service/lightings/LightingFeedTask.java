/*
 * Reads strike positions from a TCP line feed on a background thread, stores each one through
 * WidgetDataStore and hands it to a LightingListener on the UI thread. start() runs
 * readInBackground on the pool executor. It connects, reads lines until it is stopped or gets an
 * empty line or the end of the stream, and for each line it stores a row and publishes the
 * position. The running flag and lastFixTime are shared between the read loop and stop() or
 * deliverPosition. A run that ends in an exception makes onReadFinished call onTrackEnded.
 */
package pl.norletra.kimwidget.service.lightings;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

import pl.norletra.kimwidget.service.WidgetDataStore;

public class LightingFeedTask extends AsyncTask<Void, LatLng, Boolean>{
	
	private final LightingListener listener;
    
    private InputStreamReader reader;
    private BufferedReader lineReader;
    
    private Socket socket;
    
    /**
     * Set by the read loop and cleared by stop() and by the finally block. It is checked only
     * between lines, so a blocked readLine keeps waiting until the next line or the end of the
     * stream.
     */
    private boolean running;
    /**
     * Receive time of the latest parsed line, in device clock milliseconds; deliverPosition passes
     * it on as the timestamp.
     */
    private long lastFixTime;

    private Context context;
    
    public LightingFeedTask(Context c, LightingListener listener) {
        super();
        this.context = c;
        this.listener = listener;
	}
    
	@Override
    protected void onPreExecute() {
        
	}

	@Override
    protected Boolean doInBackground(Void... voids) {
        return readInBackground();
	}

    protected Boolean readInBackground(Void... voids) {
        String line;
        LatLng latlon;
        running = true;
        try {

            final WidgetDataStore dataStore = WidgetDataStore.getInstance(context);

            // The feed's address is a setting ("feedHostKey"), with the live feed as its default.
            String host = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("feedHostKey", "203.0.113.13");
            InetSocketAddress sa = new InetSocketAddress(host, 7091);

            socket = new Socket();

            // Throws if no connection is made within five seconds; the catch then returns false,
            // so the listener gets onTrackEnded.
            socket.connect(sa, 5000);

            if (socket.isConnected()) {

                reader = new InputStreamReader(socket.getInputStream());

                lineReader = new BufferedReader(reader);

                // This first line is read but never parsed; each pass of the loop reads and parses
                // the next one, until an empty line or the end of the stream.
                line = lineReader.readLine();

                while (running && (line = lineReader.readLine()) != null && !line.equals("")) {
                    latlon = LightningParser.parseLatLng(line);
                    lastFixTime = System.currentTimeMillis();

                    final double lat = latlon.latitude;
                    final double lon = latlon.longitude;

                    final ContentValues v = new ContentValues();
                    // The stored time is the device clock at receipt, not any time carried by the
                    // line itself.
                    v.put("GMTTIMESTAMP", lastFixTime);
                    v.put("LATITUDE", lat);
                    v.put("LONGITUDE", lon);
                    v.put("CURRENT", 0d);
                    dataStore.addLightning(v);

                    // Paces the loop to at most about ten lines a second.
                    Thread.sleep(100);
                    publishProgress(latlon);
                }
            }

        } catch (IOException e) {
        	e.printStackTrace();
            return false;
        } catch (Exception e) {
        	e.printStackTrace();
            return false;
        } finally {
        	 // Runs on every exit path, so the socket is closed whether the loop ended, stop() was
        	 // called or an exception was thrown.
        	 try {
        		 if (reader != null) reader.close();
                 if (lineReader != null) lineReader.close();
        		 if (socket!=null)socket.close();
        		 running = false;
        	 } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Also reached when the feed closes or sends an empty line, and that end does not trigger
        // onTrackEnded.
        return true;
	}
	
	public void start() {
		// The read loop runs until stop(), so it gets a pool thread of its own instead of the
		// serial executor that every other task of the app shares.
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
    protected void onProgressUpdate(LatLng... values) {
        deliverPosition(values);
	}

    protected void deliverPosition(LatLng... values) {
        listener.onPosition(values[0], lastFixTime);
	}
	
	@Override
    protected void onPostExecute(Boolean result) {
		onReadFinished(result);
	}

    protected void onReadFinished(Boolean result) {
		if(!result)this.listener.onTrackEnded();
	}
	
	/**
	 * cancel(false) does not interrupt the thread. Once cancelled, AsyncTask calls onCancelled
	 * instead of onPostExecute, so no onTrackEnded follows stop().
	 */
	public void stop(){
		this.running=false;
		cancel(false);
	}

}
