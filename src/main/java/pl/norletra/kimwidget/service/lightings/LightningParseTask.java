/*
 * Stores the downloaded strike text through the fetcher's database on a background thread, then
 * calls trimLightnings with the fetcher's start time and 16380. Back on the UI thread it reports
 * success to the fetcher's listener, however many records the parse kept.
 */
package pl.norletra.kimwidget.service.lightings;

import android.os.AsyncTask;

import pl.norletra.kimwidget.R;

class LightningParseTask extends AsyncTask<String, Void, Void> {
	final LightningFetcher fetcher;
	
	LightningParseTask(LightningFetcher fetcher) {
		this.fetcher = fetcher;
	}

	protected Void parse(String... response) {
		LightningParser.saveLightnings(fetcher.database, response[0]);
		fetcher.database.trimLightnings(fetcher.lastFetch.getTime(), 16380);
		return null;
	}
	
	protected void finish(Void result) {
		if(fetcher.listener!=null) {
			fetcher.listener.onResult(true, fetcher.context.getString(R.string.requesting_finished));
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPostExecute(Void result) {
		finish(result);
	}

	@Override
	protected Void doInBackground(String... params) {
		return parse(params);
	}	
}
