/*
 * Binds the other-partner item layout to typed fields: a title, a description, a main switch, a
 * privacy policy link, a chevron image and a dropdown LinearLayout with a Barrier. Both inflate
 * overloads lead to bind, which looks up the seven views in declaration order. It either returns a
 * binding holding all of them or throws with the resource name of the first one missing. Callers
 * then reach the row's views through the public fields, and reach the row itself through getRoot.
 */
package com.lorrafen.consent2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrafen.consent2.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

public final class EbConsentOtherPartnerItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView chevron;

  @NonNull
  public final TextView description;

  @NonNull
  public final LinearLayout dropdownContent;

  @NonNull
  public final Barrier dropdownContentBarrier;

  @NonNull
  public final SwitchMaterial mainSwitch;

  @NonNull
  public final TextView privacyPolicyLink;

  @NonNull
  public final TextView title;

  /**
   * Private, with bind as its only caller. bind passes description and title, which are both
   * TextViews, in this order, and swapping them at the call site would still compile.
   */
  private EbConsentOtherPartnerItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView chevron, @NonNull TextView description,
      @NonNull LinearLayout dropdownContent, @NonNull Barrier dropdownContentBarrier,
      @NonNull SwitchMaterial mainSwitch, @NonNull TextView privacyPolicyLink,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.chevron = chevron;
    this.description = description;
    this.dropdownContent = dropdownContent;
    this.dropdownContentBarrier = dropdownContentBarrier;
    this.mainSwitch = mainSwitch;
    this.privacyPolicyLink = privacyPolicyLink;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EbConsentOtherPartnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root has no layout params until the caller
    // adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EbConsentOtherPartnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so that the inflater returns the new root for bind. The parent, when present,
    // only supplies layout params to the root, and attaching happens in the step below.
    View root = inflater.inflate(R.layout.eb_consent_other_partner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EbConsentOtherPartnerItemBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block with id still holding that lookup's id, and the
    // throw after the block reports it.
    missingId: {
      id = R.id.chevron;
      // findChildViewById returns null for an absent id. The assignment to ImageView is unchecked,
      // so a view of another type under this id throws a ClassCastException.
      ImageView chevron = ViewBindings.findChildViewById(rootView, id);
      if (chevron == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.dropdownContent;
      LinearLayout dropdownContent = ViewBindings.findChildViewById(rootView, id);
      if (dropdownContent == null) {
        break missingId;
      }

      // The Barrier is looked up and required like the visible views, so removing it from the
      // layout makes bind throw.
      id = R.id.dropdownContentBarrier;
      Barrier dropdownContentBarrier = ViewBindings.findChildViewById(rootView, id);
      if (dropdownContentBarrier == null) {
        break missingId;
      }

      id = R.id.mainSwitch;
      SwitchMaterial mainSwitch = ViewBindings.findChildViewById(rootView, id);
      if (mainSwitch == null) {
        break missingId;
      }

      id = R.id.privacyPolicyLink;
      TextView privacyPolicyLink = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyLink == null) {
        break missingId;
      }

      // Example: if all the other lookups succeed and only title is missing, id is R.id.title when
      // the block is left, and the message names that resource.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout, and it runs only after all
      // seven lookups have succeeded.
      return new EbConsentOtherPartnerItemBinding((ConstraintLayout) rootView, chevron, description,
          dropdownContent, dropdownContentBarrier, mainSwitch, privacyPolicyLink, title);
    }
    // getResourceName gives the id's package:type/name form and throws Resources.NotFoundException
    // for an id it cannot resolve.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
