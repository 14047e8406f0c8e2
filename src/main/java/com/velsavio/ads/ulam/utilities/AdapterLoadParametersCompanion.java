package com.velsavio.ads.ulam.utilities;

/**
 * Java view of a native AdapterLoadParameters object; each getter crosses into native code and
 * reads the object behind cppPointer.
 */
public class AdapterLoadParametersCompanion {
    /**
     * Must point at a live native object for the companion's whole use; it is never changed after
     * construction.
     */
    private final long cppPointer;

    public AdapterLoadParametersCompanion(long cppPointer)
    {
        this.cppPointer = cppPointer;
    }

    public long getCppPointer() { return cppPointer; }

    public String getPlacementId() { return getCppPlacementId(cppPointer); }
    public String getUserId() { return getCPPUserId(cppPointer); }
    public String getReward() { return getCPPReward(cppPointer); }

    /**
     * getCppPlacementId - Pass on to the CPP the getPlacementId method call on the AdapterLoadParameters object
     */
    private native String getCppPlacementId(long cppPointer);

/**
 * getCPPUserId - Pass on to the CPP the getUserId method call on the AdapterLoadParameters object
 */
    private native String getCPPUserId(long cppPointer);

    /**
     * getCPPReward - Pass on to the CPP the getReward method call on the AdapterLoadParameters object
     */
     private native String getCPPReward(long cppPointer);
 }
