/*
 * Holds resource ids for one color, the playback control and notification icons, and the labels
 * and descriptions for play, pause, rewind, fast forward, the notification channel and the
 * background playback service. They are grouped into nested classes by resource type.
 */
package com.valsafen;

public final class R_2 {
  private R_2() {
  }

  public static final class color {
    private color() {
    }

    /**
     * These fields are static but not final, so they aren't compile-time constants and can't be
     * used as switch case labels.
     */
    public static int app_primary_color = 0x7f06001d;
  }

  public static final class drawable {
    private drawable() {
    }

    public static int ic_close = 0x7f080139;

    public static int ic_fast_forward = 0x7f08013d;

    public static int ic_notification_large = 0x7f080200;

    public static int ic_notification_small = 0x7f080201;

    public static int ic_pause = 0x7f080208;

    public static int ic_play = 0x7f080209;

    public static int ic_rewind = 0x7f08020d;
  }

  public static final class string {
    private string() {
    }

    public static int background_playback_service_description = 0x7f130059;

    public static int fast_forward = 0x7f130112;

    public static int fast_forward_description = 0x7f130113;

    public static int notification_channel_id = 0x7f130220;

    public static int notification_channel_name = 0x7f130221;

    public static int pause = 0x7f13023f;

    public static int pause_description = 0x7f130240;

    public static int play = 0x7f130241;

    public static int play_description = 0x7f130242;

    public static int rewind = 0x7f130290;

    public static int rewind_description = 0x7f130291;
  }
}
