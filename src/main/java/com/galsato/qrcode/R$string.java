/*
 * Maps each string resource name to the int ID that the Android resource table uses for it, so
 * callers pass an ID to Resources or Context to get localized text instead of naming the string.
 * Every field is a public static final int set from a hex literal beginning 0x7f10, and reading
 * down the file the values rise by exactly one while the names rise in ASCII order. Nothing here
 * holds mutable state or runs logic: the fields carry only IDs, and the text itself is fetched at
 * run time from the packaged resources. Because declaration order and numeric order match, the
 * position of a name in the list tells you its entry number.
 */
package com.galsato.qrcode;

/**
 * Only the private constructor further down exists, so no code outside the class can create an
 * instance, and final blocks subclasses. The class acts only as a namespace for constants.
 */
public final class R$string {
  /**
   * Playback_failed holds entry 0x0000, ahead of every abc_ name, because uppercase 'P' (0x50)
   * sorts below lowercase 'a' (0x61) in ASCII. The other names here start lowercase, so this field
   * alone starts with a capital.
   */
  public static final int Playback_failed = 0x7f100000;

  /**
   * An Android resource ID packs a package byte, a type byte and a 16-bit entry index. Here
   * 0x7f100001 splits into 0x7f, 0x10 and 0x0001, so this is entry 1, one past Playback_failed.
   */
  public static final int abc_action_bar_home_description = 0x7f100001;

  /**
   * After the shared abc_action_bar_ prefix, 'h' (0x68) sorts before 'u' (0x75), so
   * home_description comes first and this name's value is one higher.
   */
  public static final int abc_action_bar_up_description = 0x7f100002;

  /**
   * At the first character that differs from the two names above, 'b' of bar (0x62) sorts before
   * 'm' of menu (0x6d), which places this entry third in the abc_action_ group.
   */
  public static final int abc_action_menu_overflow_description = 0x7f100003;

  public static final int abc_action_mode_done = 0x7f100004;

  public static final int abc_activity_chooser_view_see_all = 0x7f100005;

  /**
   * The field above, abc_activity_chooser_view_see_all, comes first because its underscore after
   * "activity" (0x5f) sorts below the 'c' (0x63) here. The two names differ only in underscores,
   * yet they are separate fields with separate IDs.
   */
  public static final int abc_activitychooserview_choose_application = 0x7f100006;

  public static final int abc_capital_off = 0x7f100007;

  /**
   * capital_off precedes capital_on because the third letter, 'f' (0x66), sorts below 'n' (0x6e).
   */
  public static final int abc_capital_on = 0x7f100008;

  public static final int abc_menu_alt_shortcut_label = 0x7f100009;

  public static final int abc_menu_ctrl_shortcut_label = 0x7f10000a;

  public static final int abc_menu_delete_shortcut_label = 0x7f10000b;

  public static final int abc_menu_enter_shortcut_label = 0x7f10000c;

  public static final int abc_menu_function_shortcut_label = 0x7f10000d;

  public static final int abc_menu_meta_shortcut_label = 0x7f10000e;

  public static final int abc_menu_shift_shortcut_label = 0x7f10000f;

  public static final int abc_menu_space_shortcut_label = 0x7f100010;

  public static final int abc_menu_sym_shortcut_label = 0x7f100011;

  public static final int abc_prepend_shortcut_label = 0x7f100012;

  public static final int abc_search_hint = 0x7f100013;

  public static final int abc_searchview_description_clear = 0x7f100014;

  public static final int abc_searchview_description_query = 0x7f100015;

  public static final int abc_searchview_description_search = 0x7f100016;

  public static final int abc_searchview_description_submit = 0x7f100017;

  public static final int abc_searchview_description_voice = 0x7f100018;

  public static final int abc_shareactionprovider_share_with = 0x7f100019;

  public static final int abc_shareactionprovider_share_with_application = 0x7f10001a;

  public static final int abc_toolbar_collapse_description = 0x7f10001b;

  /**
   * about follows every abc_ name since, after the shared "ab", 'c' (0x63) sorts below 'o' (0x6f).
   */
  public static final int about = 0x7f10001c;

  /**
   * When one name is a prefix of another, the shorter one sorts first. That puts about at 0x1c and
   * about_batch_make at 0x1d, with about_vip and about_vip_description following in the same way.
   */
  public static final int about_batch_make = 0x7f10001d;

