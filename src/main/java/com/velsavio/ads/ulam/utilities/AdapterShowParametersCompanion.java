package com.velsavio.ads.ulam.utilities;

import java.util.Map;

/**
 * Java view of a native AdapterShowParameters object; getters read through cppPointer on every
 * call, with no caching.
 */
public class AdapterShowParametersCompanion {
    /**
     * The native object must outlive this companion, because every getter passes this address to
     * native code.
     */
    private final long cppPointer;

    public AdapterShowParametersCompanion(long cppPointer)
    {
        this.cppPointer = cppPointer;
    }

    public long getCppPointer() { return cppPointer; }

    public String getPlacementId() { return getCppPlacementId(cppPointer); }
    public String getUserId() { return getCPPUserId(cppPointer); }
    public Map<String, String> getCustomParameters() { return getCppCustomParameters(cppPointer); }

    /**
     * getCppPlacementId - Pass on to the CPP the getPlacementId method call on the AdapterShowParameters object
     */
    private native String getCppPlacementId(long cppPointer);

    /**
     * getCPPUserId - Pass on to the CPP the getUserId method call on the AdapterShowParameters object
     */
     private native String getCPPUserId(long cppPointer);

    /**
     * getCppCustomParameters - Pass on to the CPP the getCustomParameters method call on the AdapterShowParameters object
     */
    private native Map<String, String> getCppCustomParameters(long cppPointer);
}
