/*
 * Binds the feature item layout from R.layout.eb_consent_feature_item. inflate creates the tree,
 * and bind collects five required children into final fields: chevron, title, description, a
 * second description text and the dropdown container. Lookups run in a fixed order and stop at the
 * first missing view, so a binding is never built with one of them absent. The root must be a
 * ConstraintLayout for the final cast to succeed.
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

public final class EbConsentFeatureItemBinding implements ViewBinding {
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

  @NonNull
  public final TextView title;

  private EbConsentFeatureItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView chevron, @NonNull TextView description,
      @NonNull TextView descriptionLearnMore, @NonNull LinearLayout dropdownContent,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.chevron = chevron;
    this.description = description;
    this.descriptionLearnMore = descriptionLearnMore;
    this.dropdownContent = dropdownContent;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EbConsentFeatureItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EbConsentFeatureItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching and then adding the root explicitly keeps the parent's layout
    // params while leaving attachment to this method. A null parent with attachToParent true fails
    // at addView.
    View root = inflater.inflate(R.layout.eb_consent_feature_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EbConsentFeatureItemBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id holding that view's id.
    int id;
    // If chevron and description are found but descriptionLearnMore is not, the break leaves id at
    // R.id.descriptionLearnMore, and the later dropdownContent and title lookups never run.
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

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new EbConsentFeatureItemBinding((ConstraintLayout) rootView, chevron, description,
          descriptionLearnMore, dropdownContent, title);
    }
    // The message carries the resource name, ending in id/descriptionLearnMore in that case,
    // rather than the raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
