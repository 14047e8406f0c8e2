/*
 * View binding of eb_consent_purpose_learn_more_text_item, whose root is the single text TextView
 * of the learn-more list, so text and getRoot return the same view.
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
 * The layout is a single TextView, so binding needs no child lookups and can never report a
 * missing id.
 */
public final class EbConsentPurposeLearnMoreTextItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView text;

  private EbConsentPurposeLearnMoreTextItemBinding(@NonNull TextView rootView,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.text = text;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static EbConsentPurposeLearnMoreTextItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EbConsentPurposeLearnMoreTextItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. attachToParent true with a null parent makes addView
    // throw NullPointerException.
    View root = inflater.inflate(R.layout.eb_consent_purpose_learn_more_text_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EbConsentPurposeLearnMoreTextItemBinding bind(@NonNull View rootView) {
    // This check is the only named failure; a null view fails with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Casts the root itself; a root of another type throws ClassCastException.
    TextView text = (TextView) rootView;

    return new EbConsentPurposeLearnMoreTextItemBinding((TextView) rootView, text);
  }
}
