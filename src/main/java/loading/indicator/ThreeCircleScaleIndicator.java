/*
 * Draws three dots in a row that shrink and grow back one after another as a loading animation.
 * onCreateAnimators makes one repeating animator per dot, which writes its value into the shared
 * scales array and asks for a redraw. draw reads that array and scales each dot about its own
 * center.
 */
package loading.indicator;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.wang.avi.Indicator;

import java.util.ArrayList;

public final class ThreeCircleScaleIndicator extends Indicator {
  /**
   * Current scale per dot, left to right; full size until its animator starts.
   */
  private float[] scales = {1.0f, 1.0f, 1.0f};

  @Override
  public final ArrayList<ValueAnimator> onCreateAnimators() {
    ArrayList<ValueAnimator> animators = new ArrayList<>();
    // Staggered start times of 120 ms, 240 ms and 360 ms make the dip travel left to right.
    int[] delays = {120, 240, 360};

    for (int index = 0; index < 3; index++) {
      // Scale dips from full size to 30% and back within each 750 ms cycle, repeating forever.
      ValueAnimator anim = ValueAnimator.ofFloat(1.0f, 0.3f, 1.0f);
      anim.setDuration(750);
      anim.setRepeatCount(ValueAnimator.INFINITE);
      anim.setStartDelay(delays[index]);
      // Final copy of the loop index, so each listener updates only its own dot.
      final int circle = index;
      ValueAnimator.AnimatorUpdateListener updater = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          scales[circle] = (Float) animation.getAnimatedValue();
          invalidateSelf();
        }
      };
      addUpdateListener(anim, updater);
      animators.add(anim);
    }
    return animators;
  }

  @Override public final void draw(Canvas canvas, Paint paint) {
    // Six radii fill the smaller side less 8 px for two 4 px gaps. For 100×100, the radius is 92/6
    // ≈ 15.33, xOffset = 50 − 34.67 = 15.33, and the dot centers are 15.33, 50 and 84.67, so the
    // row spans 0 to 100.
    float circleRadius = (Math.min(getWidth(), getHeight()) - 8.0f) / 6.0f;
    float centerX = getWidth() / 2;
    float diameter = 2.0f * circleRadius;
    // Center circle sits in the middle, the others are spaced by 4px on each side
    float xOffset = centerX - (diameter + 4.0f);
    float centerY = getHeight() / 2;

    for (int i = 0; i < 3; i++) {
      canvas.save();
      canvas.translate(diameter * i + xOffset + i * 4.0f, centerY);
      // Scaling after the translate shrinks each dot about its own center.
      canvas.scale(scales[i], scales[i]);
      canvas.drawCircle(0.0f, 0.0f, circleRadius, paint);
      canvas.restore();
    }
  }
}
