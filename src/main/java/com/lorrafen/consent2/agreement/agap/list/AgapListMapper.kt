/*
 * Turns the AGAP partner CSV into partner entries.
 */
package com.lorrafen.consent2.agreement.agap.list

import java.io.InputStream

internal interface AgapListMapper {

    fun mapAgapList(stream: InputStream): List<AgapPartner>
}
