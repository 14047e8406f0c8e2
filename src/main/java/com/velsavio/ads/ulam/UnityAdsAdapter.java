/*
 * Connects the framework's generic ad calls to the Unity Ads SDK for interstitials and rewarded
 * videos, and reports each SDK callback back through GenericAdapter static handlers tagged with
 * the "unityads" network name. Initialisation is queued through NetworkInitialisationHelper and
 * finishes asynchronously in UnityAdsInitializationListener. Load requests made before it succeeds
 * are parked in static fields and replayed on success, or reported as load failures once retries
 * run out. All state is static and shared by every caller. Show calls run on the Android UI
 * thread, and rewarded shows first commit player metadata carrying the user id and a custom
 * parameter.
 */
package com.velsavio.ads.ulam;

import android.os.Handler;
import android.util.Log;

import com.velsavio.ads.NetworkInitialisationHelper;
import com.velsavio.ads.ulam.utilities.AdapterInitialisationParametersCompanion;
import com.velsavio.ads.ulam.utilities.AdapterLoadParametersCompanion;
import com.velsavio.ads.ulam.utilities.AdapterShowParametersCompanion;
import com.velsavio.ads.ulam.utilities.AdapterUtils;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.ads.metadata.PlayerMetaData;

import java.util.HashSet;
import java.util.NoSuchElementException;

public class UnityAdsAdapter extends GenericAdapter
{
  private static final String LOG_TAG = "MCAds - Unity Adapter";
  /**
   * Passed with every GenericAdapter callback so the framework can tell which network an event
   * came from.
   */
  private static final String NETWORK = "unityads";
  private static final String INTERSTITIAL_AD_LOAD_FAIL_ERROR = "Couldn't load an Interstitial Ad for UnityAds";
  private static final String INTERSTITIAL_SHOW_FAIL_ERROR = "UnityAds Interstitial Failed to show";
  private static final String INTERSTITIAL_NOT_AVAILABLE_ERROR = "Unity Ads Interstitial not available yet!";
  private static final String REWARDED_VIDEO_AD_LOAD_FAIL_ERROR = "Couldnt't load a Rewarded Video Ad for UnityAds";
  private static final String REWARDED_VIDEO_SHOW_FAIL_ERROR = "UnityAds Rewarded Video Failed to show";
  private static final String REWARDED_VIDEO_NOT_AVAILABLE_ERROR = "Unity Ads Rewarded Video not available yet!";
  private static final String NO_ADS_ERROR_MESSAGE = "No ads preloaded by Unity";
  private static final String SDK_ALREADY_INITIALIZED_WARNING = "UnityAds SDK is already initialized, will ignore this call";
  private static final String GDPR_CONSENT = "gdpr.consent";
  /**
   * Read by the load methods: a load for a placement id already in the matching set is rejected
   * with RequestFailed.
   */
  private static HashSet<String> s_interstitialPlacementIds = new HashSet<String>();
  private static HashSet<String> s_rewardedVideoPlacementIds = new HashSet<String>();
  /**
   * Set to true only by the success callback, so load calls made before then are deferred instead
   * of reaching the SDK.
   */
  private static boolean s_hasInitializedSDK = false;
  /**
   * Counts consecutive initialisation failures and is reset to zero on success or when the adapter
   * gives up.
   */
  private static int s_initializationRetries = 0;
  /**
   * Start of the latest initialise attempt, from which the reported initialisation duration is
   * measured.
   */
  private static long initStartTime;
  private static String s_userId = "";
  /**
   * Each ad type keeps a deferred-load flag plus its parameters. Only the latest request survives,
   * because each later call overwrites the stored parameters.
   */
  private static boolean s_loadInterstitialAfterInitialization = false;
  private static boolean s_loadRewardedVideoAfterInitialization = false;
  private static AdapterLoadParametersCompanion s_interstitialLoadParameters = null;
  private static AdapterLoadParametersCompanion s_rewardedVideoLoadParameters = null;
  /**
   * Kept static so that retry attempts pass the same listener instance back to
   * UnityAds.initialize.
   */
  private static UnityAdsInitializationListener s_initializationListener;

