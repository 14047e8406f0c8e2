/*
 * Binds eb_consent_agap_partner_item, whose root ConstraintLayout holds a title, a SwitchMaterial,
 * a privacy policy link, a chevron image, and a LinearLayout with a Barrier. inflate creates the
 * tree, and bind finds all six children by id, throwing a NullPointerException that names the
 * first one absent. Callers read the public final fields directly; the private constructor only
 * stores the views that were found.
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

public final class EbConsentAgapPartnerItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView chevron;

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

  private EbConsentAgapPartnerItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView chevron, @NonNull LinearLayout dropdownContent,
      @NonNull Barrier dropdownContentBarrier, @NonNull SwitchMaterial mainSwitch,
      @NonNull TextView privacyPolicyLink, @NonNull TextView title) {
    this.rootView = rootView;
    this.chevron = chevron;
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
  public static EbConsentAgapPartnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EbConsentAgapPartnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps the inflater from attaching the root; it is added to parent below only
    // on request, and parent must be non-null then.
    View root = inflater.inflate(R.layout.eb_consent_agap_partner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EbConsentAgapPartnerItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Six lookups run in the order chevron, dropdownContent, dropdownContentBarrier, mainSwitch,
    // privacyPolicyLink, title. Each one writes id first, so after a break id names exactly the
    // child that was not found.
    missingId: {
      id = R.id.chevron;
      ImageView chevron = ViewBindings.findChildViewById(rootView, id);
      if (chevron == null) {
        break missingId;
      }

      id = R.id.dropdownContent;
      LinearLayout dropdownContent = ViewBindings.findChildViewById(rootView, id);
      if (dropdownContent == null) {
        break missingId;
      }

      id = R.id.dropdownContentBarrier;
      // The Barrier is a helper view inside the ConstraintLayout and is found by id like the
      // visible children.
      Barrier dropdownContentBarrier = ViewBindings.findChildViewById(rootView, id);
      if (dropdownContentBarrier == null) {
        break missingId;
      }

      id = R.id.mainSwitch;
      // findChildViewById is generic, so its result takes the variable's type; a view with this id
      // but of a different class fails with ClassCastException.
      SwitchMaterial mainSwitch = ViewBindings.findChildViewById(rootView, id);
      if (mainSwitch == null) {
        break missingId;
      }

      id = R.id.privacyPolicyLink;
      TextView privacyPolicyLink = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyLink == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only if every lookup succeeded; the root must be a ConstraintLayout.
      return new EbConsentAgapPartnerItemBinding((ConstraintLayout) rootView, chevron, dropdownContent,
          dropdownContentBarrier, mainSwitch, privacyPolicyLink, title);
    }
    // For example, if chevron, dropdownContent and the barrier are present but mainSwitch is
    // absent, id holds R.id.mainSwitch and that resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
