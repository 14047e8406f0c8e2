/*
 * Stand-in for the InMobi SDK's ad meta info (see InMobiSdk): the project reads none of it.
 */
package com.inmobi.ads;

public class AdMetaInfo {
}
