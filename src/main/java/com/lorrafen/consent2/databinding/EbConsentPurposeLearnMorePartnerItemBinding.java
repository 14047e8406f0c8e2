/*
 * View binding of eb_consent_purpose_learn_more_partner_item, a vendor row of the learn-more list:
 * the vendor name and its on/off consent state.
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

/**
 * A vendor row whose two TextViews are found once in bind and kept as final fields.
 */
public final class EbConsentPurposeLearnMorePartnerItemBinding implements ViewBinding {
  /**
   * bind casts the given view to LinearLayout, so a layout with another root type throws
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView consentState;

  @NonNull
  public final TextView title;

  /**
   * Private, so instances exist only through bind after both views are found.
   */
  private EbConsentPurposeLearnMorePartnerItemBinding(@NonNull LinearLayout rootView,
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
  public static EbConsentPurposeLearnMorePartnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating without a parent gives no container layout params and leaves the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EbConsentPurposeLearnMorePartnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. When attachToParent is true it must be non-null,
    // else addView throws NullPointerException.
    View root = inflater.inflate(R.layout.eb_consent_purpose_learn_more_partner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EbConsentPurposeLearnMorePartnerItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The snake-case layout id consent_state maps to the camel-case field consentState. Setting
      // id first lets a break report this view when it is absent.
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

      return new EbConsentPurposeLearnMorePartnerItemBinding((LinearLayout) rootView, consentState,
          title);
    }
    // Whichever id was set last before the break is named in the exception, here consent_state or
    // title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
