// Stand-in for the range seek bar library's change listener (not served by any registry).
package common;

public interface RangeSeekbarChangeListener {
    void onRangeChanged(Number minValue, Number maxValue);
}
