/*
 * Stand-in for the Unity Ads SDK's show options (unity-ads; see UnityAds): the project sets none.
 */
package com.unity3d.ads;

public class UnityAdsShowOptions {
}
