/*
 * View binding of eb_consent_select_all_layout, the header row of the purposes list: a clickable
 * consentToAll area holding its consentToAllText label.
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

/**
 * The private constructor leaves bind as the only way to build an instance, so both public views
 * are always present.
 */
public final class EbConsentSelectAllLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as a plain View, so the layout may use any view class for this id without a cast
   * failing.
   */
  @NonNull
  public final View consentToAll;

  @NonNull
  public final TextView consentToAllText;

  private EbConsentSelectAllLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull View consentToAll, @NonNull TextView consentToAllText) {
    this.rootView = rootView;
    this.consentToAll = consentToAll;
    this.consentToAllText = consentToAllText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EbConsentSelectAllLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EbConsentSelectAllLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the layout's own root comes back, with parent, when given, only
    // supplying layout params until the root is added below. Attaching with a null parent throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.eb_consent_select_all_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EbConsentSelectAllLayoutBinding bind(@NonNull View rootView) {
    int id;
    // A null from either lookup breaks out to the throw, with id still holding the id that was not
    // found.
    missingId: {
      id = R.id.consentToAll;
      View consentToAll = ViewBindings.findChildViewById(rootView, id);
      if (consentToAll == null) {
        break missingId;
      }

      id = R.id.consentToAllText;
      TextView consentToAllText = ViewBindings.findChildViewById(rootView, id);
      if (consentToAllText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new EbConsentSelectAllLayoutBinding((ConstraintLayout) rootView, consentToAll,
          consentToAllText);
    }
    // For example, a missing label gives "Missing required view with ID:
    // <package>:id/consentToAllText".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
