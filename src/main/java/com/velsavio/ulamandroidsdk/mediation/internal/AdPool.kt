package com.velsavio.ulamandroidsdk.mediation.internal

import com.velsavio.ulamandroidsdk.base.AdFormat
import com.velsavio.ulamandroidsdk.base.BaseAd

/**
 * The loaded ads, in the order they came, and those waiting for one: a request is answered (with
 * no error) as soon as an ad of its format is in the pool, or with the error of a failed auction.
 * Each ad taken out is told to the [listener], which refills the pool.
 */
internal class AdPool {
    interface AdPoolListener {
        fun onAdConsumed(adFormat: AdFormat)
    }

    var listener: AdPoolListener? = null

    private val ads = mutableListOf<BaseAd>()
    private val requests = mutableListOf<Pair<AdFormat, (Error?) -> Unit>>()

    @Synchronized
    fun size() = ads.size

    fun request(adFormat: AdFormat, answer: (Error?) -> Unit) {
        val ready = synchronized(this) {
            ads.any { it.adFormat == adFormat }.also { if (!it) requests += adFormat to answer }
        }
        if (ready) {
            answer(null)
        }
    }

    fun add(ad: BaseAd) {
        synchronized(this) { ads += ad }
        answer(ad.adFormat, null)
    }

    fun fail(adFormat: AdFormat, error: Error) = answer(adFormat, error)

    fun poll(adFormat: AdFormat): BaseAd? {
        val ad = synchronized(this) { ads.firstOrNull { it.adFormat == adFormat }?.also { ads.remove(it) } }
        ad?.let { listener?.onAdConsumed(adFormat) }
        return ad
    }

    private fun answer(adFormat: AdFormat, error: Error?) {
        val answers = synchronized(this) { requests.filter { it.first == adFormat }.also { requests.removeAll(it) } }
        answers.forEach { it.second(error) }
    }
}
