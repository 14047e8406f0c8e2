/*
 * Binds the eb_consent_ad_prefs_fragment layout: a toolbar, a RecyclerView list, a circular
 * progress indicator with its Guideline, and a nested buttons panel binding. inflate creates the
 * tree, and bind resolves every child by id in a fixed order, building
 * EbConsentPurposeButtonsPanelContentBinding for the panel before it goes on. All fields are final
 * and set once in the private constructor, so instances come only from inflate or bind.
 */
package com.lorrafen.consent2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrafen.consent2.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class EbConsentAdPrefsFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EbConsentPurposeButtonsPanelContentBinding buttonsPanelContent;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final CircularProgressIndicator progressBar;

  @NonNull
  public final Guideline progressBarGuideline;

  @NonNull
  public final MaterialToolbar toolbar;

  private EbConsentAdPrefsFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull EbConsentPurposeButtonsPanelContentBinding buttonsPanelContent,
      @NonNull RecyclerView list, @NonNull CircularProgressIndicator progressBar,
      @NonNull Guideline progressBarGuideline, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.buttonsPanelContent = buttonsPanelContent;
    this.list = list;
    this.progressBar = progressBar;
    this.progressBarGuideline = progressBarGuideline;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EbConsentAdPrefsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EbConsentAdPrefsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the root take layout parameters from parent without being
    // added to it; addView below attaches it when asked, and parent must not be null in that case.
    View root = inflater.inflate(R.layout.eb_consent_ad_prefs_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EbConsentAdPrefsFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order buttonsPanelContent, list, progressBar, progressBarGuideline,
    // toolbar. The first null breaks out with id left at that child's id.
    missingId: {
      id = R.id.buttonsPanelContent;
      View buttonsPanelContent = ViewBindings.findChildViewById(rootView, id);
      if (buttonsPanelContent == null) {
        break missingId;
      }
      // The nested binding is built before the remaining lookups, so any exception from binding
      // the panel surfaces before a missing list or toolbar here could be reported.
      EbConsentPurposeButtonsPanelContentBinding binding_buttonsPanelContent = EbConsentPurposeButtonsPanelContentBinding.bind(buttonsPanelContent);

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.progressBar;
      CircularProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressBarGuideline;
      // A Guideline is a View in the hierarchy too, so it is found and null-checked like the
      // visible children.
      Guideline progressBarGuideline = ViewBindings.findChildViewById(rootView, id);
      if (progressBarGuideline == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout.
      return new EbConsentAdPrefsFragmentBinding((ConstraintLayout) rootView,
          binding_buttonsPanelContent, list, progressBar, progressBarGuideline, toolbar);
    }
    // Converts the failed id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
