/*
 * Binds eb_consent_analytics_partner_header, a ConstraintLayout with title and description
 * TextViews and a LinearLayout named pendingRestartAlert. inflate creates the view tree, and bind
 * looks up the three children by id and keeps them with the root. A missing child ends binding
 * with a NullPointerException naming its id.
 */
package com.lorrafen.consent2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrafen.consent2.R;

public final class EbConsentAnalyticsPartnerHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final LinearLayout pendingRestartAlert;

  @NonNull
  public final TextView title;

  private EbConsentAnalyticsPartnerHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView description, @NonNull LinearLayout pendingRestartAlert,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.description = description;
    this.pendingRestartAlert = pendingRestartAlert;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EbConsentAnalyticsPartnerHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EbConsentAnalyticsPartnerHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root takes its layout parameters from parent but is attached only by the addView below,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.eb_consent_analytics_partner_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EbConsentAnalyticsPartnerHeaderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order description, pendingRestartAlert, title, and break leaves id at the
    // first one not found. For example, a layout without pendingRestartAlert reports that name
    // even if title is also absent.
    missingId: {
      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.pendingRestartAlert;
      LinearLayout pendingRestartAlert = ViewBindings.findChildViewById(rootView, id);
      if (pendingRestartAlert == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Runs only after all three lookups succeed; the root must be a ConstraintLayout or the cast
      // throws.
      return new EbConsentAnalyticsPartnerHeaderBinding((ConstraintLayout) rootView, description,
          pendingRestartAlert, title);
    }
    // getResourceName maps the numeric id to its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
