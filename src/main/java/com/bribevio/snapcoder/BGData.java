/*
 * Holds one process-wide, mutable list of background items that callers edit by index. The list is
 * seeded with three default entries when the class loads. Each item pairs a title with an icon
 * resource and a background resource.
 */
package com.bribevio.snapcoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages data for multiple BG defaults/custom icon themes
 */
public class BGData {
    //A list of BG items
    public static List<BGItem> bgItems = new ArrayList<>();
    //Number of sample items created at startup
    private static int dummyCount = 3;
    private static int DEFAULT_ICON_ID = R.drawable.sc_default_bgswap_icon;
    private static int DEFAULT_BG_ID = R.drawable.sc_control_rover_screen_background;

    //Add some sample items.
    static {
        // Runs once at class load. The static fields above are declared first, so they already
        // hold their values here; moved below this block, they would still be 0.
        for (int i = 0; i < dummyCount; i++) {
            addItem(createDummyItem(i));
        }
    }

    public static void addItem(BGItem item) {
        bgItems.add(item);
    }

    public static void removeItem(int iPosition) {
        bgItems.remove(iPosition);
    }

    //Return dummy content
    private static BGItem createDummyItem(int iPosition) {
        // The plus sign is literal text, giving titles such as "Item + 0", "Item + 1" and "Item +
        // 2".
        return new BGItem("Item + " + iPosition, DEFAULT_ICON_ID, DEFAULT_BG_ID);
    }

    /**
     * Removing and then inserting at the same index keeps the item's position. An index outside
     * the list throws IndexOutOfBoundsException from remove.
     */
    public static void replaceItem(int tID, BGItem item) {
        bgItems.remove(tID);
        bgItems.add(tID, item);
    }

    /**
     * Because the list is cleared before copying, passing bgItems itself leaves it empty.
     */
    public static void replaceAllItems(List<BGItem> items) {
        bgItems.clear();
        for (BGItem item : items)
            bgItems.add(item);
    }

    public static class BGItem {
        String title;
        int iconID;
        int bgID;

        public BGItem(String title, int iconID, int bgID) {
            this.title = title;
            this.iconID = iconID;
            this.bgID = bgID;
        }
    }

    public static class BGTheme {
        BGItem base;
    }
}
