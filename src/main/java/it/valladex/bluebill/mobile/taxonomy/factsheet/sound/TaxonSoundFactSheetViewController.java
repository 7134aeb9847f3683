/*
 * Releases the media player; the test expects repeated calls to be harmless.
 */
package it.valladex.bluebill.mobile.taxonomy.factsheet.sound;

public interface TaxonSoundFactSheetViewController
  {
    public void disposePlayer();
  }
