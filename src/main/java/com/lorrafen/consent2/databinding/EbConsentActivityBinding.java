/*
 * Binds the eb_consent_activity layout to typed fields. inflate builds the view tree and hands its
 * root to bind, which looks up each required child by id and wraps the content child in its own
 * EbConsentFragmentContainerBinding. The resulting object holds the root ConstraintLayout and the
 * two splash ImageViews. A missing child ends binding with a NullPointerException that names its
 * resource.
 */
package com.lorrafen.consent2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrafen.consent2.R;

public final class EbConsentActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView appSplash;

  @NonNull
  public final EbConsentFragmentContainerBinding content;

  @NonNull
  public final ImageView easySplash;

  private EbConsentActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView appSplash, @NonNull EbConsentFragmentContainerBinding content,
      @NonNull ImageView easySplash) {
    this.rootView = rootView;
    this.appSplash = appSplash;
    this.content = content;
    this.easySplash = easySplash;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EbConsentActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EbConsentActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false, so the root takes its LayoutParams from parent but is
    // not added to it; the addView below does the attaching, and then parent must not be null or
    // addView throws.
    View root = inflater.inflate(R.layout.eb_consent_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EbConsentActivityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id before searching, so after a break id holds the child that was not
    // found. Only the first missing child in the order appSplash, content, easySplash is reported.
    missingId: {
      id = R.id.appSplash;
      ImageView appSplash = ViewBindings.findChildViewById(rootView, id);
      if (appSplash == null) {
        break missingId;
      }

      id = R.id.content;
      View content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }
      // The content child is bound again through its own binding class, and any exception from
      // that bind surfaces before easySplash is looked up.
      EbConsentFragmentContainerBinding binding_content = EbConsentFragmentContainerBinding.bind(content);

      id = R.id.easySplash;
      ImageView easySplash = ViewBindings.findChildViewById(rootView, id);
      if (easySplash == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new EbConsentActivityBinding((ConstraintLayout) rootView, appSplash, binding_content,
          easySplash);
    }
    // getResourceName turns the numeric id into its resource name in package:type/entry form for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