  public static final int about_vip = 0x7f10001e;

  public static final int about_vip_description = 0x7f10001f;

  public static final int add = 0x7f100020;

  public static final int add_logo = 0x7f100021;

  public static final int add_remark = 0x7f100022;

  public static final int advise = 0x7f100023;

  public static final int advise_prompt = 0x7f100024;

  public static final int advise_submit_error = 0x7f100025;

  public static final int agree = 0x7f100026;

  public static final int album = 0x7f100027;

  public static final int all_photos = 0x7f100028;

  public static final int an_error_occurred = 0x7f100029;

  /**
   * an_error_occurred sits just above because its underscore (0x5f) sorts below the 'd' (0x64) of
   * androidx at the third character.
   */
  public static final int androidx_camera_default_config_provider = 0x7f10002a;

  /**
   * Worked split of 0x7f10002b: package byte 0x7f, type byte 0x10, entry 0x002b = 2*16 + 11 = 43.
   * With numbering from 0 and no gaps above, 43 names are declared before app_name.
   */
  public static final int app_name = 0x7f10002b;

  /**
   * "app_" precedes "appb" because underscore (0x5f) sorts below 'b' (0x62), so app_name gets 0x2b
   * and appbar_scrolling_view_behavior gets 0x2c.
   */
  public static final int appbar_scrolling_view_behavior = 0x7f10002c;

  public static final int appstore = 0x7f10002d;

  public static final int appstore_description = 0x7f10002e;

  public static final int barcode = 0x7f10002f;

  public static final int barcode_description = 0x7f100030;

  public static final int batch_make_description = 0x7f100031;

  /**
   * batch_make_description comes before batch_maker: after "batch_make" the underscore (0x5f)
   * sorts below 'r' (0x72), even though batch_maker is the shorter name.
   */
  public static final int batch_maker = 0x7f100032;

  public static final int bottom_sheet_behavior = 0x7f100033;

  public static final int bottomsheet_action_expand_halfway = 0x7f100034;

  public static final int brvah_load_complete = 0x7f100035;

  public static final int brvah_load_end = 0x7f100036;

  public static final int brvah_load_failed = 0x7f100037;

  public static final int brvah_loading = 0x7f100038;

  public static final int buy_vip = 0x7f100039;

  public static final int calendar_event = 0x7f10003a;

  public static final int cancel = 0x7f10003b;

  public static final int character_counter_content_description = 0x7f10003c;

  public static final int character_counter_overflowed_content_description = 0x7f10003d;

  public static final int character_counter_pattern = 0x7f10003e;

  public static final int chip_text = 0x7f10003f;

  public static final int choose_a_image = 0x7f100040;

  public static final int clear_text_end_icon_content_description = 0x7f100041;

  public static final int click_to_skip = 0x7f100042;

  public static final int close = 0x7f100043;

  public static final int comment_prompt = 0x7f100044;

  /**
   * Each field is a compile-time constant (static final int with a literal), so javac copies the
   * number into every class that reads it. A changed value here reaches a caller only once that
   * caller is compiled again, and the fields are valid case labels in a switch.
   */
  public static final int common_google_play_services_enable_button = 0x7f100045;

  public static final int common_google_play_services_enable_text = 0x7f100046;

  public static final int common_google_play_services_enable_title = 0x7f100047;

  public static final int common_google_play_services_install_button = 0x7f100048;

  public static final int common_google_play_services_install_text = 0x7f100049;

  public static final int common_google_play_services_install_title = 0x7f10004a;

  public static final int common_google_play_services_notification_channel_name = 0x7f10004b;

  public static final int common_google_play_services_notification_ticker = 0x7f10004c;

  public static final int common_google_play_services_unknown_issue = 0x7f10004d;

  public static final int common_google_play_services_unsupported_text = 0x7f10004e;

  public static final int common_google_play_services_update_button = 0x7f10004f;

  public static final int common_google_play_services_update_text = 0x7f100050;

  public static final int common_google_play_services_update_title = 0x7f100051;

  /**
   * update_title is the field above. At the sixth letter, "update" has 'e' (0x65) and "updating"
   * has 'i' (0x69), so updating_text follows it and gets 0x52.
   */
  public static final int common_google_play_services_updating_text = 0x7f100052;

