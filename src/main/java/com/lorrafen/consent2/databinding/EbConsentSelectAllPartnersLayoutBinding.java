/*
 * Wires the layout's root ConstraintLayout, its main switch and its title text into one holder.
 * Both inflate overloads inflate the layout unattached, add it to the parent only if asked, and
 * then call bind. bind looks up each required child by id and throws if any is absent, so a built
 * binding never holds a null view.
 */
package com.lorrafen.consent2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrafen.consent2.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

/** A {@link ViewBinding} implementation for the {@code eb_consent_select_all_partners_layout} layout file. */
public final class EbConsentSelectAllPartnersLayoutBinding implements ViewBinding {

  @NonNull private final ConstraintLayout rootView;

  @NonNull public final SwitchMaterial mainSwitch;

  @NonNull public final TextView title;

  private EbConsentSelectAllPartnersLayoutBinding(
          @NonNull ConstraintLayout rootView,
          @NonNull SwitchMaterial mainSwitch,
          @NonNull TextView title) {
    this.rootView = rootView;
    this.mainSwitch = mainSwitch;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EbConsentSelectAllPartnersLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EbConsentSelectAllPartnersLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false and leaves attaching to the addView call below. With
    // attachToParent true, parent must be non-null or addView fails.
    View root = inflater.inflate(R.layout.eb_consent_select_all_partners_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EbConsentSelectAllPartnersLayoutBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id and report it below.
    int id;
    missingId: {
      // id is set before each lookup, so after a break it still names the view that was not found.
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

      // The cast assumes the layout's root is a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new EbConsentSelectAllPartnersLayoutBinding((ConstraintLayout) rootView, mainSwitch,
          title);
    }
    // getResourceName turns the numeric id into its resource name so the error message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
