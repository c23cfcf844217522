/*
 * Quantizes animation progress into mSteps equal jumps: with 4 steps, input 0.6 gives (int)2.4 / 4
 * = 0.5.
 */
package de.renberel.app.util;

import android.view.animation.Interpolator;

public class StepInterpolator implements Interpolator {
   
   private final int mSteps;
   
   public StepInterpolator(final int steps) {
      mSteps = steps;
   }

   public float getInterpolation(float input) {
      return (int)(mSteps * input) / (float)mSteps;
   }

}
