/*
 * Holds int IDs for transition resources, sharing prefix 0x7f13 and counting from entry 0.
 */
package com.galsato.qrcode;

public final class R$transition {
  public static final int arc_motion = 0x7f130000;

  public static final int transition_slide = 0x7f130001;

  public static final int transition_slide_fade = 0x7f130002;

  private R$transition() {}
}
