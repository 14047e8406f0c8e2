/*
 * Binds the purpose screen's button panel, a ConstraintLayout holding an accept-all-and-exit view
 * and a save-and-exit view, to final fields. The inflate overloads build the panel and hand its
 * root to bind. bind requires both ids in order and throws naming the first one it cannot find.
 */
package com.lorrafen.consent2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrafen.consent2.R;

public final class EbConsentPurposeButtonsPanelContentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed only as View, so callers get plain View members such as click listeners and visibility,
   * and no cast is made on lookup whatever widget the layout uses.
   */
  @NonNull
  public final View acceptAllAndExit;

  @NonNull
  public final View saveAndExit;

  private EbConsentPurposeButtonsPanelContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull View acceptAllAndExit, @NonNull View saveAndExit) {
    this.rootView = rootView;
    this.acceptAllAndExit = acceptAllAndExit;
    this.saveAndExit = saveAndExit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EbConsentPurposeButtonsPanelContentBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EbConsentPurposeButtonsPanelContentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so bind gets the new root. It is attached to parent only when
    // attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.eb_consent_purpose_buttons_panel_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EbConsentPurposeButtonsPanelContentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.acceptAllAndExit;
      // Because the target type is View, this lookup cannot fail on type. It fails only when the
      // id is absent, and then id is left at R.id.acceptAllAndExit for the message.
      View acceptAllAndExit = ViewBindings.findChildViewById(rootView, id);
      if (acceptAllAndExit == null) {
        break missingId;
      }

      id = R.id.saveAndExit;
      View saveAndExit = ViewBindings.findChildViewById(rootView, id);
      if (saveAndExit == null) {
        break missingId;
      }

      // The root still has to be a ConstraintLayout, or this cast throws once both lookups have
      // succeeded.
      return new EbConsentPurposeButtonsPanelContentBinding((ConstraintLayout) rootView,
          acceptAllAndExit, saveAndExit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
