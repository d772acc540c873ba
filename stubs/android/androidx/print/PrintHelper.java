/*
 * Printer stand-in: replaces androidx.print's PrintHelper and the printer behind it, which this
 * machine lacks. printBitmap keeps the printed page as a PNG file in the app's "printed" folder,
 * so that a print can be seen. Only the members the app calls.
 */
package androidx.print;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class PrintHelper {
	public static final int SCALE_MODE_FIT = 1;
	public static final int COLOR_MODE_COLOR = 2;

	private final Context m_Context;

	public PrintHelper(Context context) {
		m_Context = context;
	}

	public static boolean systemSupportsPrint() {
		return true;
	}

	/** The page is kept as the bitmap is: colour and scale modes change nothing here. */
	public void setColorMode(int colorMode) {
	}

	public void setScaleMode(int scaleMode) {
	}

	public void printBitmap(String jobName, Bitmap bitmap) {
		File dir = new File(m_Context.getExternalFilesDir(null), "printed");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, jobName + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new RuntimeException("print failed: " + jobName, e);
		}
	}
}
