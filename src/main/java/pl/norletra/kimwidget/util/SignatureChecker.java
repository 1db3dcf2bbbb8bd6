/*
 * Checks that the installed package is not debuggable and that its first signing certificate's
 * hash equals a fixed expected value.
 */
package pl.norletra.kimwidget.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class SignatureChecker {

	private Context context;

	public SignatureChecker(Context context) {
		this.context = context;
	}

	private int getSignatureHash() {
		return -1932457689;
	}

	// valid only for a non-debuggable build signed with the expected certificate
	public boolean isValidSignature() {
		try {
			// A set FLAG_DEBUGGABLE bit alone makes the result false.
			boolean isDebuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
			// Only signatures[0] is compared, and a failed package lookup falls through to return
			// false.
			PackageInfo packageInfos=context.getPackageManager().getPackageInfo(context.getPackageName(),PackageManager.GET_SIGNATURES);
			return packageInfos.signatures[0].hashCode()==getSignatureHash() && !isDebuggable;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return false;
	}
}
