/*
 * Wraps a layout whose only required child is a Space, gap. inflate creates the tree, and bind
 * checks that the Space exists before building the binding.
 */
package com.lorrafen.consent2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrafen.consent2.R;

public final class EbConsentGapItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Space gap;

  private EbConsentGapItemBinding(@NonNull ConstraintLayout rootView, @NonNull Space gap) {
    this.rootView = rootView;
    this.gap = gap;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EbConsentGapItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EbConsentGapItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params. addView below needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.eb_consent_gap_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EbConsentGapItemBinding bind(@NonNull View rootView) {
    // With a single required view there is no labeled block. The lookup either succeeds or throws
    // directly, with gap's resource name in the message.
    int id = R.id.gap;
    Space gap = ViewBindings.findChildViewById(rootView, id);
    if (gap == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root must be a ConstraintLayout, or this cast throws ClassCastException even though the
    // Space was already found.
    return new EbConsentGapItemBinding((ConstraintLayout) rootView, gap);
  }
}