  public static final int common_google_play_services_wear_update_text = 0x7f100053;

  public static final int common_open_on_phone = 0x7f100054;

  public static final int common_signin_button_text = 0x7f100055;

  public static final int common_signin_button_text_long = 0x7f100056;

  public static final int company = 0x7f100057;

  public static final int contact_address = 0x7f100058;

  public static final int continuous_scan = 0x7f100059;

  public static final int continuous_scan_tip = 0x7f10005a;

  public static final int copied = 0x7f10005b;

  public static final int copy = 0x7f10005c;

  public static final int count_quantity = 0x7f10005d;

  public static final int create_barcode = 0x7f10005e;

  public static final int create_qrcode = 0x7f10005f;

  /**
   * Like every field here, this holds only a resource ID, not the configured text. Code gets the
   * text at run time with something like getString(R$string.default_web_client_id), and resources
   * hold the actual value.
   */
  public static final int default_web_client_id = 0x7f100060;

  public static final int delete = 0x7f100061;

  public static final int detected_qrcode_error = 0x7f100062;

  public static final int device_info = 0x7f100063;

  public static final int device_info_usage = 0x7f100064;

  public static final int disagree = 0x7f100065;

  public static final int discover_new_version = 0x7f100066;

  public static final int done = 0x7f100067;

  public static final int edit = 0x7f100068;

  public static final int email = 0x7f100069;

  public static final int email_bcc = 0x7f10006a;

  public static final int email_cc = 0x7f10006b;

  public static final int email_content = 0x7f10006c;

  public static final int embed_logo_icon = 0x7f10006d;

  public static final int encryption_type = 0x7f10006e;

  public static final int enter_a_package = 0x7f10006f;

  public static final int enter_a_title = 0x7f100070;

  public static final int enter_a_url = 0x7f100071;

  public static final int enter_appid = 0x7f100072;

  public static final int enter_barcode_value = 0x7f100073;

  public static final int enter_package_name = 0x7f100074;

  public static final int enter_phone_number = 0x7f100075;

  public static final int enter_required_information = 0x7f100076;

  public static final int enter_ssid_name = 0x7f100077;

  public static final int enter_text = 0x7f100078;

  public static final int enter_the_app = 0x7f100079;

  /**
   * 0x7f10007a decodes to entry 0x7a = 122, counted within type byte 0x10 just like the rest of
   * the class.
   */
  public static final int error_icon_content_description = 0x7f10007a;

  public static final int evaluate_cancel = 0x7f10007b;

  public static final int evaluate_message = 0x7f10007c;

  public static final int evaluate_ok = 0x7f10007d;

  public static final int evaluate_remind_again = 0x7f10007e;

  public static final int exit = 0x7f10007f;

  public static final int exit_again = 0x7f100080;

  public static final int expiry_date = 0x7f100081;

  public static final int exposed_dropdown_menu_content_description = 0x7f100082;

  public static final int fab_transformation_scrim_behavior = 0x7f100083;

  public static final int fab_transformation_sheet_behavior = 0x7f100084;

  public static final int facetime = 0x7f100085;

  public static final int fax = 0x7f100086;

  public static final int file_lost = 0x7f100087;

  public static final int firebase_database_url = 0x7f100088;

  public static final int first_use_tip = 0x7f100089;

  public static final int footer_pull_refresh = 0x7f10008a;

  public static final int footer_release_refresh = 0x7f10008b;

  public static final int forever = 0x7f10008c;

  public static final int forever_vip = 0x7f10008d;

  public static final int forever_vip_tips = 0x7f10008e;

  public static final int free_membership = 0x7f10008f;

  public static final int free_membership_short = 0x7f100090;

  public static final int free_trial = 0x7f100091;

  public static final int free_trial_after = 0x7f100092;

  public static final int fullname = 0x7f100093;

  /**
   * The uppercase 'S' inside this name does not matter for its position. Ordering against
   * get_next_time is decided at the second character, where 'c' (0x63) sorts below 'e' (0x65).
   */
  public static final int gcm_defaultSenderId = 0x7f100094;

  public static final int get_next_time = 0x7f100095;

  /**
   * go_now comes before google_api_key because at the third character underscore (0x5f) sorts
   * below 'o' (0x6f).
   */
  public static final int go_now = 0x7f100096;

  public static final int google_api_key = 0x7f100097;

