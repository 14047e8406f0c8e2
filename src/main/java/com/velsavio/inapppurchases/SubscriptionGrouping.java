/*
 * The subscription groups: within a group one subscription replaces another. Each group lists its
 * product ids in order; a higher index in the group than the owned product's is a downgrade.
 */
package com.velsavio.inapppurchases;

public class SubscriptionGrouping {

    private final String[][] _groups;

    public SubscriptionGrouping(String[][] groups) {
        _groups = groups;
    }

    /**
     * @return the index of the group that holds the product, or -1 if none does
     */
    public int getSubscriptionGroupIndexForProductId(String productId) {
        for (int group = 0; group < _groups.length; group++) {
            if (getIndexInGroupForSubscriptionProductId(productId, group) != -1) {
                return group;
            }
        }
        return -1;
    }

    /**
     * @return the product's index in the group, or -1 if the group does not hold it
     */
    public int getIndexInGroupForSubscriptionProductId(String productId, int groupIndex) {
        String[] group = _groups[groupIndex];
        for (int i = 0; i < group.length; i++) {
            if (group[i].equals(productId)) {
                return i;
            }
        }
        return -1;
    }
}
