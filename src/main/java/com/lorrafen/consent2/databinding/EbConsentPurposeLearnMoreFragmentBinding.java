/*
 * View binding of eb_consent_purpose_learn_more_fragment: a toolbar above the list of learn-more
 * rows.
 */
package com.lorrafen.consent2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrafen.consent2.R;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * The learn-more screen gets typed access to its toolbar and list after a single lookup pass in
 * bind.
 */
public final class EbConsentPurposeLearnMoreFragmentBinding implements ViewBinding {
  /**
   * bind casts the given view to ConstraintLayout; a layout with another root type throws
   * ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final MaterialToolbar toolbar;

  private EbConsentPurposeLearnMoreFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EbConsentPurposeLearnMoreFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EbConsentPurposeLearnMoreFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the parent only supplies layout params, and attaching is left to addView
    // below. A true attachToParent with a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.eb_consent_purpose_learn_more_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EbConsentPurposeLearnMoreFragmentBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so if both views are absent, recyclerView is the one reported,
    // since it is checked first.
    missingId: {
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new EbConsentPurposeLearnMoreFragmentBinding((ConstraintLayout) rootView, recyclerView,
          toolbar);
    }
    // The resource name of the missing id goes into the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
