/*
 * Reads the AGAP partner CSV: a header line, then one partner per line as id,name,policyUrl.
 * Blank lines are skipped; a line that does not parse throws.
 */
package com.lorrafen.consent2.agreement.agap.list

import java.io.InputStream

internal class AgapListMapperImpl : AgapListMapper {

    override fun mapAgapList(stream: InputStream): List<AgapPartner> {
        return stream.bufferedReader().use { reader ->
            reader.readLines()
                .drop(1)
                .filter { it.isNotBlank() }
                .map { line ->
                    val (id, name, policyUrl) = line.split(",", limit = 3)
                    AgapPartner(id = id.trim().toInt(), name = name.trim(), policyUrl = policyUrl.trim())
                }
        }
    }
}