  public static final int google_app_id = 0x7f100098;

  public static final int google_crash_reporting_api_key = 0x7f100099;

  public static final int google_storage_bucket = 0x7f10009a;

  public static final int header_pull_refresh = 0x7f10009b;

  public static final int header_release_refresh = 0x7f10009c;

  public static final int hide_bottom_view_on_scroll_behavior = 0x7f10009d;

  public static final int home = 0x7f10009e;

  public static final int homepage = 0x7f10009f;

  public static final int icon_content_description = 0x7f1000a0;

  public static final int ignore = 0x7f1000a1;

  public static final int input_is_empty = 0x7f1000a2;

  public static final int internet = 0x7f1000a3;

  public static final int invalid_value = 0x7f1000a4;

  public static final int item_view_role_description = 0x7f1000a5;

  public static final int language = 0x7f1000a6;

  public static final int least_characters_prompt = 0x7f1000a7;

  public static final int limited_batch_count_tip = 0x7f1000a8;

  public static final int limited_logo_tip = 0x7f1000a9;

  public static final int location_info = 0x7f1000aa;

  public static final int location_info_usage = 0x7f1000ab;

  public static final int market = 0x7f1000ac;

  /**
   * 0x7f1000ad is entry 0xad = 173. From here through
   * material_timepicker_text_input_mode_description the values run on without a gap, one per
   * field.
   */
  public static final int material_clock_display_divider = 0x7f1000ad;

  public static final int material_clock_toggle_content_description = 0x7f1000ae;

  public static final int material_hour_selection = 0x7f1000af;

  public static final int material_hour_suffix = 0x7f1000b0;

  public static final int material_minute_selection = 0x7f1000b1;

  public static final int material_minute_suffix = 0x7f1000b2;

  public static final int material_motion_easing_accelerated = 0x7f1000b3;

  public static final int material_motion_easing_decelerated = 0x7f1000b4;

  public static final int material_motion_easing_emphasized = 0x7f1000b5;

  public static final int material_motion_easing_linear = 0x7f1000b6;

  public static final int material_motion_easing_standard = 0x7f1000b7;

  public static final int material_slider_range_end = 0x7f1000b8;

  public static final int material_slider_range_start = 0x7f1000b9;

  public static final int material_timepicker_am = 0x7f1000ba;

  public static final int material_timepicker_clock_mode_description = 0x7f1000bb;

  public static final int material_timepicker_hour = 0x7f1000bc;

  public static final int material_timepicker_minute = 0x7f1000bd;

  public static final int material_timepicker_pm = 0x7f1000be;

  public static final int material_timepicker_select_time = 0x7f1000bf;

  public static final int material_timepicker_text_input_mode_description = 0x7f1000c0;

  /**
   * message follows all the material_ names since at the second character 'e' (0x65) sorts below
   * 'a'... no: 'a' (0x61) sorts below 'e' (0x65), so material_ comes first and message takes 0xc1.
   */
  public static final int message = 0x7f1000c1;

  public static final int message_content = 0x7f1000c2;

  public static final int message_description = 0x7f1000c3;

  public static final int mobile_number = 0x7f1000c4;

  public static final int mobile_number_description = 0x7f1000c5;

  public static final int mobile_or_email = 0x7f1000c6;

  public static final int monthly_vip = 0x7f1000c7;

  public static final int monthly_vip_tips = 0x7f1000c8;

  public static final int more = 0x7f1000c9;

  public static final int more_function = 0x7f1000ca;

  public static final int more_function_description = 0x7f1000cb;

  public static final int more_peoples_got = 0x7f1000cc;

  public static final int mtrl_badge_numberless_content_description = 0x7f1000cd;

  public static final int mtrl_chip_close_icon_content_description = 0x7f1000ce;

  public static final int mtrl_exceed_max_badge_number_content_description = 0x7f1000cf;

  public static final int mtrl_exceed_max_badge_number_suffix = 0x7f1000d0;

  /**
   * "a11y" sorts before "announce" because the digit '1' (0x31) is lower than 'n' (0x6e), so both
   * a11y entries come before mtrl_picker_announce_current_selection.
   */
  public static final int mtrl_picker_a11y_next_month = 0x7f1000d1;

  public static final int mtrl_picker_a11y_prev_month = 0x7f1000d2;

