package com.dradalor.lutronconnect.common;

import com.dradalor.lutronconnect.model.Area;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers for area lists.
 */
public class AreaListHelper {
    private AreaListHelper() {
    }

    /**
     * Gets a flattened list of the leaf areas used to fill spinners/adapters
     *
     * @param rootArea area to flatten
     * @return list of leaf areas below rootArea, or rootArea itself if it is a leaf
     */
    public static List<Area> getFlattenedAreasList(Area rootArea) {
        List<Area> rootAreaList = new ArrayList<>();

        // A null rootArea throws here.
        if (rootArea.isLeafArea()) {
            rootAreaList.add(rootArea);
        } else {
            // Depth-first, so the leaves keep tree order; a non-leaf with no children adds
            // nothing.
            for (Area area : rootArea.getAreas())
                rootAreaList.addAll(getFlattenedAreasList(area));
        }

        return rootAreaList;
    }

    /**
     * Sorts a flat list of areas by name.  Areas with the same name are sorted by their path to
     * the root area.
     *
     * @param mAreas Flat list of areas to sort
     * @param locale Locale used for comparing names
     */

    public static void sortFlatAreaListByLeafAreaName(List<Area> mAreas, Locale locale) {
        Collator collator = Collator.getInstance(locale);
        // SECONDARY strength ignores case but not accents, so "Den" equals "den".
        collator.setStrength(Collator.SECONDARY);

        // Sorts the list in place; it must be mutable.
        Collections.sort(mAreas, (lhs, rhs) -> {
                    int nameCompareResult = collator.compare(lhs.getName(), rhs.getName());
                    if (nameCompareResult == 0) {
                        // Ties on name are broken by parent path, so same-named rooms in different
                        // areas get a stable order.
                        return collator.compare(lhs.getFullPathToRootAreaExcludingSelf(), rhs.getFullPathToRootAreaExcludingSelf());
                    } else {
                        return nameCompareResult;
                    }
                }
        );
    }
}
