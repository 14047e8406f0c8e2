/*
 * Binds eb_consent_ad_prefs_label, whose root is a single TextView. Because there are no child
 * lookups, no id can be reported missing.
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

public final class EbConsentAdPrefsLabelBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView listLabel;

  private EbConsentAdPrefsLabelBinding(@NonNull TextView rootView,
      @NonNull TextView listLabel) {
    this.rootView = rootView;
    this.listLabel = listLabel;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static EbConsentAdPrefsLabelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EbConsentAdPrefsLabelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null for addView to succeed.
    View root = inflater.inflate(R.layout.eb_consent_ad_prefs_label, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EbConsentAdPrefsLabelBinding bind(@NonNull View rootView) {
    // With no lookups, a null root is the only failure checked; it throws NullPointerException
    // with the text "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // listLabel is the root itself, so listLabel and getRoot return the same TextView; a root of
    // any other type fails this cast with ClassCastException.
    TextView listLabel = (TextView) rootView;

    return new EbConsentAdPrefsLabelBinding((TextView) rootView, listLabel);
  }
}