  public static final int mtrl_picker_announce_current_selection = 0x7f1000d3;

  public static final int mtrl_picker_cancel = 0x7f1000d4;

  public static final int mtrl_picker_confirm = 0x7f1000d5;

  public static final int mtrl_picker_date_header_selected = 0x7f1000d6;

  public static final int mtrl_picker_date_header_title = 0x7f1000d7;

  public static final int mtrl_picker_date_header_unselected = 0x7f1000d8;

  public static final int mtrl_picker_day_of_week_column_header = 0x7f1000d9;

  public static final int mtrl_picker_invalid_format = 0x7f1000da;

  public static final int mtrl_picker_invalid_format_example = 0x7f1000db;

  public static final int mtrl_picker_invalid_format_use = 0x7f1000dc;

  public static final int mtrl_picker_invalid_range = 0x7f1000dd;

  public static final int mtrl_picker_navigate_to_year_description = 0x7f1000de;

  public static final int mtrl_picker_out_of_range = 0x7f1000df;

  public static final int mtrl_picker_range_header_only_end_selected = 0x7f1000e0;

  public static final int mtrl_picker_range_header_only_start_selected = 0x7f1000e1;

  public static final int mtrl_picker_range_header_selected = 0x7f1000e2;

  public static final int mtrl_picker_range_header_title = 0x7f1000e3;

  public static final int mtrl_picker_range_header_unselected = 0x7f1000e4;

  public static final int mtrl_picker_save = 0x7f1000e5;

  public static final int mtrl_picker_text_input_date_hint = 0x7f1000e6;

  public static final int mtrl_picker_text_input_date_range_end_hint = 0x7f1000e7;

  public static final int mtrl_picker_text_input_date_range_start_hint = 0x7f1000e8;

  public static final int mtrl_picker_text_input_day_abbr = 0x7f1000e9;

  public static final int mtrl_picker_text_input_month_abbr = 0x7f1000ea;

  public static final int mtrl_picker_text_input_year_abbr = 0x7f1000eb;

  public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7f1000ec;

  public static final int mtrl_picker_toggle_to_day_selection = 0x7f1000ed;

  public static final int mtrl_picker_toggle_to_text_input_mode = 0x7f1000ee;

  public static final int mtrl_picker_toggle_to_year_selection = 0x7f1000ef;

  public static final int no = 0x7f1000f0;

  public static final int no_longer_prompt = 0x7f1000f1;

  /**
   * "no_longer_prompt" precedes "nopass" because at the third character underscore (0x5f) is lower
   * than 'p' (0x70).
   */
  public static final int nopass = 0x7f1000f2;

  public static final int not_fixed = 0x7f1000f3;

  public static final int office_number = 0x7f1000f4;

  public static final int ok = 0x7f1000f5;

  public static final int open_camera = 0x7f1000f6;

  public static final int open_permission_settings = 0x7f1000f7;

  public static final int open_permission_tips = 0x7f1000f8;

  public static final int open_storage_permission_tips = 0x7f1000f9;

  public static final int optional = 0x7f1000fa;

  public static final int password_toggle_content_description = 0x7f1000fb;

  public static final int path_password_eye = 0x7f1000fc;

  public static final int path_password_eye_mask_strike_through = 0x7f1000fd;

  public static final int path_password_eye_mask_visible = 0x7f1000fe;

  /**
   * 0x7f1000ff is entry 255, the highest index whose upper entry byte is still 0x00.
   */
  public static final int path_password_strike_through = 0x7f1000ff;

  /**
   * Entry 0x0100 = 256 carries into the upper byte of the 16-bit index field, while the type byte
   * stays 0x10. That field leaves room for up to 65536 entries of this type.
   */
  public static final int permission_denied_prompt = 0x7f100100;

  public static final int pick_image = 0x7f100101;

  public static final int pickerview_cancel = 0x7f100102;

  public static final int pickerview_day = 0x7f100103;

  public static final int pickerview_hours = 0x7f100104;

  public static final int pickerview_minutes = 0x7f100105;

  public static final int pickerview_month = 0x7f100106;

  public static final int pickerview_seconds = 0x7f100107;

  public static final int pickerview_submit = 0x7f100108;

  public static final int pickerview_year = 0x7f100109;

  public static final int picture_qrcode = 0x7f10010a;

