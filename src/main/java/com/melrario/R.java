package com.melrario;

/** Application-specific resources. */
public final class R {
  /** Theme attributes. */
  public static final class attr {}

  /** Theme parameters. */
  public static final class style {
    /** Base application theme. */
    public static final int AppBaseTheme = 0x7f060000;
    /** Application theme. */
    public static final int AppTheme = 0x7f060001;
    public static final int UnityThemeSelector = 0x7f060002;
    public static final int UnityThemeSelector_Translucent = 0x7f060003;
  }

  /** String resources. */
  public static final class string {
    public static final int app_name = 0x7f050000;
    public static final int facebook_app_id = 0x7f050001;
    public static final int fb_login_protocol_scheme = 0x7f050002;
    public static final int twitter_consumer_key = 0x7f050003;
    public static final int twitter_consumer_secret = 0x7f050004;
  }

  /** Layout resources. */
  public static final class layout {
    public static final int wdqc_jp_main = 0x7f030000;
  }

  /** Integer resources. */
  public static final class integer {
    public static final int google_play_services_version = 0x7f040000;
  }

  /** Drawable resources. */
  public static final class drawable {
    public static final int app_banner = 0x7f020000;
    public static final int app_icon = 0x7f020001;
    public static final int ic_launcher = 0x7f020002;
    public static final int unity_static_splash = 0x7f020003;
  }
}
