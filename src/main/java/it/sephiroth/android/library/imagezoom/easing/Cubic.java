/*
 * Cubic easing: easeInOut accelerates over the first half of duration d and decelerates over the
 * second, and easeOut only decelerates; both go from start value b by change c.
 */
package it.sephiroth.android.library.imagezoom.easing;

/**
 * Cubic easing curves.
 */
public class Cubic implements Easing {
    @Override
    public double easeInOut(double time, final double b, final double c, final double d) {
        // Rescales time so one unit is half the duration; with d=10 and time=2.5 it becomes 0.5,
        // giving c/2*0.125+b.
        double constant = (time /= d / 2);
        if (constant < 1) {
            return c / 2 * time * time * time + b;
        }
        return c / 2 * ((time -= 2) * time * time + 2) + b;
    }
    
    @Override
    public double easeOut(double time, final double b, final double c, final double d) {
        // For time=5, d=10, c=100, b=0: time becomes -0.5, so 100*(-0.125+1)=87.5.
        return c * ((time = time / d - 1) * time * time + 1) + b;
    }
}