  /**
   * 0x7f10010b decodes to entry 0x10b = 256 + 11 = 267.
   */
  public static final int placeholder_length = 0x7f10010b;

  public static final int prefix = 0x7f10010c;

  public static final int privacy_policy = 0x7f10010d;

  public static final int privacy_policy_tip = 0x7f10010e;

  public static final int privacy_policy_title = 0x7f10010f;

  public static final int project_id = 0x7f100110;

  public static final int qrcode = 0x7f100111;

  public static final int qrcode_description = 0x7f100112;

  public static final int recommend = 0x7f100113;

  public static final int recommend_to_friends = 0x7f100114;

  public static final int refresh_failed = 0x7f100115;

  public static final int refreshing = 0x7f100116;

  public static final int remove_ads = 0x7f100117;

  public static final int remove_logo = 0x7f100118;

  public static final int report_error = 0x7f100119;

  public static final int restore = 0x7f10011a;

  public static final int restore_settings = 0x7f10011b;

  public static final int restore_settings_tips = 0x7f10011c;

  public static final int reward_one_day_membership = 0x7f10011d;

  public static final int reward_video = 0x7f10011e;

  /**
   * Digits 0x31 to 0x37 sort below every lowercase letter, so s1 through s7 take entries 0x11f to
   * 0x125, ahead of save at 0x126.
   */
  public static final int s1 = 0x7f10011f;

  public static final int s2 = 0x7f100120;

  public static final int s3 = 0x7f100121;

  public static final int s4 = 0x7f100122;

  public static final int s5 = 0x7f100123;

  public static final int s6 = 0x7f100124;

  public static final int s7 = 0x7f100125;

  public static final int save = 0x7f100126;

  public static final int save_failed = 0x7f100127;

  public static final int save_successful = 0x7f100128;

  public static final int save_to_album = 0x7f100129;

  public static final int save_to_studio = 0x7f10012a;

  /**
   * save_to_studio is the field above. "save_" sorts before "saved" because underscore (0x5f) is
   * lower than 'd' (0x64), so every save_ name comes before every saved_ name.
   */
  public static final int saved_failed = 0x7f10012b;

  public static final int saved_studio = 0x7f10012c;

  public static final int saved_successful = 0x7f10012d;

  public static final int scan = 0x7f10012e;

  public static final int scan_completed = 0x7f10012f;

  public static final int scan_media_library = 0x7f100130;

  public static final int scan_tips = 0x7f100131;

  public static final int search_menu_title = 0x7f100132;

  public static final int select_one_media = 0x7f100133;

  public static final int send_failure = 0x7f100134;

  public static final int senior_member = 0x7f100135;

  public static final int setting = 0x7f100136;

  public static final int setting_about = 0x7f100137;

  public static final int setting_encourage_us = 0x7f100138;

  public static final int setting_feedback = 0x7f100139;

  /**
   * Following the same underscore rule, "setting_" (0x5f) precedes "settings" ('s', 0x73), so
   * settings_restored comes after setting_feedback.
   */
  public static final int settings_restored = 0x7f10013a;

  public static final int share = 0x7f10013b;

  public static final int share_failed = 0x7f10013c;

  public static final int share_with_friends = 0x7f10013d;

  public static final int skip = 0x7f10013e;

  public static final int splash_skip_text = 0x7f10013f;

  public static final int ssid = 0x7f100140;

  public static final int ssid_password = 0x7f100141;

  /**
   * ssid and ssid_password come first because at the third character 'i' (0x69) sorts below 'l'
   * (0x6c).
   */
  public static final int ssl_continue = 0x7f100142;

  public static final int ssl_error = 0x7f100143;

  public static final int start_number = 0x7f100144;

  public static final int status_bar_notification_info_overflow = 0x7f100145;

  public static final int step_size = 0x7f100146;

  public static final int storage_space = 0x7f100147;

  public static final int storage_space_usage = 0x7f100148;

  public static final int string_count = 0x7f100149;

  public static final int studio = 0x7f10014a;

  public static final int studio_empty_data = 0x7f10014b;

  public static final int style_custom = 0x7f10014c;

  public static final int subject = 0x7f10014d;

  public static final int submit = 0x7f10014e;

  public static final int submit_now = 0x7f10014f;

  public static final int suffix = 0x7f100150;

  public static final int support_recycler_click_load_more = 0x7f100151;

