/*
 * Binds the browser error content layout. inflate builds it from
 * R.layout.eb_consent_browser_error_content, and bind collects the message text, the retry button
 * and the retry progress indicator from it. The root view itself is exposed as errorContainer, so
 * getRoot and that field return the same object. EbConsentBrowserFragmentBinding calls bind
 * directly on its embedded copy of this layout.
 */
package com.lorrafen.consent2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrafen.consent2.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class EbConsentBrowserErrorContentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout errorContainer;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final Button retryAction;

  @NonNull
  public final CircularProgressIndicator retryProgressBar;

  private EbConsentBrowserErrorContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout errorContainer, @NonNull TextView errorMessage,
      @NonNull Button retryAction, @NonNull CircularProgressIndicator retryProgressBar) {
    this.rootView = rootView;
    this.errorContainer = errorContainer;
    this.errorMessage = errorMessage;
    this.retryAction = retryAction;
    this.retryProgressBar = retryProgressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EbConsentBrowserErrorContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EbConsentBrowserErrorContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching happens through addView, which needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.eb_consent_browser_error_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EbConsentBrowserErrorContentBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id holding that view's id.
    int id;
    missingId: {
      // The container is the root itself rather than a child, so it needs no lookup and cannot be
      // reported missing. The cast throws ClassCastException if the root is some other view type.
      ConstraintLayout errorContainer = (ConstraintLayout) rootView;

      // Each lookup sets id first, so a failed one leaves id pointing at the absent view for the
      // message below.
      id = R.id.errorMessage;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.retryAction;
      Button retryAction = ViewBindings.findChildViewById(rootView, id);
      if (retryAction == null) {
        break missingId;
      }

      id = R.id.retryProgressBar;
      CircularProgressIndicator retryProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (retryProgressBar == null) {
        break missingId;
      }

      return new EbConsentBrowserErrorContentBinding((ConstraintLayout) rootView, errorContainer,
          errorMessage, retryAction, retryProgressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
