/*
 * Tests ThreeCircleScaleIndicator's layout and animation without real drawing. RecordingCanvas
 * turns the indicator's translate, scale and drawCircle calls into one {x, y, radius, scale} entry
 * per circle. Host is set as the drawable's callback: each invalidateSelf redraws into a new
 * RecordingCanvas and keeps the three scales as one frame. Advancing the main looper's clock
 * therefore turns the animation into a list of frames.
 */
package loading.indicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThreeCircleScaleIndicatorTest {

    /** A Canvas that records each circle as {centre x, centre y, radius, scale}. */
    static final class RecordingCanvas extends Canvas {
        /**
         * One entry per drawCircle call, in draw order.
         */
        final List<float[]> circles = new ArrayList<>();
        /**
         * Translations add up, and scale multiplies sx only, so the recording assumes uniform
         * scaling.
         */
        private float x, y, scale = 1f;

        @Override
        public void translate(float dx, float dy) {
            x += dx;
            y += dy;
        }

        @Override
        public void scale(float sx, float sy) {
            scale *= sx;
        }

        @Override
        public int save() {
            // No stack is kept: restore() returns to identity, so this works only when each save
            // and restore pair starts from identity and is not nested.
            return 1;
        }

        @Override
        public void restore() {
            x = 0;
            y = 0;
            scale = 1f;
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            // The centre is given in canvas coordinates by adding the current translation; the
            // radius is kept unscaled, with the scale stored beside it.
            circles.add(new float[]{x + cx, y + cy, radius, scale});
        }
    }

    /** A host that redraws the indicator at each invalidation and keeps the circles' scales. */
    static final class Host implements Drawable.Callback {
        final List<float[]> frames = new ArrayList<>();

        @Override
        public void invalidateDrawable(Drawable who) {
            // Indexes 0 to 2 assume three circles in each draw.
            List<float[]> circles = drawn((ThreeCircleScaleIndicator) who);
            frames.add(new float[]{circles.get(0)[3], circles.get(1)[3], circles.get(2)[3]});
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
        }
    }

    private static List<float[]> drawn(ThreeCircleScaleIndicator indicator) {
        RecordingCanvas canvas = new RecordingCanvas();
        indicator.draw(canvas);
        return canvas.circles;
    }

    @Test
    public void drawsThreeCirclesInARowCentredOnTheBounds() {
        ThreeCircleScaleIndicator indicator = new ThreeCircleScaleIndicator();
        // Width 98 is the smaller side, so it sets the radius; height 120 sets the centre y to 60.
        indicator.setBounds(0, 0, 98, 120);

        List<float[]> circles = drawn(indicator);

        // (min(98, 120) - 8) / 6 = 15; diameters 30 with 4px gaps around the centre x = 49.
        assertEquals(3, circles.size());
        // 49 - 34 = 15 and 49 + 34 = 83, where 34 is one 30 px diameter plus a 4 px gap.
        float[] centres = {15f, 49f, 83f};
        for (int i = 0; i < 3; i++) {
            assertEquals(centres[i], circles.get(i)[0], 0.001f);
            assertEquals(60f, circles.get(i)[1], 0.001f);
            assertEquals(15f, circles.get(i)[2], 0.001f);
            // Before start() every circle is at full scale.
            assertEquals(1f, circles.get(i)[3], 0.001f);
        }
    }

    @Test
    public void startedCirclesPulseInTurnFromTheLeft() {
        ThreeCircleScaleIndicator indicator = new ThreeCircleScaleIndicator();
        Host host = new Host();
        indicator.setBounds(0, 0, 98, 98);
        indicator.setCallback(host);

        indicator.start();
        assertTrue(indicator.isRunning());
        // One second on the main looper clock drives the animators; each tick invalidates, and
        // Host records a frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(host.frames.size() > 1);
        float[] firstShrunk = null;
        boolean uneven = false;
        float smallest = 1f;
        for (float[] scales : host.frames) {
            // The first frame where any circle shrank; only the left one may have shrunk then,
            // which shows the pulse starts at the left.
            if (firstShrunk == null && (scales[0] < 1f || scales[1] < 1f || scales[2] < 1f)) {
                firstShrunk = scales;
            }
            // At least one frame must have unequal scales, so the circles are not pulsing in step.
            uneven |= scales[0] != scales[1] || scales[1] != scales[2];
            smallest = Math.min(smallest, Math.min(scales[0], Math.min(scales[1], scales[2])));
        }
        assertTrue(uneven);
        assertTrue(firstShrunk[0] < 1f);
        assertEquals(1f, firstShrunk[1], 0f);
        assertEquals(1f, firstShrunk[2], 0f);
        // Over the second, the smallest scale reached lies in [0.3, 0.5).
        assertTrue(smallest >= 0.3f - 0.001f);
        assertTrue(smallest < 0.5f);
    }
}
