/*
 * Serializable pair of a pack id and a bin.
 */
package com.tortarel.JustErp.app.wms.model;

import java.io.Serializable;

public class MoveToBinPlusModel implements Serializable {

  public String packid;
  public String bin;
}
