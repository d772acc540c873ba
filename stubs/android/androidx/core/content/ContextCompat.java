/*
 * Stand-in for androidx.core's ContextCompat (served only as an Android archive, which this Maven
 * build cannot put on its class path): hands on to the platform's permission check. Only the
 * members the app calls.
 */
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
	public static int checkSelfPermission(Context context, String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}
