/*
 * Extends an ordered category with time groups keyed by time group id. The constructor copies the
 * id, colour and display order from a source category, and addTimeGroup turns further category
 * entries into TimeGroup objects held in a TreeMap. Lookups take a list of active ids and either
 * test for any match or return the first match that has a non-blank name.
 */
package sg.com.brabera.wos.rests.v2.data.business;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import sg.com.brabera.mcdonalds.util.StringUtils;

public class OrderedCategoryExtended extends OrderedCategory {

    private Map<Integer, TimeGroup> timeGroupIdToTimeGroupMap;

    public OrderedCategoryExtended(OrderedCategory orderedCategory) {
        init();
        setCategoryId(orderedCategory.getCategoryId());
        setColorCode(orderedCategory.getColorCode());
        setDisplayOrder(orderedCategory.getDisplayOrder());
    }

    /**
     * This is called from the constructor so the map exists before addTimeGroup runs. The TreeMap
     * keeps entries sorted by ascending id.
     */
    private void init() {
        if (timeGroupIdToTimeGroupMap == null) {
            timeGroupIdToTimeGroupMap = new TreeMap<Integer, TimeGroup>();
        }
    }

    /**
     * Add time group details
     *
     * @param timeGroup time group POJO
     */
    public void addTimeGroup(OrderedCategory timeGroup) {
        // A repeated time group id leaves the stored entry unchanged, so the first entry added for
        // an id is the one kept.
        if (timeGroupIdToTimeGroupMap.containsKey(timeGroup.getTimeGroupId())) {
            TimeGroup extTimeGroup = timeGroupIdToTimeGroupMap.get(timeGroup.getTimeGroupId());
        } else {
            TimeGroup extTimeGroup = new TimeGroup();
            extTimeGroup.setTimeGroupId(timeGroup.getTimeGroupId());
            extTimeGroup.setCategoryName(timeGroup.getCategoryName());
            extTimeGroup.setImageUrl(timeGroup.getImageUrl());
            extTimeGroup.setProducts(timeGroup.getProducts());
            timeGroupIdToTimeGroupMap.put(extTimeGroup.getTimeGroupId(), extTimeGroup);
        }
    }

    /**
     * Returns false for an empty list, and true as soon as any listed id is present.
     */
    public boolean containsActiveTimeGroup(List<Integer> activeTimeGroupIdList) {
        for (Integer timeGroupId : activeTimeGroupIdList) {
            if (timeGroupIdToTimeGroupMap.containsKey(timeGroupId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the active ids in their list order, not map order, and skips matches with a blank
     * category name. Example: active [3, 1], with group 3 unnamed and group 1 named, returns group
     * 1. Returns null if none qualifies.
     */
    public TimeGroup getFirstMatchingTimeGroup(List<Integer> activeTimeGroupIdList) {
        for (Integer timeGroupId : activeTimeGroupIdList) {
            if (timeGroupIdToTimeGroupMap.containsKey(timeGroupId)) {
                TimeGroup out = timeGroupIdToTimeGroupMap.get(timeGroupId);
                if (!StringUtils.isBlank(out.getCategoryName())) {
                    return out;
                }
            }
        }
        return null;
    }

    public Map<Integer, TimeGroup> getTimeGroupIdToTimeGroupMap() {
        return timeGroupIdToTimeGroupMap;
    }

    /**
     * Replacing the map also replaces its ordering. A null map makes later calls throw
     * NullPointerException.
     */
    public void setTimeGroupIdToTimeGroupMap(Map<Integer, TimeGroup> timeGroupIdToTimeGroupMap) {
        this.timeGroupIdToTimeGroupMap = timeGroupIdToTimeGroupMap;
    }
}
