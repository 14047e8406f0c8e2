/*
 * Binds eb_consent_ad_prefs_purposes_description, a layout made of one TextView. inflate passes
 * the inflated view to bind, which only casts it and stores it twice.
 */
package com.lorrafen.consent2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lorrafen.consent2.R;

public final class EbConsentAdPrefsPurposesDescriptionBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView headerDescription;

  private EbConsentAdPrefsPurposesDescriptionBinding(@NonNull TextView rootView,
      @NonNull TextView headerDescription) {
    this.rootView = rootView;
    this.headerDescription = headerDescription;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static EbConsentAdPrefsPurposesDescriptionBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EbConsentAdPrefsPurposesDescriptionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the addView below controls attaching; with attachToParent true,
    // a null parent makes addView throw.
    View root = inflater.inflate(R.layout.eb_consent_ad_prefs_purposes_description, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EbConsentAdPrefsPurposesDescriptionBinding bind(@NonNull View rootView) {
    // Guards the only input, since no child is searched for; a null view throws
    // NullPointerException with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // headerDescription and rootView are the same object; if the root is not a TextView, the cast
    // throws ClassCastException.
    TextView headerDescription = (TextView) rootView;

    return new EbConsentAdPrefsPurposesDescriptionBinding((TextView) rootView, headerDescription);
  }
}