  public static void setLoggingDebug(boolean loggingDebug)
  {

  }

  /**
   * Stores the consent flag as Unity metadata under the gdpr.consent key, and commit hands it to
   * the SDK.
   */
  public static void setGDPRDataProtectionPolicy(boolean hasGdprConsent)
  {
    MetaData gdprMetaData = new MetaData(Velsavio.getActivity());
    gdprMetaData.set(GDPR_CONSENT, hasGdprConsent);
    gdprMetaData.commit();
  }

  /**
   * Same mechanism as the GDPR setter, but under the privacy.consent key.
   */
  public static void setCCPADataProtectionPolicy(boolean hasCcpaConsent)
  {
    MetaData ccpaMetaData = new MetaData(Velsavio.getActivity());
    ccpaMetaData.set("privacy.consent", hasCcpaConsent);
    ccpaMetaData.commit();
  }

  public static void setUserId(String userId)
  {
    s_userId = userId;
  }

  /**
   * For rewarded video the server id is "RV_" + userId + "___SEP___" + customParameters, so user
   * "u1" with data "abc" gives "RV_u1___SEP___abc". Otherwise an empty id is committed, which
   * replaces any id left by an earlier rewarded show.
   */
  private static void setServerSideParameters(String userId, String customParameters, boolean rewardedVideo)
  {
    PlayerMetaData playerMetaData = new PlayerMetaData(Velsavio.getActivity());
    String serverId = rewardedVideo ? "RV_"+userId+"___SEP___"+customParameters: "";
    playerMetaData.setServerId(serverId);
    playerMetaData.commit();
  }

  /**
   * Returns true right away, because the real outcome arrives later in the listener. Since
   * s_hasInitializedSDK becomes true only in the success callback, the early return applies only
   * after initialisation has completed.
   */
  static public synchronized boolean initializeSDK(final AdapterInitialisationParametersCompanion initParameters)
  {
    if(s_hasInitializedSDK) {
      Log.d(LOG_TAG, SDK_ALREADY_INITIALIZED_WARNING);
      return true;
    }

    NetworkInitialisationHelper.getSharedInstance().queueAdapterInitialisationBlock(new Runnable() {
      @Override
      public void run() {
        // The start time and listener are set inside the queued block, so the measured duration
        // covers only the SDK call and not the time spent in the queue.
        initStartTime = System.currentTimeMillis();
        s_initializationListener = new UnityAdsInitializationListener(initParameters.getAppKey());
        UnityAds.initialize(Velsavio.getActivity().getApplicationContext(), initParameters.getAppKey(), s_initializationListener);
      }
    });

    return true;
  }

  /**
   * Returns Requested whether the request is sent or deferred. Success or failure is reported
   * later through the GenericAdapter load callbacks.
   */
  static public int loadInterstitial(final AdapterLoadParametersCompanion loadParameters)
  {
    // The request is stored here and replayed from onInitializationComplete.
    if(!s_hasInitializedSDK) {
      s_loadInterstitialAfterInitialization = true;
      s_interstitialLoadParameters = loadParameters;
      return AdapterUtils.AdLoadState.Requested.getValue();
    }

    if(s_interstitialPlacementIds.contains(loadParameters.getPlacementId())) {
      Log.e(LOG_TAG, "UnityAds can only have one interstitial cached per placement id.");
      return AdapterUtils.AdLoadState.RequestFailed.getValue();
    }

    UnityAds.load(loadParameters.getPlacementId(), new IUnityAdsLoadListener() {

      @Override
      public void onUnityAdsAdLoaded(String placementId) {
        GenericAdapter.onInterstitialLoaded(placementId, NETWORK);
      }

      @Override
      public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
        GenericAdapter.onInterstitialFailedToLoad(message, placementId, NETWORK);
      }
    });
    
