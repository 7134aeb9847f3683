/*
 * Answers whether network use is allowed; one implementation reads a system property.
 */
package it.valladex.bluebill.mobile.network;

public interface NetworkingPreferences
  {
    public boolean isNetworkConnectionAllowed();
  }
