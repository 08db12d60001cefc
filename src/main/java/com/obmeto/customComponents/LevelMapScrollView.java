/*
 * Builds a vertical column of level items inside a scroll view and keeps their icons and colours
 * in step with the max index. Callers set the count, max index, colours and icon ids before setup,
 * because setup reads them when it builds the items and applies the first states. Later changes of
 * the max index go through refreshLevelStates. Each click listener reads maxSolvedLevel when it is
 * tapped, so a refresh also changes which items open without rebuilding anything.
 */
package com.obmeto.customComponents;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

/**
 * The level map: one item a level, the last being the infinity item, joined by lines. Indexes
 * count from zero: items below the max index are solved, the max index is the current level,
 * items above it are locked.
 */
public class LevelMapScrollView extends ScrollView {
    /**
     * The level passed to onUnlockedLevelItemClicked is one-based: item index 0 reports level 1.
     */
    public interface IOnLevelItemClicked {
        void onUnlockedLevelItemClicked(int levelToStart);

        void onLockedLevelItemClicked();
    }

    private final ArrayList<TextView> items = new ArrayList<>();
    private int totalLevelsCount, maxSolvedLevel, lineColor, solvedFontColor, unsolvedFontColor;
    private int solvedIconResID, unsolvedIconResID, lockedIconResID, infinityIconResID;

    public LevelMapScrollView(Context context) {
        super(context);
    }

    public void setTotalLevelsCount(int totalLevelsCount) {
        this.totalLevelsCount = totalLevelsCount;
    }

    public int getTotalLevelsCount() {
        return totalLevelsCount;
    }

    public void setMaxSolvedLevel(int maxSolvedLevel) {
        this.maxSolvedLevel = maxSolvedLevel;
    }

    public void setupLevelMapTextColors(int lineColor, int solvedFontColor, int unsolvedFontColor) {
        this.lineColor = lineColor;
        this.solvedFontColor = solvedFontColor;
        this.unsolvedFontColor = unsolvedFontColor;
    }

    public void setupLevelMapIconResIDs(int solvedIconResID, int unsolvedIconResID, int lockedIconResID, int infinityIconResID) {
        this.solvedIconResID = solvedIconResID;
        this.unsolvedIconResID = unsolvedIconResID;
        this.lockedIconResID = lockedIconResID;
        this.infinityIconResID = infinityIconResID;
    }

    /**
     * Builds the items. A tap on an open item reports its level (index + 1), on a locked one the
     * lock.
     */
    public void setup(IOnLevelItemClicked listener) {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setGravity(Gravity.CENTER_HORIZONTAL);
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < totalLevelsCount; i++) {
            // Lines go only between items, so n items get n - 1 lines and item i ends up as child
            // 2i of the column.
            if (i > 0) {
                View line = new View(getContext());
                line.setBackgroundColor(lineColor);
                // The line is 4 by 24 dp, converted to pixels and truncated; at density 2 that is
                // 8 by 48 px.
                list.addView(line, new LinearLayout.LayoutParams((int) (4 * density), (int) (24 * density)));
            }
            // A per-iteration copy of the counter, which the lambda can capture because it never
            // changes.
            int index = i;
            TextView item = new TextView(getContext());
            item.setGravity(Gravity.CENTER);
            // The last item shows the infinity sign instead of a number. With 6 items, indexes 0
            // to 4 show 1 to 5 and index 5 shows the sign.
            item.setText(i == totalLevelsCount - 1 ? DecimalFormatSymbols.getInstance().getInfinity() : "" + (i + 1));
            item.setOnClickListener(v -> {
                // Compared with the field at tap time, not at build time. With max index 3, items
                // 0 to 3 open and a tap on item 3 reports level 4.
                if (index <= maxSolvedLevel) {
                    listener.onUnlockedLevelItemClicked(index + 1);
                } else {
                    listener.onLockedLevelItemClicked();
                }
            });
            items.add(item);
            list.addView(item);
        }
        // A ScrollView accepts one direct child, so setup can run only once on a view.
        addView(list);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Runs after the items exist, because it styles the entries of the items list.
        applyLevelStates();
    }

    /**
     * Applies a new max index and scrolls to the last played item.
     */
    public void refreshLevelStates(int lastPlayedLevel, int maxSolvedLevel) {
        this.maxSolvedLevel = maxSolvedLevel;
        applyLevelStates();
        // lastPlayedLevel is used directly as an index into items, so it must lie between 0 and
        // count - 1; any other value makes get throw IndexOutOfBoundsException.
        View lastPlayed = items.get(lastPlayedLevel);
        // The scroll is posted so that it runs after the pending layout, when getTop holds the
        // item's laid-out position.
        post(() -> smoothScrollTo(0, lastPlayed.getTop()));
    }

    private void applyLevelStates() {
        for (int i = 0; i < items.size(); i++) {
            // The last item always gets the infinity icon, whatever the max index; the others
            // compare i with it. With max index 3 and 6 items, items 0–2 are solved, 3 is
            // unsolved, 4 is locked and 5 is infinity.
            int icon = i == items.size() - 1 ? infinityIconResID : i < maxSolvedLevel ? solvedIconResID : i == maxSolvedLevel ? unsolvedIconResID : lockedIconResID;
            items.get(i).setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
            // Only items below the max index get the solved colour; the current item, the locked
            // items and the infinity item share the unsolved colour.
            items.get(i).setTextColor(i < maxSolvedLevel ? solvedFontColor : unsolvedFontColor);
        }
    }
}
