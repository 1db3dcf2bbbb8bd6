/*
 * Measures how many bytes this app's uid has received and sent since a stored baseline, using the
 * system per-uid traffic counters. The baseline counters and its start time live in the default
 * shared preferences, are read when the tracker is created and are replaced by reset. Usage
 * getters return current counter minus baseline, -1 when the platform reports the counter as
 * unsupported, and -2 when other installed packages share the uid.
 */
package pl.norletra.kimwidget.service.traffic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.TrafficStats;
import android.preference.PreferenceManager;

import java.util.Date;
import java.util.List;

public class TrafficTracker
{
    private Context context;
    private int uid;
    /**
     * Set once in loadState and never cleared, so a shared uid makes both getters return -2 for
     * this tracker's lifetime.
     */
    private boolean sharedUid;

    private long rxStart;

    private long txStart;

    private Date startDate;

    private SharedPreferences prefs;

    public TrafficTracker(Context context)
    {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);

        loadState();
    }

    /**
     * The uid and shared-uid flag must be set before the usage check below, because getRxUsage and
     * getTxUsage depend on both.
     */
    private void loadState()
    {
        uid = context.getApplicationInfo().uid;

        int occurrenceCount = 0;

        List<ApplicationInfo> packages = context.getPackageManager()
                .getInstalledApplications(0);

        for (ApplicationInfo packageInfo : packages)
        {
            if (uid == packageInfo.uid)
            {
                occurrenceCount++;
            }
        }

        // per-app statistics are meaningless when several packages share the uid
        if (occurrenceCount > 1)
        {
            sharedUid = true;
        }

        rxStart = prefs.getLong("RxTrafficKey", 0);
        txStart = prefs.getLong("TxTrafficKey", 0);

        long startTime = prefs.getLong("TrafficStartDateKey", 0);

        // A negative usage means the counters are below the stored baseline, or the -1 or -2 codes
        // apply; each of these also takes a fresh baseline, so with a shared uid the baseline is
        // renewed on every load.
        if (startTime == 0 || getRxUsage() < 0 || getTxUsage() < 0)
        {
            reset();
        } else
        {
            startDate = new Date(startTime);
        }
    }

    private void saveState()
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("RxTrafficKey", rxStart);
        editor.putLong("TxTrafficKey", txStart);
        editor.putLong("TrafficStartDateKey", startDate.getTime());
        // commit writes synchronously, so the new baseline is stored before reset returns.
        editor.commit();
    }

    public void reset()
    {
        // Records the current counters as zero usage and the current time as the start of
        // measurement.
        rxStart = TrafficStats.getUidRxBytes(uid);
        txStart = TrafficStats.getUidTxBytes(uid);
        startDate = new Date();

        saveState();
    }

    public long getRxUsage()
    {
        if (sharedUid)
        {
            return -2;
        }

        long rxEnd = TrafficStats.getUidRxBytes(uid);

        // For example, a stored start of 1000 and a counter now at 5000 give 4000 bytes received.
        return rxEnd == TrafficStats.UNSUPPORTED ? -1 : (rxEnd - rxStart);
    }

    public long getTxUsage()
    {
        if (sharedUid)
        {
            return -2;
        }

        long txEnd = TrafficStats.getUidTxBytes(uid);

        return txEnd == TrafficStats.UNSUPPORTED ? -1 : (txEnd - txStart);
    }

    /**
     * Time of the last reset, either loaded from preferences or set by reset.
     */
    public Date getStartDate()
    {
        return startDate;
    }
}
