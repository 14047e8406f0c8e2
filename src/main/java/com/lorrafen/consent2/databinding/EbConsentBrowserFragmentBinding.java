/*
 * Binds the browser fragment layout, which holds a toolbar, a WebView, a loading indicator and an
 * embedded error section. bind looks each of these up under the root. For the error section it
 * delegates to EbConsentBrowserErrorContentBinding.bind, so the fragment gets a nested binding
 * instead of a bare view. The result exposes both layers, so a caller reaches the retry button as
 * errorContent.retryAction.
 */
package com.lorrafen.consent2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrafen.consent2.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class EbConsentBrowserFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EbConsentBrowserErrorContentBinding errorContent;

  @NonNull
  public final CircularProgressIndicator progressBar;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final WebView webview;

  private EbConsentBrowserFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull EbConsentBrowserErrorContentBinding errorContent,
      @NonNull CircularProgressIndicator progressBar, @NonNull MaterialToolbar toolbar,
      @NonNull WebView webview) {
    this.rootView = rootView;
    this.errorContent = errorContent;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.webview = webview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EbConsentBrowserFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EbConsentBrowserFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.eb_consent_browser_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EbConsentBrowserFragmentBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id holding that view's id.
    int id;
    missingId: {
      id = R.id.errorContent;
      // Fetched as a plain View because its children are bound by the nested binding, not here.
      View errorContent = ViewBindings.findChildViewById(rootView, id);
      if (errorContent == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so a missing child inside the error section throws from
      // the nested bind, with that child's id in the message, even if progressBar or toolbar is
      // also absent. The nested bind also requires this view to be a ConstraintLayout.
      EbConsentBrowserErrorContentBinding binding_errorContent = EbConsentBrowserErrorContentBinding.bind(errorContent);

      id = R.id.progressBar;
      CircularProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // Reached only once the nested binding and all three direct lookups have succeeded.
      return new EbConsentBrowserFragmentBinding((ConstraintLayout) rootView, binding_errorContent,
          progressBar, toolbar, webview);
    }
    // id still holds the last id tried, so the message names the first view, in lookup order,
    // missing from this layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
