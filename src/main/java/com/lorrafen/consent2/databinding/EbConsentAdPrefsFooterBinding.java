/*
 * Binds the eb_consent_ad_prefs_footer layout. inflate builds the view tree and passes its root to
 * bind, which finds the partners CardView and its two TextViews by id and keeps them with the root
 * ConstraintLayout. If any child is not found, the lookup stops and a NullPointerException naming
 * that id is thrown.
 */
package com.lorrafen.consent2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrafen.consent2.R;

public final class EbConsentAdPrefsFooterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView partners;

  @NonNull
  public final TextView partnersLabel;

  @NonNull
  public final TextView partnersLink;

  private EbConsentAdPrefsFooterBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView partners, @NonNull TextView partnersLabel,
      @NonNull TextView partnersLink) {
    this.rootView = rootView;
    this.partners = partners;
    this.partnersLabel = partnersLabel;
    this.partnersLink = partnersLink;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EbConsentAdPrefsFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EbConsentAdPrefsFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here; the explicit addView below does the attaching
    // and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.eb_consent_ad_prefs_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EbConsentAdPrefsFooterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // break leaves this labeled block as soon as a lookup returns null, with id still holding that
    // lookup's value. The checks run in the order partners, partnersLabel, partnersLink.
    missingId: {
      id = R.id.partners;
      CardView partners = ViewBindings.findChildViewById(rootView, id);
      if (partners == null) {
        break missingId;
      }

      id = R.id.partnersLabel;
      TextView partnersLabel = ViewBindings.findChildViewById(rootView, id);
      if (partnersLabel == null) {
        break missingId;
      }

      id = R.id.partnersLink;
      TextView partnersLink = ViewBindings.findChildViewById(rootView, id);
      if (partnersLink == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed; the cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new EbConsentAdPrefsFooterBinding((ConstraintLayout) rootView, partners, partnersLabel,
          partnersLink);
    }
    // Builds the message from the resource name in package:type/entry form rather than from the
    // raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
