/*
 * View binding of eb_consent_purpose_item, a purpose row inside a purpose group: a title, the
 * consent switch, a chevron and a dropdown with the description, the learn-more link and the
 * legitimate-interest switch with its label.
 */
package com.lorrafen.consent2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrafen.consent2.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Callers reach the purpose row's eight views, including both switches, through final fields that
 * bind fills in a single pass.
 */
public final class EbConsentPurposeItemBinding implements ViewBinding {
  /**
   * bind casts the given view to ConstraintLayout, so a layout whose root is another type fails
   * with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView chevron;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView descriptionLearnMore;

  @NonNull
  public final LinearLayout dropdownContent;

  /**
   * Separate from mainSwitch, so the two switches can be set and read on their own.
   */
  @NonNull
  public final SwitchMaterial legIntSwitch;

  @NonNull
  public final TextView legIntSwitchLabel;

  @NonNull
  public final SwitchMaterial mainSwitch;

  @NonNull
  public final TextView title;

  /**
   * Private, so the only way in is bind, which passes each view only after its null check.
   */
  private EbConsentPurposeItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView chevron, @NonNull TextView description,
      @NonNull TextView descriptionLearnMore, @NonNull LinearLayout dropdownContent,
      @NonNull SwitchMaterial legIntSwitch, @NonNull TextView legIntSwitchLabel,
      @NonNull SwitchMaterial mainSwitch, @NonNull TextView title) {
    this.rootView = rootView;
    this.chevron = chevron;
    this.description = description;
    this.descriptionLearnMore = descriptionLearnMore;
    this.dropdownContent = dropdownContent;
    this.legIntSwitch = legIntSwitch;
    this.legIntSwitchLabel = legIntSwitchLabel;
    this.mainSwitch = mainSwitch;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EbConsentPurposeItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EbConsentPurposeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always passed as false here so the parent only supplies layout params. The
    // real attach, if asked, is the addView call below.
    View root = inflater.inflate(R.layout.eb_consent_purpose_item, parent, false);
    // When attachToParent is true the parent must not be null, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EbConsentPurposeItemBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup stores its id before searching, so after a break id names the first absent
    // view. The order is chevron, description, descriptionLearnMore, dropdownContent,
    // legIntSwitch, legIntSwitchLabel, mainSwitch, title.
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

      id = R.id.descriptionLearnMore;
      TextView descriptionLearnMore = ViewBindings.findChildViewById(rootView, id);
      if (descriptionLearnMore == null) {
        break missingId;
      }

      id = R.id.dropdownContent;
      LinearLayout dropdownContent = ViewBindings.findChildViewById(rootView, id);
      if (dropdownContent == null) {
        break missingId;
      }

      id = R.id.legIntSwitch;
      SwitchMaterial legIntSwitch = ViewBindings.findChildViewById(rootView, id);
      if (legIntSwitch == null) {
        break missingId;
      }

      id = R.id.legIntSwitchLabel;
      TextView legIntSwitchLabel = ViewBindings.findChildViewById(rootView, id);
      if (legIntSwitchLabel == null) {
        break missingId;
      }

      id = R.id.mainSwitch;
      SwitchMaterial mainSwitch = ViewBindings.findChildViewById(rootView, id);
      if (mainSwitch == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only once all eight views were found.
      return new EbConsentPurposeItemBinding((ConstraintLayout) rootView, chevron, description,
          descriptionLearnMore, dropdownContent, legIntSwitch, legIntSwitchLabel, mainSwitch,
          title);
    }
    // getResourceName converts the numeric id into its resource name for a readable exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
