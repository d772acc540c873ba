package jp.gr.java_conf.ensoftware.smp;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-ins for parts of the Android host that Robolectric leaves out (not a test). pom.xml
 * compiles stubs/sensor with the tests, because these are Robolectric shadows.
 * <p>
 * Named in robolectric.properties: Robolectric's own shadows of TabHost, TabSpec,
 * TabActivity and ActivityGroup keep tabs in a list and never start a tab's activity: the empty
 * shadows below put them aside, so that the framework's own tab code runs. The framework's
 * LocalActivityManager needs parts of ActivityThread that Robolectric lacks, so the last shadow
 * starts each tab's activity with Robolectric's ActivityController, and pauses and resumes it as
 * the tabs change, as LocalActivityManager does on a device, and without a title bar of its own.
 * <p>
 * {@link Screen}, named by the runs that draw (SensorTest, StartApp): the screen.
 */
public class HostShadows {
	/**
	 * The screen: Robolectric's SurfaceView never has a surface, so the tabs' draw threads (which
	 * also compute the psycho values) would never run. This one has a surface at once, and its
	 * canvas draws into a bitmap.
	 */
	@Implements(SurfaceView.class)
	public static class Screen extends ShadowSurfaceView {
		static final List<FakeSurfaceHolder> ALL = new ArrayList<>();
		final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			final Bitmap bmp = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);

			@Override
			public void addCallback(SurfaceHolder.Callback cb) {
				super.addCallback(cb);
				ALL.add(this);
				cb.surfaceCreated(this);
				cb.surfaceChanged(this, PixelFormat.RGBA_8888, 1280, 800);
			}

			@Override
			public Canvas lockCanvas() {
				return new Canvas(bmp);
			}
		};

		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(LocalActivityManager.class)
	public static class TabActivityManager {
		private final Map<String, ActivityController<? extends Activity>> m_Activities = new HashMap<>();
		private String m_CurrentId;
		private boolean m_bResumed;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> current = m_Activities.get(m_CurrentId);
			if (current != null && !id.equals(m_CurrentId) && m_bResumed) current.pause();
			ActivityController<? extends Activity> c = m_Activities.get(id);
			if (c == null) {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				c = Robolectric.buildActivity(cls, intent).create().start().postCreate(null);
				// Embedded screens never have a title (Window.setContainer).
				if (c.get().getActionBar() != null) c.get().getActionBar().hide();
				m_Activities.put(id, c);
				m_bResumed = false;
			}
			if (!id.equals(m_CurrentId) || !m_bResumed) c.resume();
			m_CurrentId = id;
			m_bResumed = true;
			return c.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			ActivityController<? extends Activity> c = m_Activities.get(m_CurrentId);
			return c == null ? null : c.get();
		}

		@Implementation
		protected String getCurrentId() {
			return m_CurrentId;
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> c = m_Activities.get(id);
			return c == null ? null : c.get();
		}

		@Implementation
		protected void dispatchResume() {
			ActivityController<? extends Activity> c = m_Activities.get(m_CurrentId);
			if (c != null && !m_bResumed) c.resume();
			m_bResumed = true;
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			ActivityController<? extends Activity> c = m_Activities.get(m_CurrentId);
			if (c != null && m_bResumed) c.pause();
			m_bResumed = false;
		}

		@Implementation
		protected void dispatchStop() {
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			if (m_bResumed) dispatchPause(finishing);
			for (ActivityController<? extends Activity> c : m_Activities.values()) c.stop().destroy();
			m_Activities.clear();
		}
	}
}
