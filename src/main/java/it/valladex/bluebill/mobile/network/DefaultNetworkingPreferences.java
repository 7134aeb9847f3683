package it.valladex.bluebill.mobile.network;

/**
 * Reads the system property networkConnectionAllowed (default false).
 */
public class DefaultNetworkingPreferences implements NetworkingPreferences
  {
    @Override
    public boolean isNetworkConnectionAllowed()
      {
        return Boolean.getBoolean("networkConnectionAllowed");
      }
  }
