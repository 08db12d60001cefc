// Stand-in for the daily reward library's observer interface (no registry serves that library).
package com.drmanager.helpers;

/**
 * Told of the countdown to the next daily reward.
 */
public interface DRObserver {
    void onTimeTick(long time);

    void onTimeFinish();
}
