/*
 * Stand-in for the Unity Ads SDK's player metadata (unity-ads; see UnityAds and MetaData): the
 * player's server id, handed to the ad server with the rewards.
 */
package com.unity3d.ads.metadata;

import android.content.Context;

public class PlayerMetaData extends MetaData {
    public PlayerMetaData(Context context) {
        super(context);
    }

    public void setServerId(String serverId) {
        set("player.server_id", serverId);
    }
}
