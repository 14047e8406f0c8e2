/*
 * Fills a vendor row from PurposeLearnMoreVendorItemData, always showing the name and showing or
 * hiding the consent label by whether hasConsent is known.
 */
package com.lorrafen.consent2.ui.adpreferences.purposelearnmore

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lorrafen.consent2.databinding.EbConsentPurposeLearnMorePartnerItemBinding
import com.lorrafen.consent2.ui.adpreferences.utils.toOnOffString

internal class PurposeLearnMoreVendorViewHolder(
    private val binding: EbConsentPurposeLearnMorePartnerItemBinding
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(item: PurposeLearnMoreVendorItemData) {
        binding.title.text = item.name
        // A null hasConsent means no consent state applies, so the label is set to GONE; otherwise
        // it is shown with the on/off text from toOnOffString.
        item.hasConsent?.let {
            binding.consentState.visibility = View.VISIBLE
            binding.consentState.setText(it.toOnOffString())
        } ?: run {
            binding.consentState.visibility = View.GONE
        }
    }
}