  public static final int support_recycler_data_empty = 0x7f100152;

  public static final int support_recycler_load_error = 0x7f100153;

  public static final int support_recycler_load_more_message = 0x7f100154;

  public static final int support_recycler_more_not = 0x7f100155;

  public static final int system_language = 0x7f100156;

  public static final int tab_home = 0x7f100157;

  public static final int tab_more = 0x7f100158;

  public static final int telephone = 0x7f100159;

  public static final int text = 0x7f10015a;

  public static final int thanks_title = 0x7f10015b;

  public static final int time_unknown_duration = 0x7f10015c;

  public static final int tips = 0x7f10015d;

  public static final int title_is_empty = 0x7f10015e;

  /**
   * 0x7f10015f is entry 0x15f = 256 + 5*16 + 15 = 351, the first of the tt_appdownloader_ group.
   */
  public static final int tt_appdownloader_button_cancel_download = 0x7f10015f;

  public static final int tt_appdownloader_button_queue_for_wifi = 0x7f100160;

  public static final int tt_appdownloader_button_start_now = 0x7f100161;

  public static final int tt_appdownloader_download_percent = 0x7f100162;

  public static final int tt_appdownloader_download_remaining = 0x7f100163;

  public static final int tt_appdownloader_download_unknown_title = 0x7f100164;

  public static final int tt_appdownloader_duration_hours = 0x7f100165;

  public static final int tt_appdownloader_duration_minutes = 0x7f100166;

  public static final int tt_appdownloader_duration_seconds = 0x7f100167;

  public static final int tt_appdownloader_jump_unknown_source = 0x7f100168;

  public static final int tt_appdownloader_label_cancel = 0x7f100169;

  public static final int tt_appdownloader_label_cancel_directly = 0x7f10016a;

  public static final int tt_appdownloader_label_ok = 0x7f10016b;

  public static final int tt_appdownloader_label_reserve_wifi = 0x7f10016c;

  public static final int tt_appdownloader_notification_download = 0x7f10016d;

  public static final int tt_appdownloader_notification_download_complete_open = 0x7f10016e;

  public static final int tt_appdownloader_notification_download_complete_with_install = 0x7f10016f;

  /**
   * complete_with_install, the field above, precedes complete_without_install because after "with"
   * the underscore (0x5f) is lower than 'o' (0x6f).
   */
  public static final int tt_appdownloader_notification_download_complete_without_install = 0x7f100170;

  /**
   * download_continue follows every download_complete_ name because in "com" versus "con", 'm'
   * (0x6d) sorts below 'n' (0x6e).
   */
  public static final int tt_appdownloader_notification_download_continue = 0x7f100171;

  public static final int tt_appdownloader_notification_download_delete = 0x7f100172;

  public static final int tt_appdownloader_notification_download_failed = 0x7f100173;

  public static final int tt_appdownloader_notification_download_install = 0x7f100174;

  public static final int tt_appdownloader_notification_download_open = 0x7f100175;

  public static final int tt_appdownloader_notification_download_pause = 0x7f100176;

  public static final int tt_appdownloader_notification_download_restart = 0x7f100177;

  public static final int tt_appdownloader_notification_download_resume = 0x7f100178;

  public static final int tt_appdownloader_notification_download_space_failed = 0x7f100179;

  public static final int tt_appdownloader_notification_download_waiting_net = 0x7f10017a;

  public static final int tt_appdownloader_notification_download_waiting_wifi = 0x7f10017b;

  /**
   * "download_" sorts below "downloadi" because of the underscore, so notification_downloading
   * comes only after every notification_download_ name.
   */
  public static final int tt_appdownloader_notification_downloading = 0x7f10017c;

  public static final int tt_appdownloader_notification_install_finished_open = 0x7f10017d;

  public static final int tt_appdownloader_notification_insufficient_space_error = 0x7f10017e;

  public static final int tt_appdownloader_notification_need_wifi_for_size = 0x7f10017f;

  public static final int tt_appdownloader_notification_no_internet_error = 0x7f100180;

  public static final int tt_appdownloader_notification_no_wifi_and_in_net = 0x7f100181;

  public static final int tt_appdownloader_notification_paused_in_background = 0x7f100182;

  public static final int tt_appdownloader_notification_pausing = 0x7f100183;

  public static final int tt_appdownloader_notification_prepare = 0x7f100184;

