/*
 * Checks that the launcher intent for the package names C1, then starts C1 and advances the main
 * looper two seconds to see it start C2 and finish.
 */
package hi.ibaoyou.ga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The start: the launcher's intent runs C1, which hands on to C2 after 2 s. */
@RunWith(RobolectricTestRunner.class)
public class C1Test {

	@Test
	public void launcherStartsC1WhichOpensC2AfterTwoSeconds() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("hi.ibaoyou.ga");
		assertEquals(C1.class.getName(), launch.getComponent().getClassName());

		C1 c1 = Robolectric.buildActivity(C1.class, launch).setup().get();
		// Running the main-thread tasks due within 2000 ms is what fires C1's hand-off; without it
		// no activity would yet be started.
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertEquals(C2.class.getName(), shadowOf(c1).getNextStartedActivity().getComponent().getClassName());
		assertTrue(c1.isFinishing());
	}
}
