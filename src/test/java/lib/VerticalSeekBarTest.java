/*
 * Checks under Robolectric that VerticalSeekBar turns a touch's height into progress, clamps
 * touches beyond the ends, reports changes and tracking to its listener in order, and leaves
 * touches unhandled while disabled.
 */
package lib;

import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.widget.SeekBar;
import com.garvevo.iptvplayer.views.VerticalSeekBar;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerticalSeekBarTest {
	@Test
	public void touchHeightSetsProgressFromTheTopAndTellsListener() {
		VerticalSeekBar bar = new VerticalSeekBar(RuntimeEnvironment.getApplication(), null);
		List<String> calls = new ArrayList<>();
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar s, int progress, boolean fromUser) { calls.add(progress + " " + fromUser); }
			public void onStartTrackingTouch(SeekBar s) { calls.add("start"); }
			public void onStopTrackingTouch(SeekBar s) { calls.add("stop"); }
		});
		bar.setMax(100);
		// A height of 200 with max 100 gives the expected values: y 50 is a quarter of the way
		// down, so 75; y 150 gives 25.
		bar.layout(0, 0, 20, 200);
		assertTrue(bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 50, 0)));
		assertEquals(75, bar.getProgress());
		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 150, 0));
		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, -20, 0));
		// The up ends tracking without moving the progress: it stays 100 and the listener only
		// hears stop.
		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 150, 0));
		assertEquals(100, bar.getProgress());
		// a down is handled as a move as well; the touch above the top gives max
		assertEquals(List.of("75 true", "start", "75 true", "25 true", "100 true", "stop"), calls);
		bar.setEnabled(false);
		assertFalse(bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 50, 0)));
	}
}
