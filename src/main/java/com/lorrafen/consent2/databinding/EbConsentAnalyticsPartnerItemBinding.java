/*
 * Binds the analytics partner item layout to typed fields. inflate builds the tree from
 * R.layout.eb_consent_analytics_partner_item and hands its root to bind. bind looks up nine
 * required children by id and passes them to the private constructor, so a binding exists only
 * when every listed view was found, and callers can read the public fields without null checks.
 * The root must be a ConstraintLayout because bind casts it. The only state is these final view
 * references, taken once at bind time.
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

public final class EbConsentAnalyticsPartnerItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView chevron;

  @NonNull
  public final TextView description;

  @NonNull
  public final LinearLayout dropdownContent;

  @NonNull
  public final Barrier dropdownContentBarrier;

  @NonNull
  public final SwitchMaterial legIntSwitch;

  @NonNull
  public final FrameLayout legIntSwitchLayout;

  @NonNull
  public final SwitchMaterial mainAnalyticsSwitch;

  @NonNull
  public final TextView privacyPolicyLink;

  @NonNull
  public final TextView title;

  /**
   * Private, so a binding can only come from bind, which supplies every argument as a non-null
   * view found under the same root.
   */
  private EbConsentAnalyticsPartnerItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView chevron, @NonNull TextView description,
      @NonNull LinearLayout dropdownContent, @NonNull Barrier dropdownContentBarrier,
      @NonNull SwitchMaterial legIntSwitch, @NonNull FrameLayout legIntSwitchLayout,
      @NonNull SwitchMaterial mainAnalyticsSwitch, @NonNull TextView privacyPolicyLink,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.chevron = chevron;
    this.description = description;
    this.dropdownContent = dropdownContent;
    this.dropdownContentBarrier = dropdownContentBarrier;
    this.legIntSwitch = legIntSwitch;
    this.legIntSwitchLayout = legIntSwitchLayout;
    this.mainAnalyticsSwitch = mainAnalyticsSwitch;
    this.privacyPolicyLink = privacyPolicyLink;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EbConsentAnalyticsPartnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout params declared on the root in XML are not applied, and the root
    // stays detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EbConsentAnalyticsPartnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root, while
    // attachToRoot false leaves attaching to the explicit addView below. parent must be non-null
    // whenever attachToParent is true, since addView is called on it.
    View root = inflater.inflate(R.layout.eb_consent_analytics_partner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EbConsentAnalyticsPartnerItemBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id holding that view's id.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path. id is set before
    // every lookup, so it always names the view that was not found; for example, if the first
    // eight lookups succeed and title is missing, id is left at R.id.title.
    missingId: {
      id = R.id.chevron;
      ImageView chevron = ViewBindings.findChildViewById(rootView, id);
      if (chevron == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.dropdownContent;
      LinearLayout dropdownContent = ViewBindings.findChildViewById(rootView, id);
      if (dropdownContent == null) {
        break missingId;
      }

      id = R.id.dropdownContentBarrier;
      Barrier dropdownContentBarrier = ViewBindings.findChildViewById(rootView, id);
      if (dropdownContentBarrier == null) {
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

      id = R.id.mainAnalyticsSwitch;
      SwitchMaterial mainAnalyticsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (mainAnalyticsSwitch == null) {
        break missingId;
      }

      id = R.id.privacyPolicyLink;
      TextView privacyPolicyLink = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyLink == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded. The cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new EbConsentAnalyticsPartnerItemBinding((ConstraintLayout) rootView, chevron,
          description, dropdownContent, dropdownContentBarrier, legIntSwitch, legIntSwitchLayout,
          mainAnalyticsSwitch, privacyPolicyLink, title);
    }
    // getResourceName turns the numeric id into a name of the form package:id/entry, so the
    // message names the missing view. It throws Resources.NotFoundException if the id has no
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
