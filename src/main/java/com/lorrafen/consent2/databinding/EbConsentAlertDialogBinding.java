/*
 * Binds eb_consent_alert_dialog, a LinearLayout dialog with a title, an icon, a message, three
 * buttons and several panels. inflate creates the tree, and bind resolves twelve children by id,
 * mixing ids from this module's R with platform android.R ids, then builds the binding. The root
 * LinearLayout is stored twice, as rootView and as parentPanel. Any absent child stops binding
 * with a NullPointerException that names it.
 */
package com.lorrafen.consent2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorrafen.consent2.R;

public final class EbConsentAlertDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView alertTitle;

  @NonNull
  public final Button button1;

  @NonNull
  public final Button button2;

  @NonNull
  public final Button button3;

  @NonNull
  public final LinearLayout buttonPanel;

  @NonNull
  public final FrameLayout contentPanel;

  @NonNull
  public final FrameLayout customPanel;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView message;

  @NonNull
  public final LinearLayout parentPanel;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final LinearLayout titleTemplate;

  @NonNull
  public final FrameLayout topPanel;

  private EbConsentAlertDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView alertTitle, @NonNull Button button1, @NonNull Button button2,
      @NonNull Button button3, @NonNull LinearLayout buttonPanel,
      @NonNull FrameLayout contentPanel, @NonNull FrameLayout customPanel,
      @NonNull ImageView icon, @NonNull TextView message, @NonNull LinearLayout parentPanel,
      @NonNull NestedScrollView scrollView, @NonNull LinearLayout titleTemplate,
      @NonNull FrameLayout topPanel) {
    this.rootView = rootView;
    this.alertTitle = alertTitle;
    this.button1 = button1;
    this.button2 = button2;
    this.button3 = button3;
    this.buttonPanel = buttonPanel;
    this.contentPanel = contentPanel;
    this.customPanel = customPanel;
    this.icon = icon;
    this.message = message;
    this.parentPanel = parentPanel;
    this.scrollView = scrollView;
    this.titleTemplate = titleTemplate;
    this.topPanel = topPanel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EbConsentAlertDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EbConsentAlertDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; addView below attaches the root only when asked, and needs a
    // non-null parent to do so.
    View root = inflater.inflate(R.layout.eb_consent_alert_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EbConsentAlertDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookup order matches the field order; the first null breaks out with id still set to
    // that child's id.
    missingId: {
      id = R.id.alertTitle;
      TextView alertTitle = ViewBindings.findChildViewById(rootView, id);
      if (alertTitle == null) {
        break missingId;
      }

      // button1 through button3, icon and message use platform ids from android.R, not this
      // module's R, so the layout must declare them with those platform ids. getResourceName then
      // reports them under the android package.
      id = android.R.id.button1;
      Button button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = android.R.id.button2;
      Button button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = android.R.id.button3;
      Button button3 = ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }

      id = R.id.buttonPanel;
      LinearLayout buttonPanel = ViewBindings.findChildViewById(rootView, id);
      if (buttonPanel == null) {
        break missingId;
      }

      id = R.id.contentPanel;
      FrameLayout contentPanel = ViewBindings.findChildViewById(rootView, id);
      if (contentPanel == null) {
        break missingId;
      }

      id = R.id.customPanel;
      FrameLayout customPanel = ViewBindings.findChildViewById(rootView, id);
      if (customPanel == null) {
        break missingId;
      }

      id = android.R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = android.R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // parentPanel is the root view itself, so there is no lookup and id does not change; it can
      // never be reported missing, and a root that is not a LinearLayout fails this cast with
      // ClassCastException.
      LinearLayout parentPanel = (LinearLayout) rootView;

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // The field is titleTemplate, but the id looked up is title_template, so searching the
      // layout for the field name will not find this view.
      id = R.id.title_template;
      LinearLayout titleTemplate = ViewBindings.findChildViewById(rootView, id);
      if (titleTemplate == null) {
        break missingId;
      }

      id = R.id.topPanel;
      FrameLayout topPanel = ViewBindings.findChildViewById(rootView, id);
      if (topPanel == null) {
        break missingId;
      }

      // parentPanel and the first constructor argument are the same LinearLayout instance.
      return new EbConsentAlertDialogBinding((LinearLayout) rootView, alertTitle, button1, button2,
          button3, buttonPanel, contentPanel, customPanel, icon, message, parentPanel, scrollView,
          titleTemplate, topPanel);
    }
    // For example, if scrollView is absent while every earlier child exists, id holds
    // R.id.scrollView and its resource name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
