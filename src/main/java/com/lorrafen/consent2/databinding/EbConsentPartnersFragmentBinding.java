/*
 * Binds the partners screen layout, whose ConstraintLayout root holds a partners RecyclerView, an
 * AppCompat SearchView and a MaterialToolbar. The inflate overloads build the layout and pass its
 * root to bind. bind looks up the list, the search view and the toolbar in that order, and throws
 * naming the first one missing. Callers reach the three views through the final fields, which are
 * never null.
 */
package com.lorrafen.consent2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrafen.consent2.R;
import com.google.android.material.appbar.MaterialToolbar;

public final class EbConsentPartnersFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView partnersList;

  @NonNull
  public final SearchView searchView;

  @NonNull
  public final MaterialToolbar toolbar;

  private EbConsentPartnersFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView partnersList, @NonNull SearchView searchView,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.partnersList = partnersList;
    this.searchView = searchView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EbConsentPartnersFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EbConsentPartnersFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the new root. It is added to parent only
    // when attachToParent is true, and then parent must not be null.
    View root = inflater.inflate(R.layout.eb_consent_partners_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EbConsentPartnersFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Example: if the layout has no partnersList, id stays R.id.partnersList, the block is left
      // at once, and searchView and toolbar are never looked up.
      id = R.id.partnersList;
      RecyclerView partnersList = ViewBindings.findChildViewById(rootView, id);
      if (partnersList == null) {
        break missingId;
      }

      id = R.id.searchView;
      // The assignment is unchecked, so this id must name an androidx.appcompat SearchView. The
      // platform android.widget.SearchView is a different class and would throw a
      // ClassCastException here.
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast needs a ConstraintLayout root, and it is reached only when all three lookups
      // succeed.
      return new EbConsentPartnersFragmentBinding((ConstraintLayout) rootView, partnersList,
          searchView, toolbar);
    }
    // The resource name of the first missing id becomes the suffix of the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
