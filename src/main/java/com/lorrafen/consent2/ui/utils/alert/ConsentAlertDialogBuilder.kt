/*
 * Builds Material alert dialogs with a fixed window width in pixels and a height that wraps the
 * content. The width defaults to the eb_consent_EasyKit_alert_width dimension.
 */
package com.lorrafen.consent2.ui.utils.alert

import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.lorrafen.consent2.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Material AlertDialogBuilder with fixed default width.
 */
class ConsentAlertDialogBuilder(
    context: Context,
    private val dialogWidth: Int =
        context.resources.getDimensionPixelSize(R.dimen.eb_consent_EasyKit_alert_width)
) : MaterialAlertDialogBuilder(context) {

    override fun create(): AlertDialog {
        val dialog = super.create()
        return setDefaultWidth(dialog)
    }

    private fun setDefaultWidth(dialog: AlertDialog): AlertDialog = dialog.apply {
        // If the dialog has no window, the safe call skips resizing and the dialog keeps its
        // default layout.
        window?.setLayout(
            dialogWidth,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
}
