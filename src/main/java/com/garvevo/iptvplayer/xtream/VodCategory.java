/*
 * Holds one category's movies or series as two lists with the same elements, where sortedVods may
 * be reordered by the screen. addVod and addVodFirst put each item into both lists and reset
 * lastSort to 0, because the new item breaks any earlier sort. removeVod leaves lastSort as it is,
 * since the remaining items keep their order.
 */
package com.garvevo.iptvplayer.xtream;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * A movie or series category. The vods are kept twice: in category order, and in a copy that
 * the screen sorts; lastSort is the sort mode the copy is in (0: not sorted).
 */
public class VodCategory {
    /**
     * Package-private so that XtreamPlaylist can key its lookup maps by it; null marks the
     * uncategorized category.
     */
    @JsonProperty("category_id")
    String id;
    @JsonProperty("category_name")
    private String name;
    private final ArrayList<Vod> vods = new ArrayList<>();
    private final ArrayList<Vod> sortedVods = new ArrayList<>();
    private int lastSort;

    /**
     * The no-argument constructor lets the JSON mapper build categories from the server's list.
     */
    public VodCategory() {
    }

    public VodCategory(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Vod> getVods() {
        return vods;
    }

    /**
     * The same list the screen sorts in place. Its order is meaningful only together with
     * lastSort.
     */
    public ArrayList<Vod> getSortedVods() {
        return sortedVods;
    }

    public int getLastSort() {
        return lastSort;
    }

    public void setLastSort(int lastSort) {
        this.lastSort = lastSort;
    }

    public void addVod(Vod vod) {
        vods.add(vod);
        sortedVods.add(vod);
        lastSort = 0;
    }

    public void addVodFirst(Vod vod) {
        vods.add(0, vod);
        sortedVods.add(0, vod);
        lastSort = 0;
    }

    public void removeVod(Vod vod) {
        // List.remove drops only the first element equal to vod. Vod does not override equals, so
        // this matches the same object.
        vods.remove(vod);
        sortedVods.remove(vod);
    }
}