    return AdapterUtils.AdLoadState.Requested.getValue();
  }

  /**
   * Follows the same defer, reject and load steps as loadInterstitial, but for rewarded video and
   * its own state.
   */
  static public int loadRewardedVideo(final AdapterLoadParametersCompanion loadParameters)
  {
    if(!s_hasInitializedSDK) {
      s_loadRewardedVideoAfterInitialization = true;
      s_rewardedVideoLoadParameters = loadParameters;
      return AdapterUtils.AdLoadState.Requested.getValue();
    }

    if(s_rewardedVideoPlacementIds.contains(loadParameters.getPlacementId())) {
      Log.e(LOG_TAG, "UnityAds can only have one rewarded video cached per placement id.");
      return AdapterUtils.AdLoadState.RequestFailed.getValue();
    }

    UnityAds.load(loadParameters.getPlacementId(), new IUnityAdsLoadListener() {

      @Override
      public void onUnityAdsAdLoaded(String placementId) {
        GenericAdapter.onRewardedVideoLoaded(placementId, NETWORK);
      }

      @Override
      public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
        GenericAdapter.onRewardedVideoFailedToLoad(message, placementId, NETWORK);
      }
    });

    return AdapterUtils.AdLoadState.Requested.getValue();
  }

  static public boolean showInterstitial(final AdapterShowParametersCompanion showParameters)
  {
    // Checks the SDK's own initialised state rather than s_hasInitializedSDK.
    if(!UnityAds.isInitialized()) {
      Log.d(LOG_TAG, INTERSTITIAL_NOT_AVAILABLE_ERROR);
      return false;
    }

    // Clears the server id so an interstitial does not carry the id left by a previous rewarded
    // show.
    setServerSideParameters("", "", false);

    // Returns true once the show is queued, so later problems surface only through
    // onInterstitialFailedToShow.
    Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {

      @Override
      public void run() {
        UnityAds.show(Velsavio.getActivity(), showParameters.getPlacementId(), new UnityAdsShowOptions(), new IUnityAdsShowListener() {
          @Override
          public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            GenericAdapter.onInterstitialFailedToShow(message, placementId, NETWORK);
          }

          @Override
          public void onUnityAdsShowStart(String placementId) {
            GenericAdapter.onInterstitialShown(placementId, NETWORK);
          }

          @Override
          public void onUnityAdsShowClick(String placementId) {
            GenericAdapter.onInterstitialClicked(placementId, NETWORK);
          }

          // Every completion state, skipped or completed, is reported as a dismissal.
          @Override
          public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            GenericAdapter.onInterstitialDismissed(placementId, NETWORK);
          }
        });
      }
    });

    return true;
  }

  static public boolean showRewardedVideo(final AdapterShowParametersCompanion showParameters)
  {
    if(!UnityAds.isInitialized())	{
      Log.d(LOG_TAG, REWARDED_VIDEO_NOT_AVAILABLE_ERROR);
      return false;
    }

    // Takes the first value of the custom parameters map, in that map's iteration order. If the
    // map is empty, the catch logs an error and customData stays "".
    String customData = "";
    try {
      customData = showParameters.getCustomParameters().values().iterator().next();
    } catch(NoSuchElementException e) {
      Log.e(LOG_TAG, "Failed to get customData string from CustomParameters map");
    }
    setServerSideParameters(s_userId, customData, true);

    Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {

      @Override
      public void run() {
        UnityAds.show(Velsavio.getActivity(), showParameters.getPlacementId(), new UnityAdsShowOptions(), new IUnityAdsShowListener() {
          @Override
          public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            GenericAdapter.onRewardedVideoFailedToShow(message, placementId, NETWORK);
          }

          @Override
          public void onUnityAdsShowStart(String placementId) {
            GenericAdapter.onRewardedVideoShown(placementId, NETWORK);
          }

          @Override
          public void onUnityAdsShowClick(String placementId) {
            GenericAdapter.onRewardedVideoClicked(placementId, NETWORK);
          }

          // Dismissal is reported first. The reward follows only for COMPLETED, passed with "" and
          // 0 as the reward arguments.
          @Override
          public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            GenericAdapter.onRewardedVideoDismissed(placementId, NETWORK);
            if(state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
              GenericAdapter.onRewardedVideoRewarded(placementId, "", 0, NETWORK);
            }
          }
        });
      }
    });

    return true;
  }

  private static class UnityAdsInitializationListener implements IUnityAdsInitializationListener
  {
    /**
     * Static, so the retry runnable reads the key from the most recently created listener.
     */
    private static String appkey;
    public UnityAdsInitializationListener(String appkey)
    {
      this.appkey = appkey;
    }

    @Override
    public void onInitializationComplete()
    {
      // Reports success with the seconds elapsed since initStartTime. The flag is then set, so the
      // replayed loads below go to the SDK instead of being deferred again.
      GenericAdapter.onNetworkSDKInitialised(NETWORK, true, AdapterUtils.timeIntervalInSeconds(initStartTime));
      s_hasInitializedSDK = true;
      s_initializationRetries = 0;

      // A deferred request is replayed only if its parameters exist and its placement id is
      // non-empty. The flag and parameters are cleared afterwards either way, so a request is
      // never replayed twice.
      if(s_loadInterstitialAfterInitialization && s_interstitialLoadParameters != null && !s_interstitialLoadParameters.getPlacementId().isEmpty()) {
        loadInterstitial(s_interstitialLoadParameters);
        s_loadInterstitialAfterInitialization = false;
        s_interstitialLoadParameters = null;
      }

      if(s_loadRewardedVideoAfterInitialization && s_rewardedVideoLoadParameters != null && !s_rewardedVideoLoadParameters.getPlacementId().isEmpty()) {
        loadRewardedVideo(s_rewardedVideoLoadParameters);
        s_loadRewardedVideoAfterInitialization = false;
        s_rewardedVideoLoadParameters = null;
      }
    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message)
    {
      GenericAdapter.onNetworkSDKInitialised(NETWORK, false, AdapterUtils.timeIntervalInSeconds(initStartTime));
      s_hasInitializedSDK = false;
      // The counter increments before the check, so failures 1 to 7 each schedule a retry and the
      // eighth failure takes the give-up branch.
      s_initializationRetries++;
      if(s_initializationRetries < 8) {
        Log.e(LOG_TAG, "UnityAds initialization failed: " + error.toString() + ": " + message + " - Retrying...");
        // The Handler is created inside the UI-thread event, so it binds to that thread's looper.
        // The delay comes from calculateExponentialBackoffDelay using the current failure count.
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
          @Override
          public void run() {
            long retryTime = AdapterUtils.calculateExponentialBackoffDelay(s_initializationRetries);
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                initStartTime = System.currentTimeMillis();
                // Resets the start time so the next reported duration covers only this attempt.
                UnityAds.initialize(Velsavio.getActivity().getApplicationContext(), appkey, s_initializationListener);
              }
            }, retryTime);
          }
        });
      } else {
        // Resetting the counter lets a later initializeSDK call start a fresh series of attempts.
        // Any deferred loads are reported as failed, with the SDK error name as the message.
        Log.e(LOG_TAG, "UnityAds initialization failed.");
        s_initializationRetries = 0;
        if(s_loadInterstitialAfterInitialization) {
          GenericAdapter.onInterstitialFailedToLoad(error.toString(), s_interstitialLoadParameters.getPlacementId(), NETWORK);
          s_loadInterstitialAfterInitialization = false;
          s_interstitialLoadParameters = null;
        }

        if(s_loadRewardedVideoAfterInitialization) {
          GenericAdapter.onRewardedVideoFailedToLoad(error.toString(), s_rewardedVideoLoadParameters.getPlacementId(), NETWORK);
          s_loadRewardedVideoAfterInitialization = false;
          s_rewardedVideoLoadParameters = null;
        }
      }
    }
  }
}
