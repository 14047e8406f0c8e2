/*
 * Binds the views of the IAB partner item layout to typed final fields, so callers reach its
 * title, two switches, chevron, dropdown content and the purpose, feature, data category, storage
 * and link text views without doing their own lookups. Both inflate overloads create the layout
 * and end in bind, which is the one place an instance is built. bind fetches each view by id in a
 * fixed order and fails with the resource name of the first id it cannot find. After that, getRoot
 * and every field refer to the same view tree for as long as the binding lives.
 */
package com.lorrafen.consent2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrafen.consent2.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

public final class EbConsentIabPartnerItemBinding implements ViewBinding {
  /**
   * The view that bind was given, cast to ConstraintLayout, kept private and handed out only
   * through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView chevron;

  @NonNull
  public final LinearLayout consentPurposes;

  @NonNull
  public final TextView consentPurposesLabel;

  @NonNull
  public final TextView dataCategoriesLabel;

  @NonNull
  public final TextView dataCategoriesPurposes;

  @NonNull
  public final LinearLayout dropdownContent;

  @NonNull
  public final Barrier dropdownContentBarrier;

  @NonNull
  public final TextView features;

  @NonNull
  public final TextView featuresLabel;

  @NonNull
  public final TextView legIntPolicyLink;

  @NonNull
  public final TextView legIntPurposes;

  @NonNull
  public final TextView legIntPurposesLabel;

  @NonNull
  public final SwitchMaterial legIntSwitch;

  @NonNull
  public final FrameLayout legIntSwitchLayout;

  @NonNull
  public final SwitchMaterial mainSwitch;

  @NonNull
  public final TextView privacyPolicyLink;

  @NonNull
  public final TextView specialPurposes;

  @NonNull
  public final TextView specialPurposesLabel;

  @NonNull
  public final TextView storageInfoDuration;

  @NonNull
  public final TextView storageInfoLabel;

  @NonNull
  public final TextView storageInfoMessage;

  @NonNull
  public final TextView title;

  /**
   * Private, so bind is its only caller. The argument order in bind's return must match this
   * parameter list exactly, because many parameters share the TextView type and a swapped pair
   * would still compile but bind the wrong views.
   */
  private EbConsentIabPartnerItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView chevron, @NonNull LinearLayout consentPurposes,
      @NonNull TextView consentPurposesLabel, @NonNull TextView dataCategoriesLabel,
      @NonNull TextView dataCategoriesPurposes, @NonNull LinearLayout dropdownContent,
      @NonNull Barrier dropdownContentBarrier, @NonNull TextView features,
      @NonNull TextView featuresLabel, @NonNull TextView legIntPolicyLink,
      @NonNull TextView legIntPurposes, @NonNull TextView legIntPurposesLabel,
      @NonNull SwitchMaterial legIntSwitch, @NonNull FrameLayout legIntSwitchLayout,
      @NonNull SwitchMaterial mainSwitch, @NonNull TextView privacyPolicyLink,
      @NonNull TextView specialPurposes, @NonNull TextView specialPurposesLabel,
      @NonNull TextView storageInfoDuration, @NonNull TextView storageInfoLabel,
      @NonNull TextView storageInfoMessage, @NonNull TextView title) {
    this.rootView = rootView;
    this.chevron = chevron;
    this.consentPurposes = consentPurposes;
    this.consentPurposesLabel = consentPurposesLabel;
    this.dataCategoriesLabel = dataCategoriesLabel;
    this.dataCategoriesPurposes = dataCategoriesPurposes;
    this.dropdownContent = dropdownContent;
    this.dropdownContentBarrier = dropdownContentBarrier;
    this.features = features;
    this.featuresLabel = featuresLabel;
    this.legIntPolicyLink = legIntPolicyLink;
    this.legIntPurposes = legIntPurposes;
    this.legIntPurposesLabel = legIntPurposesLabel;
    this.legIntSwitch = legIntSwitch;
    this.legIntSwitchLayout = legIntSwitchLayout;
    this.mainSwitch = mainSwitch;
    this.privacyPolicyLink = privacyPolicyLink;
    this.specialPurposes = specialPurposes;
    this.specialPurposesLabel = specialPurposesLabel;
    this.storageInfoDuration = storageInfoDuration;
    this.storageInfoLabel = storageInfoLabel;
    this.storageInfoMessage = storageInfoMessage;
    this.title = title;
  }

  /**
   * Returns the same view that bind received, narrowed from ViewBinding's View to ConstraintLayout
   * so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EbConsentIabPartnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from one and stays detached until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EbConsentIabPartnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater, even when a parent is given. The parent still supplies
    // layout params for the root, and with false the inflater returns the new root, which is what
    // bind needs. With true it would return the parent instead.
    View root = inflater.inflate(R.layout.eb_consent_iab_partner_item, parent, false);
    if (attachToParent) {
      // parent is @Nullable, but it is dereferenced here when attachToParent is true, so that
      // combination requires a non-null parent.
      parent.addView(root);
    }
    // The root is added to parent before bind runs, so if a view is missing the exception is
    // thrown with the root already attached.
    return bind(root);
  }

  @NonNull
  public static EbConsentIabPartnerItemBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that the first missing view can be reported.
    int id;
    // A failed lookup breaks out of this labelled block to the throw below and leaves id holding
    // the id that failed. Only the path on which every lookup succeeds reaches the return inside
    // the block.
    missingId: {
      id = R.id.chevron;
      // findChildViewById searches below rootView and returns null when no view has this id. The
      // result is assigned to the declared type without a check, so a view of another type under
      // this id fails with a ClassCastException, not the missing-view error.
      ImageView chevron = ViewBindings.findChildViewById(rootView, id);
      if (chevron == null) {
        break missingId;
      }

      // Example: if chevron is found but this lookup returns null, id now holds
      // R.id.consentPurposes and the block is left. The message then ends with that id's resource
      // name, and the views after it are never looked up.
      id = R.id.consentPurposes;
      LinearLayout consentPurposes = ViewBindings.findChildViewById(rootView, id);
      if (consentPurposes == null) {
        break missingId;
      }

      id = R.id.consentPurposesLabel;
      TextView consentPurposesLabel = ViewBindings.findChildViewById(rootView, id);
      if (consentPurposesLabel == null) {
        break missingId;
      }

      id = R.id.dataCategoriesLabel;
      TextView dataCategoriesLabel = ViewBindings.findChildViewById(rootView, id);
      if (dataCategoriesLabel == null) {
        break missingId;
      }

      id = R.id.dataCategoriesPurposes;
      TextView dataCategoriesPurposes = ViewBindings.findChildViewById(rootView, id);
      if (dataCategoriesPurposes == null) {
        break missingId;
      }

      id = R.id.dropdownContent;
      LinearLayout dropdownContent = ViewBindings.findChildViewById(rootView, id);
      if (dropdownContent == null) {
        break missingId;
      }

      // A Barrier is a ConstraintLayout helper that is itself a View, so it is found and required
      // just like the visible children.
      id = R.id.dropdownContentBarrier;
      Barrier dropdownContentBarrier = ViewBindings.findChildViewById(rootView, id);
      if (dropdownContentBarrier == null) {
        break missingId;
      }

      id = R.id.features;
      TextView features = ViewBindings.findChildViewById(rootView, id);
      if (features == null) {
        break missingId;
      }

      id = R.id.featuresLabel;
      TextView featuresLabel = ViewBindings.findChildViewById(rootView, id);
      if (featuresLabel == null) {
        break missingId;
      }

      id = R.id.legIntPolicyLink;
      TextView legIntPolicyLink = ViewBindings.findChildViewById(rootView, id);
      if (legIntPolicyLink == null) {
        break missingId;
      }

      id = R.id.legIntPurposes;
      TextView legIntPurposes = ViewBindings.findChildViewById(rootView, id);
      if (legIntPurposes == null) {
        break missingId;
      }

      id = R.id.legIntPurposesLabel;
      TextView legIntPurposesLabel = ViewBindings.findChildViewById(rootView, id);
      if (legIntPurposesLabel == null) {
        break missingId;
      }

      id = R.id.legIntSwitch;
      SwitchMaterial legIntSwitch = ViewBindings.findChildViewById(rootView, id);
      if (legIntSwitch == null) {
        break missingId;
      }

      id = R.id.legIntSwitchLayout;
      FrameLayout legIntSwitchLayout = ViewBindings.findChildViewById(rootView, id);
      if (legIntSwitchLayout == null) {
        break missingId;
      }

      id = R.id.mainSwitch;
      SwitchMaterial mainSwitch = ViewBindings.findChildViewById(rootView, id);
      if (mainSwitch == null) {
        break missingId;
      }

      id = R.id.privacyPolicyLink;
      TextView privacyPolicyLink = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyLink == null) {
        break missingId;
      }

      id = R.id.specialPurposes;
      TextView specialPurposes = ViewBindings.findChildViewById(rootView, id);
      if (specialPurposes == null) {
        break missingId;
      }

      id = R.id.specialPurposesLabel;
      TextView specialPurposesLabel = ViewBindings.findChildViewById(rootView, id);
      if (specialPurposesLabel == null) {
        break missingId;
      }

      id = R.id.storageInfoDuration;
      TextView storageInfoDuration = ViewBindings.findChildViewById(rootView, id);
      if (storageInfoDuration == null) {
        break missingId;
      }

      id = R.id.storageInfoLabel;
      TextView storageInfoLabel = ViewBindings.findChildViewById(rootView, id);
      if (storageInfoLabel == null) {
        break missingId;
      }

      id = R.id.storageInfoMessage;
      TextView storageInfoMessage = ViewBindings.findChildViewById(rootView, id);
      if (storageInfoMessage == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a ConstraintLayout. A root of any other type
      // fails here with a ClassCastException, after all lookups have passed.
      return new EbConsentIabPartnerItemBinding((ConstraintLayout) rootView, chevron,
          consentPurposes, consentPurposesLabel, dataCategoriesLabel, dataCategoriesPurposes,
          dropdownContent, dropdownContentBarrier, features, featuresLabel, legIntPolicyLink,
          legIntPurposes, legIntPurposesLabel, legIntSwitch, legIntSwitchLayout, mainSwitch,
          privacyPolicyLink, specialPurposes, specialPurposesLabel, storageInfoDuration,
          storageInfoLabel, storageInfoMessage, title);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message, and
    // throws Resources.NotFoundException if the id cannot be resolved.
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view surfaces at once, at inflate or bind time, rather than later as a null
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
