/*
 * Binds a single purpose row, a LinearLayout root holding a title and a consent-state TextView, to
 * typed final fields. The inflate overloads build the row and pass it to bind. bind looks up
 * consent_state, then title, and throws with the name of the first one missing, so any binding it
 * returns holds both views.
 */
package com.lorrafen.consent2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrafen.consent2.R;

public final class EbConsentPartnersIabPartnerPurposeItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView consentState;

  @NonNull
  public final TextView title;

  /**
   * Private, so bind is the only caller. consentState and title are both TextViews, so their
   * argument order must match this list.
   */
  private EbConsentPartnersIabPartnerPurposeItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView consentState, @NonNull TextView title) {
    this.rootView = rootView;
    this.consentState = consentState;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EbConsentPartnersIabPartnerPurposeItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EbConsentPartnersIabPartnerPurposeItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so bind receives the new root. When attachToParent is true the root is
    // added to parent, which must then be non-null.
    View root = inflater.inflate(R.layout.eb_consent_partners_iab_partner_purpose_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EbConsentPartnersIabPartnerPurposeItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The layout id is consent_state while the field is consentState. The lookup uses the id
      // constant exactly as declared, so renaming either side does not affect the other.
      id = R.id.consent_state;
      TextView consentState = ViewBindings.findChildViewById(rootView, id);
      if (consentState == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Unlike the ConstraintLayout bindings, this cast requires the row's root to be a
      // LinearLayout, and getRoot returns that type.
      return new EbConsentPartnersIabPartnerPurposeItemBinding((LinearLayout) rootView,
          consentState, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
