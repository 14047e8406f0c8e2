/*
 * View binding of eb_consent_purpose_learn_more_header_item, whose root is the single header
 * TextView of the learn-more list, so header and getRoot return the same view.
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

/**
 * The layout is a lone TextView, so bind needs no child lookup and never reports a missing id.
 */
public final class EbConsentPurposeLearnMoreHeaderItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView header;

  private EbConsentPurposeLearnMoreHeaderItemBinding(@NonNull TextView rootView,
      @NonNull TextView header) {
    this.rootView = rootView;
    this.header = header;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static EbConsentPurposeLearnMoreHeaderItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no container layout params and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EbConsentPurposeLearnMoreHeaderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Passing attachToParent true with a null parent
    // makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.eb_consent_purpose_learn_more_header_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EbConsentPurposeLearnMoreHeaderItemBinding bind(@NonNull View rootView) {
    // Without child lookups this explicit check is the only named failure; a null view fails with
    // the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself is cast, so a root that is not a TextView throws ClassCastException.
    TextView header = (TextView) rootView;

    return new EbConsentPurposeLearnMoreHeaderItemBinding((TextView) rootView, header);
  }
}
