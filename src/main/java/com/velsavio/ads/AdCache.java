/*
 * Keeps ads in a first-in, first-out list per placement string. storeAd appends to the list and
 * creates it on first use, popAd takes from the front, removeAd drops one matching entry, and
 * hasAds reports whether the list is non-empty. Lists stay in the map even after they are emptied.
 */
package com.velsavio.ads;

import java.util.ArrayList;
import java.util.HashMap;

public class AdCache<Ad> {

    private HashMap<String, ArrayList<Ad>> cachedAds = new HashMap<String, ArrayList<Ad>>();

    public void storeAd(String placement, Ad ad) {
        ArrayList<Ad> adQueue = cachedAds.get(placement);
        if (adQueue == null) {
            adQueue = new ArrayList<Ad>();
            cachedAds.put(placement, adQueue);
        }
        adQueue.add(ad);
    }

    public Ad popAd(String placement) {
        ArrayList<Ad> adQueue = cachedAds.get(placement);
        if (adQueue != null && !adQueue.isEmpty()) {
            // remove(0) shifts the remaining entries down, so the earliest stored ad is returned
            // first; an unknown or empty placement gives null.
            return adQueue.remove(0);
        }
        return null;
    }

    public void removeAd(String placement, Ad ad) {
        ArrayList<Ad> adQueue = cachedAds.get(placement);
        if (adQueue != null && !adQueue.isEmpty()) {
            adQueue.remove(ad);
        }
    }

    public boolean hasAds(String placement) {
        ArrayList<Ad> adQueue = cachedAds.get(placement);
        return adQueue != null && adQueue.size() > 0;
    }
}