  public static final int tt_appdownloader_notification_request_btn_no = 0x7f100185;

  public static final int tt_appdownloader_notification_request_btn_yes = 0x7f100186;

  public static final int tt_appdownloader_notification_request_message = 0x7f100187;

  public static final int tt_appdownloader_notification_request_title = 0x7f100188;

  public static final int tt_appdownloader_notification_waiting_download_complete_handler = 0x7f100189;

  public static final int tt_appdownloader_resume_in_wifi = 0x7f10018a;

  public static final int tt_appdownloader_tip = 0x7f10018b;

  public static final int tt_appdownloader_wifi_recommended_body = 0x7f10018c;

  public static final int tt_appdownloader_wifi_recommended_title = 0x7f10018d;

  public static final int tt_appdownloader_wifi_required_body = 0x7f10018e;

  public static final int tt_appdownloader_wifi_required_title = 0x7f10018f;

  /**
   * tt_mediation_ names come after every tt_appdownloader_ name because 'm' (0x6d) is higher than
   * 'a' (0x61). This one gets entry 0x190 = 400.
   */
  public static final int tt_mediation_format_adapter_name = 0x7f100190;

  public static final int tt_mediation_format_error_msg = 0x7f100191;

  public static final int tt_mediation_format_no_ad_error_msg = 0x7f100192;

  public static final int tt_mediation_format_setting_error_msg = 0x7f100193;

  public static final int tt_mediation_format_show_success_msg = 0x7f100194;

  public static final int tt_mediation_format_success_msg = 0x7f100195;

  public static final int tt_mediation_label_cancel = 0x7f100196;

  public static final int tt_mediation_label_ok = 0x7f100197;

  public static final int tt_mediation_permission_denied = 0x7f100198;

  public static final int tt_mediation_request_permission_descript_external_storage = 0x7f100199;

  public static final int tt_mediation_request_permission_descript_location = 0x7f10019a;

  public static final int tt_mediation_request_permission_descript_read_phone_state = 0x7f10019b;

  /**
   * The ucrop_ group spans 0x19c to 0x1a3, eight consecutive entries. unlimited_batch_count then
   * follows, since 'c' (0x63) sorts below 'n' (0x6e).
   */
  public static final int ucrop_crop = 0x7f10019c;

  public static final int ucrop_error_input_data_is_absent = 0x7f10019d;

  public static final int ucrop_label_edit_photo = 0x7f10019e;

  public static final int ucrop_label_original = 0x7f10019f;

  public static final int ucrop_menu_crop = 0x7f1001a0;

  public static final int ucrop_mutate_exception_hint = 0x7f1001a1;

  public static final int ucrop_rotate = 0x7f1001a2;

  public static final int ucrop_scale = 0x7f1001a3;

  public static final int unlimited_batch_count = 0x7f1001a4;

  public static final int unsupported_file_type = 0x7f1001a5;

  public static final int update_immediately = 0x7f1001a6;

  public static final int update_later = 0x7f1001a7;

  public static final int usage_help = 0x7f1001a8;

  public static final int vcard = 0x7f1001a9;

  public static final int vcard_description = 0x7f1001aa;

  public static final int view = 0x7f1001ab;

  public static final int vip_forever_discount = 0x7f1001ac;

  /**
   * After "vip_", 'f' (0x66) precedes 'p' (0x70), so vip_forever_discount gets 0x1ac and this one
   * gets 0x1ad.
   */
  public static final int vip_privilege = 0x7f1001ad;

  public static final int want_to_say = 0x7f1001ae;

  public static final int watch_video = 0x7f1001af;

  public static final int web = 0x7f1001b0;

  public static final int weekly_vip = 0x7f1001b1;

  public static final int whether_capitalized = 0x7f1001b2;

  public static final int whether_hexadecimal = 0x7f1001b3;

  public static final int wifi = 0x7f1001b4;

  public static final int wifi_description = 0x7f1001b5;

  public static final int work_title = 0x7f1001b6;

  public static final int yearly_vip = 0x7f1001b7;

  /**
   * yes holds the highest value, 0x7f1001b8, so the last entry index in use for this type is 0x1b8
   * = 440.
   */
  public static final int yes = 0x7f1001b8;

  /**
   * Private and empty, so only code inside this class could call it.
   */
  private R$string() {}
}
