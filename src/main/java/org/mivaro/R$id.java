/*
 * Declares a table of named int constants that other code refers to by name to get a fixed number,
 * with no logic of its own. Each field is a public static final int set from a hex literal, so
 * each is a compile-time constant that the Java compiler copies into any class that reads it. The
 * class has no methods that use these values and keeps no state an instance could change. There
 * are 642 fields, all declared at the same level, with nothing grouping them.
 */
package org.mivaro;

/**
 * The class is final, so it cannot be subclassed. All of its values live in static fields, so
 * callers read them through the class name and never need an instance. Reading one of these
 * constants from another class does not run this class's static initialization, because the Java
 * language treats a static final primitive with a constant initializer as a constant variable and
 * inlines its value at the use site.
 */
public final class R$id
{
    /**
     * Each value here starts with 0x7f0f and differs only in its low 16 bits. As a worked number,
     * 0x7f0f0000 is 32527 × 65536 = 2131689472, and adding 0x016b (363) gives 2131689835 for this
     * field. The top byte 0x7f is below 0x80, so the sign bit is clear and every value is a
     * positive int. This means ordinary < and > comparisons between these ids behave the same as
     * unsigned ones.
     */
    public static final int about_me = 0x7f0f016b;
    public static final int about_me_text_edit = 0x7f0f011a;
    public static final int about_me_wrapper = 0x7f0f0119;
    /**
     * Fields appear in name order, not value order. For example, this one is 0x7f0f01d1, while the
     * one just above it is 0x7f0f011a. Finding the largest value in use, or checking whether a
     * number is already taken, means scanning every line rather than reading the last one.
     */
    public static final int account_name = 0x7f0f01d1;
    public static final int account_status_message = 0x7f0f0075;
    public static final int accounts_list = 0x7f0f0254;
    public static final int action_bar = 0x7f0f0035;
    public static final int action_bar_activity_content = 0x7f0f0024;
    public static final int action_bar_container = 0x7f0f0034;
    public static final int action_bar_overlay_layout = 0x7f0f0038;
    public static final int action_bar_root = 0x7f0f0033;
    public static final int action_bar_subtitle = 0x7f0f003c;
    public static final int action_bar_title = 0x7f0f003b;
    public static final int action_change_account = 0x7f0f0280;
    public static final int action_change_view = 0x7f0f027f;
    public static final int action_context_bar = 0x7f0f0036;
    public static final int action_delete = 0x7f0f027a;
    public static final int action_edit = 0x7f0f0279;
    public static final int action_filter = 0x7f0f027e;
    public static final int action_flag = 0x7f0f0278;
    public static final int action_menu_divider = 0x7f0f0025;
    public static final int action_menu_presenter = 0x7f0f0026;
    public static final int action_mode_close_button = 0x7f0f003d;
    public static final int action_notifications = 0x7f0f027d;
    public static final int action_save = 0x7f0f0275;
    public static final int action_search = 0x7f0f0276;
    /**
     * Among the values shown, 0x7f0f0281 has the largest low half, at 0x281 = 641. When a new
     * constant is added, its value is picked by hand in this table, and nothing here checks it
     * against the existing ones.
     */
    public static final int action_sign_out = 0x7f0f0281;
    public static final int activity_chooser_view_content = 0x7f0f003e;
    public static final int add_comment_button = 0x7f0f00f8;
    public static final int add_comment_button_footer = 0x7f0f01db;
    public static final int add_comment_button_wrapper = 0x7f0f00f7;
    public static final int add_comment_buttons = 0x7f0f00dd;
    public static final int add_comment_cancel_button = 0x7f0f00de;
    public static final int add_comment_controls_wrapper = 0x7f0f00db;
    public static final int add_comment_edit_text = 0x7f0f00dc;
    public static final int add_comment_spacer = 0x7f0f00f6;
    public static final int add_comment_submit_button = 0x7f0f00df;
    public static final int add_content_button = 0x7f0f0093;
    public static final int add_prayer_fragment = 0x7f0f00e9;
    public static final int add_prayer_view = 0x7f0f00ea;
    public static final int add_serve_view = 0x7f0f00eb;
    public static final int add_shared_item_view = 0x7f0f00ec;
    public static final int add_topic_view = 0x7f0f00ed;
    public static final int address_fragment = 0x7f0f0069;
    public static final int address_icon = 0x7f0f012f;
    public static final int address_text = 0x7f0f0130;
    public static final int address_text_edit = 0x7f0f0118;
    public static final int address_wrapper = 0x7f0f0117;
    public static final int adjust_height = 0x7f0f000e;
    public static final int adjust_width = 0x7f0f000d;
    public static final int always = 0x7f0f0014;
    public static final int apply_button = 0x7f0f00ba;
    public static final int avatar = 0x7f0f0127;
    public static final int avatar_wrapper = 0x7f0f0208;
    public static final int background = 0x7f0f0122;
    public static final int background_blurred = 0x7f0f0123;
    public static final int background_signin = 0x7f0f0076;
    public static final int base_detail_background = 0x7f0f00f4;
    public static final int base_detail_filler = 0x7f0f00f5;
    public static final int beginning = 0x7f0f000a;
    public static final int bottom = 0x7f0f001c;
    public static final int box_count = 0x7f0f001b;
    public static final int btn_action = 0x7f0f012a;
    public static final int build_info = 0x7f0f0162;
    public static final int button = 0x7f0f001a;
    public static final int button_approve = 0x7f0f01e4;
    public static final int button_has_expiration = 0x7f0f022b;
    public static final int button_no_expiration = 0x7f0f022a;
    public static final int button_not_now = 0x7f0f01e5;
    public static final int button_view_profile = 0x7f0f01e6;
    public static final int button_wrapper = 0x7f0f010f;
    public static final int buttons_wrapper = 0x7f0f01a4;
    public static final int camera_preview = 0x7f0f01a7;
    public static final int campus_container = 0x7f0f00d6;
    public static final int campus_header_text = 0x7f0f00d5;
    public static final int campus_icon = 0x7f0f0138;
    public static final int campus_text = 0x7f0f0139;
    public static final int campus_wrapper = 0x7f0f0137;
    public static final int cancel_button = 0x7f0f00b9;
    public static final int category_container = 0x7f0f00d8;
    public static final int category_header_text = 0x7f0f00d7;
    public static final int category_id_spinner = 0x7f0f00e6;
    public static final int category_list = 0x7f0f0190;
    public static final int category_textview = 0x7f0f00e5;
    /**
     * Changing the number on any line only changes classes that are recompiled against the new
     * value. Already-compiled classes keep the inlined old number, so an edit here needs a full
     * rebuild of everything that refers to the field.
     */
    public static final int center = 0x7f0f001f;
    public static final int check_box = 0x7f0f020d;
    public static final int checkbox = 0x7f0f0046;
    public static final int checkmark = 0x7f0f01fc;
    public static final int church_account_wrapper = 0x7f0f0268;
    public static final int church_distance = 0x7f0f01c5;
    public static final int church_image_view = 0x7f0f01d2;
    public static final int church_logo = 0x7f0f01a0;
    public static final int church_logo_bg = 0x7f0f0095;
    public static final int church_logo_splash = 0x7f0f006f;
    public static final int church_membership_view_holder = 0x7f0f0027;
    public static final int church_name = 0x7f0f01c4;
    public static final int churches_nearby_text = 0x7f0f0263;
    public static final int circle_or = 0x7f0f019a;
    public static final int city = 0x7f0f00f0;
    public static final int close_button = 0x7f0f0063;
    /**
     * Names in this table mix camelCase and snake_case, and they stand as written. Java resolves
     * each reference by its exact, case-sensitive name at compile time, so renaming a field breaks
     * every use of the old name until the callers are updated.
     */
    public static final int collapseActionView = 0x7f0f0016;
    public static final int com_facebook_body_frame = 0x7f0f00a8;
    public static final int com_facebook_button_xout = 0x7f0f00aa;
    public static final int com_facebook_login_activity_progress_bar = 0x7f0f0098;
    public static final int com_facebook_picker_activity_circle = 0x7f0f0097;
    public static final int com_facebook_picker_checkbox = 0x7f0f009a;
    public static final int com_facebook_picker_checkbox_stub = 0x7f0f009e;
    public static final int com_facebook_picker_divider = 0x7f0f00a2;
    public static final int com_facebook_picker_done_button = 0x7f0f00a1;
    public static final int com_facebook_picker_image = 0x7f0f009b;
    public static final int com_facebook_picker_list_section_header = 0x7f0f009f;
    public static final int com_facebook_picker_list_view = 0x7f0f0096;
    public static final int com_facebook_picker_profile_pic_stub = 0x7f0f009c;
    public static final int com_facebook_picker_row_activity_circle = 0x7f0f0099;
    public static final int com_facebook_picker_search_text = 0x7f0f00a7;
    public static final int com_facebook_picker_title = 0x7f0f009d;
    public static final int com_facebook_picker_title_bar = 0x7f0f00a4;
    public static final int com_facebook_picker_title_bar_stub = 0x7f0f00a3;
    public static final int com_facebook_picker_top_bar = 0x7f0f00a0;
    public static final int com_facebook_search_bar_view = 0x7f0f00a6;
    public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 0x7f0f00ac;
    public static final int com_facebook_tooltip_bubble_view_text_body = 0x7f0f00ab;
    public static final int com_facebook_tooltip_bubble_view_top_pointer = 0x7f0f00a9;
    public static final int com_facebook_usersettingsfragment_login_button = 0x7f0f00af;
    public static final int com_facebook_usersettingsfragment_logo_image = 0x7f0f00ad;
    public static final int com_facebook_usersettingsfragment_profile_name = 0x7f0f00ae;
    public static final int comment_character_count = 0x7f0f00bc;
    public static final int comment_layout = 0x7f0f010e;
    public static final int comment_list_view = 0x7f0f0082;
    public static final int comment_view_holder = 0x7f0f0028;
    public static final int comments_comment = 0x7f0f010b;
    public static final int comments_counter = 0x7f0f010c;
    public static final int comments_list = 0x7f0f00e0;
    public static final int comments_panel = 0x7f0f010a;
    public static final int condensed_icon = 0x7f0f00b1;
    public static final int condensed_selection = 0x7f0f00b0;
    public static final int condensed_text = 0x7f0f00b2;
    public static final int contact_divider = 0x7f0f012e;
    public static final int contact_info_header = 0x7f0f012d;
    public static final int contact_info_wrapper = 0x7f0f0177;
    public static final int container = 0x7f0f0065;
    public static final int content = 0x7f0f0080;
    public static final int content_avatar = 0x7f0f0102;
    public static final int content_button = 0x7f0f0107;
    public static final int content_button_wrapper = 0x7f0f0106;
    public static final int content_date = 0x7f0f00fc;
    public static final int content_name = 0x7f0f0104;
    public static final int content_photo = 0x7f0f00fe;
    public static final int content_separator_bar_1 = 0x7f0f00fb;
    public static final int content_separator_bar_2 = 0x7f0f00fd;
    public static final int content_subtitle = 0x7f0f00fa;
    public static final int content_tab = 0x7f0f007b;
    public static final int content_text = 0x7f0f0101;
    public static final int content_text_wrapper = 0x7f0f00ff;
    public static final int content_title = 0x7f0f00f9;
    public static final int content_wrapper = 0x7f0f0056;
    public static final int country = 0x7f0f00f3;
    public static final int cover_photo = 0x7f0f0110;
    public static final int date = 0x7f0f0207;
    public static final int date_wrapper = 0x7f0f0206;
    public static final int day = 0x7f0f025d;
    public static final int default_activity_button = 0x7f0f0041;
    public static final int default_image = 0x7f0f0221;
    public static final int definition_summary = 0x7f0f0259;
    public static final int description = 0x7f0f012b;
    public static final int description_edit_text = 0x7f0f00e2;
    public static final int dialog = 0x7f0f0017;
    public static final int disableHome = 0x7f0f0008;
    public static final int display_image = 0x7f0f020e;
    public static final int divider = 0x7f0f01b2;
    public static final int done_button = 0x7f0f0224;
    public static final int drawer_layout = 0x7f0f0064;
    public static final int dropdown = 0x7f0f0018;
    public static final int edit_comment = 0x7f0f00bb;
    public static final int edit_cover_photo = 0x7f0f0111;
    public static final int edit_query = 0x7f0f0049;
    public static final int edit_text = 0x7f0f0187;
    public static final int edit_text_divider = 0x7f0f0185;
    public static final int edit_text_wrapper = 0x7f0f0184;
    public static final int email_button = 0x7f0f0267;
    public static final int email_icon = 0x7f0f0178;
    public static final int email_text = 0x7f0f0179;
    public static final int email_text_edit = 0x7f0f0116;
    public static final int email_wrapper = 0x7f0f0115;
    public static final int empty_feed_arrow = 0x7f0f0092;
    public static final int empty_feed_hint = 0x7f0f0091;
    public static final int empty_feed_view = 0x7f0f0071;
    public static final int empty_notes_view = 0x7f0f0155;
    public static final int empty_notifications_view = 0x7f0f0167;
    public static final int end = 0x7f0f000c;
    public static final int error_text_view = 0x7f0f00e8;
    public static final int expand_activities_button = 0x7f0f003f;
    public static final int expanded_icon = 0x7f0f00b7;
    public static final int expanded_menu = 0x7f0f0045;
    public static final int expanded_selection = 0x7f0f00b6;
    public static final int expanded_text = 0x7f0f00b8;
    public static final int expiration_date = 0x7f0f022c;
    public static final int expiration_date_buttons = 0x7f0f0229;
    public static final int facebook_spacer = 0x7f0f019b;
    public static final int facebook_wrapper = 0x7f0f019e;
    public static final int family_avatar = 0x7f0f01c1;
    public static final int family_divider = 0x7f0f016f;
    public static final int family_header = 0x7f0f016d;
    public static final int family_list = 0x7f0f0170;
    public static final int family_name = 0x7f0f01c2;
    public static final int family_relationship = 0x7f0f01c3;
    public static final int family_view_all = 0x7f0f016e;
    public static final int family_wrapper = 0x7f0f016c;
    public static final int feedback = 0x7f0f0151;
    public static final int filter = 0x7f0f0277;
    public static final int first_find_church_text = 0x7f0f0261;
    public static final int first_name = 0x7f0f026b;
    public static final int first_name_edit = 0x7f0f00bd;
    public static final int flag_reason = 0x7f0f00d4;
    public static final int forgot_password = 0x7f0f019d;
    public static final int forgot_password_email_button = 0x7f0f0247;
    public static final int forgot_password_email_entry = 0x7f0f0246;
    public static final int forgot_password_progress = 0x7f0f0121;
    public static final int forgot_password_view = 0x7f0f0120;
    public static final int fragment_container = 0x7f0f0067;
    public static final int fragment_notifications = 0x7f0f0165;
    public static final int fragment_quick_notes_add = 0x7f0f017e;
    public static final int friend_requests_list = 0x7f0f01b3;
    public static final int friend_requests_wrapper = 0x7f0f01b0;
    public static final int friends_divider = 0x7f0f0174;
    public static final int friends_header = 0x7f0f0172;
    public static final int friends_list = 0x7f0f0176;
    public static final int friends_list_wrapper = 0x7f0f0175;
    public static final int friends_view_all = 0x7f0f0173;
    public static final int friends_wrapper = 0x7f0f0171;
    public static final int gallery = 0x7f0f01ad;
    public static final int gifts = 0x7f0f011e;
    public static final int gifts_divider = 0x7f0f017d;
    public static final int gifts_header = 0x7f0f017c;
    public static final int gifts_wrapper = 0x7f0f011d;
    public static final int group_directory_list_view = 0x7f0f0148;
    public static final int group_header_wrapper = 0x7f0f0126;
    public static final int group_info_wrapper = 0x7f0f012c;
    public static final int group_type_icon = 0x7f0f0135;
    public static final int group_type_text = 0x7f0f0136;
    public static final int group_type_wrapper = 0x7f0f0134;
    public static final int groups_directory = 0x7f0f0161;
    public static final int groups_tab = 0x7f0f006d;
    public static final int header = 0x7f0f01b1;
    public static final int header_content = 0x7f0f024d;
    public static final int header_text = 0x7f0f01aa;
    public static final int home = 0x7f0f0029;
    /**
     * Because these are constant variables, they are valid as case labels in a switch on an int. A
     * switch that lists two fields holding the same number fails to compile with a duplicate case
     * label, so the values chosen here decide which pairs of ids may appear together in one
     * switch.
     */
    public static final int homeAsUp = 0x7f0f0005;
    public static final int hybrid = 0x7f0f0011;
    public static final int icon = 0x7f0f0043;
    public static final int ifRoom = 0x7f0f0013;
    public static final int image = 0x7f0f0040;
    public static final int image_wrapper = 0x7f0f01a6;
    public static final int inbox_list_view = 0x7f0f018a;
    public static final int inbox_list_view_wrapper = 0x7f0f0189;
    public static final int info_wrapper = 0x7f0f01e2;
    public static final int inline = 0x7f0f001d;
    public static final int inline_images = 0x7f0f01d8;
    public static final int interests = 0x7f0f011c;
    public static final int interests_divider = 0x7f0f017b;
    public static final int interests_header = 0x7f0f017a;
    public static final int interests_wrapper = 0x7f0f011b;
    public static final int intro_get_started_container = 0x7f0f0089;
    public static final int intro_indicator = 0x7f0f0084;
    public static final int intro_pager = 0x7f0f0249;
    public static final int intro_skip = 0x7f0f0085;
    public static final int invalid_credentials = 0x7f0f0193;
    public static final int is_read_indicator = 0x7f0f0209;
    public static final int item_checkbox = 0x7f0f0244;
    public static final int item_text = 0x7f0f0245;
    public static final int just_visiting = 0x7f0f019c;
    public static final int just_visiting_change_view = 0x7f0f027b;
    public static final int just_visiting_incentive = 0x7f0f01b4;
    public static final int just_visiting_incentive_text = 0x7f0f0074;
    public static final int just_visiting_pull_to_refresh = 0x7f0f0070;
    public static final int just_visiting_sign_out = 0x7f0f027c;
    public static final int large = 0x7f0f0023;
    public static final int last_name = 0x7f0f026c;
    public static final int last_name_edit = 0x7f0f00be;
    public static final int leaders = 0x7f0f013d;
    public static final int leaders_divider = 0x7f0f013c;
    public static final int leaders_header = 0x7f0f013b;
    public static final int leaders_wrapper = 0x7f0f013a;
    public static final int left = 0x7f0f0020;
    public static final int lesson_avatar = 0x7f0f01e8;
    public static final int lesson_buttons_wrapper = 0x7f0f0108;
    public static final int lesson_date_container = 0x7f0f0203;
    public static final int lesson_day = 0x7f0f0205;
    public static final int lesson_icon = 0x7f0f00cf;
    public static final int lesson_listen = 0x7f0f01bb;
    public static final int lesson_live_now = 0x7f0f0103;
    public static final int lesson_month = 0x7f0f0204;
    public static final int lesson_selection = 0x7f0f00ce;
    public static final int lesson_series_avatar = 0x7f0f01ea;
    public static final int lesson_series_date = 0x7f0f01eb;
    public static final int lesson_series_info = 0x7f0f0100;
    public static final int lesson_series_list_view = 0x7f0f0154;
    public static final int lesson_series_title = 0x7f0f01bc;
    public static final int lesson_speaker = 0x7f0f01bd;
    public static final int lesson_text = 0x7f0f00d0;
    public static final int lesson_title = 0x7f0f01e9;
    public static final int lesson_watch = 0x7f0f01ba;
    public static final int list = 0x7f0f0090;
    /**
     * This value's low half is 0x0001, the second-smallest possible under the shared 0x7f0f
     * prefix. As a worked number, 0x7f0f0001 = 2131689473.
     */
    public static final int listMode = 0x7f0f0001;
    public static final int list_header = 0x7f0f008b;
    public static final int list_header_details = 0x7f0f008c;
    public static final int list_header_details_text = 0x7f0f008d;
    public static final int list_header_details_trigger = 0x7f0f01bf;
    public static final int list_header_empty = 0x7f0f01be;
    public static final int list_header_fade = 0x7f0f008f;
    public static final int list_header_member_count = 0x7f0f008e;
    public static final int list_item = 0x7f0f0042;
    public static final int list_view = 0x7f0f007a;
    public static final int list_view_wrapper = 0x7f0f0188;
    public static final int listing_icon = 0x7f0f00cc;
    public static final int listing_image_view = 0x7f0f0061;
    public static final int listing_selection = 0x7f0f00cb;
    public static final int listing_text = 0x7f0f00cd;
    public static final int listing_text_view = 0x7f0f0062;
    public static final int listing_view_holder = 0x7f0f002a;
    public static final int location = 0x7f0f0129;
    public static final int location_chooser_header_text = 0x7f0f01c6;
    public static final int location_chooser_list = 0x7f0f0191;
    public static final int location_id_spinner = 0x7f0f00e4;
    public static final int location_id_textview = 0x7f0f00e3;
    public static final int location_type = 0x7f0f0215;
    public static final int logo = 0x7f0f0196;
    public static final int logo_spacer = 0x7f0f0192;
    public static final int main_request_wrapper = 0x7f0f01e1;
    public static final int mask_view = 0x7f0f01a9;
    public static final int medium_icon = 0x7f0f00b4;
    public static final int medium_selection = 0x7f0f00b3;
    public static final int medium_text = 0x7f0f00b5;
    public static final int member_avatar = 0x7f0f01c7;
    public static final int member_name = 0x7f0f01c8;
    public static final int members_divider = 0x7f0f0141;
    public static final int members_header = 0x7f0f013f;
    public static final int members_list = 0x7f0f0143;
    public static final int members_list_wrapper = 0x7f0f0142;
    public static final int members_tab = 0x7f0f006c;
    public static final int members_view_all = 0x7f0f0140;
    public static final int members_wrapper = 0x7f0f013e;
    public static final int message = 0x7f0f01e3;
    public static final int middle = 0x7f0f000b;
    public static final int month = 0x7f0f025c;
    public static final int my_notes = 0x7f0f015e;
    public static final int my_notes_year = 0x7f0f0202;
    public static final int my_posts = 0x7f0f015f;
    public static final int my_posts_container = 0x7f0f0079;
    public static final int name = 0x7f0f0128;
    public static final int name_text = 0x7f0f0114;
    public static final int name_wrapper = 0x7f0f0113;
    public static final int navigation_drawer = 0x7f0f0066;
    public static final int navigation_drawer_links = 0x7f0f0150;
    public static final int navigation_drawer_links_separator = 0x7f0f014e;
    public static final int navigation_drawer_scroller = 0x7f0f0156;
    public static final int navigation_drawer_wrapper = 0x7f0f0157;
    public static final int nearby_churches_list = 0x7f0f0264;
    public static final int nearby_churches_list_empty = 0x7f0f0265;
    public static final int never = 0x7f0f0012;
    public static final int new_quick_note_arrow = 0x7f0f018c;
    public static final int new_quick_note_hint = 0x7f0f018b;
    public static final int none = 0x7f0f0009;
    /**
     * This value's low half is zero, so it equals the shared prefix 0x7f0f0000 = 2131689472. Since
     * every value shown starts with 0x7f0f, no field here can hold a smaller number.
     */
    public static final int normal = 0x7f0f0000;
    public static final int note = 0x7f0f0152;
    public static final int notes_container = 0x7f0f0083;
    public static final int notification_badge = 0x7f0f0274;
    public static final int notification_count_text = 0x7f0f01d0;
    public static final int notification_feed = 0x7f0f015c;
    public static final int notification_friends = 0x7f0f015d;
    public static final int notification_icon = 0x7f0f0273;
    public static final int notification_notes = 0x7f0f015b;
    public static final int notification_notes_wrapper = 0x7f0f0272;
    public static final int notifications_list = 0x7f0f0166;
    public static final int notifications_wrapper = 0x7f0f016a;
    public static final int on_or_by = 0x7f0f025b;
    public static final int outline = 0x7f0f0153;
    public static final int pager = 0x7f0f006e;
    public static final int password = 0x7f0f0195;
    public static final int people_directory = 0x7f0f0160;
    public static final int people_directory_list_view = 0x7f0f0168;
    public static final int people_tab = 0x7f0f007c;
    public static final int people_view_holder = 0x7f0f002b;
    public static final int person_avatar = 0x7f0f020a;
    public static final int person_count = 0x7f0f025a;
    public static final int phone_frame = 0x7f0f0248;
    public static final int phone_frame_container = 0x7f0f0088;
    public static final int photo = 0x7f0f01a8;
    public static final int photo_detail_image = 0x7f0f00da;
    public static final int photo_detail_wrapper = 0x7f0f00d9;
    public static final int photo_icon = 0x7f0f00c9;
    public static final int photo_image_view = 0x7f0f005f;
    public static final int photo_selection = 0x7f0f00c8;
    public static final int photo_text = 0x7f0f00ca;
    public static final int photo_text_view = 0x7f0f0060;
    public static final int photo_view_holder = 0x7f0f002c;
    public static final int picker_subtitle = 0x7f0f00a5;
    public static final int prayer_additional_options = 0x7f0f0228;
    public static final int prayer_anonymous_switch = 0x7f0f0230;
    public static final int prayer_anonymous_text_view = 0x7f0f022f;
    public static final int prayer_description = 0x7f0f0226;
    public static final int prayer_icon = 0x7f0f00c0;
    public static final int prayer_image_view = 0x7f0f0057;
    public static final int prayer_post_to = 0x7f0f0227;
    public static final int prayer_request_detail_wrapper = 0x7f0f0109;
    public static final int prayer_request_horizontal_scroll = 0x7f0f01cb;
    public static final int prayer_request_people_praying_label = 0x7f0f01ca;
    public static final int prayer_request_prayer_count = 0x7f0f01c9;
    public static final int prayer_request_praying_horizontal_layout = 0x7f0f01cc;
    public static final int prayer_selection = 0x7f0f00bf;
    public static final int prayer_text = 0x7f0f00c1;
    public static final int prayer_text_view = 0x7f0f0058;
    public static final int prayer_urgent_switch = 0x7f0f022e;
    public static final int prayer_urgent_text_view = 0x7f0f022d;
    public static final int prayer_view_holder = 0x7f0f002d;
    public static final int profile_avatar = 0x7f0f0149;
    public static final int profile_header_wrapper = 0x7f0f0169;
    public static final int profile_name = 0x7f0f015a;
    public static final int profile_name_and_notifications = 0x7f0f0159;
    public static final int profile_photo = 0x7f0f0112;
    public static final int profile_wrapper = 0x7f0f0158;
    public static final int progress = 0x7f0f0068;
    public static final int progress_circular = 0x7f0f002e;
    public static final int progress_horizontal = 0x7f0f002f;
    public static final int progress_horizontal_wrapper = 0x7f0f01ce;
    public static final int progress_refresh = 0x7f0f01cf;
    public static final int progress_wrapper = 0x7f0f01cd;
    public static final int promo_sub_text = 0x7f0f014b;
    public static final int promo_text = 0x7f0f014a;
    public static final int pull_to_refresh_wrapper = 0x7f0f008a;
    public static final int pulser_pagefive = 0x7f0f024c;
    public static final int pulser_pagefour = 0x7f0f024b;
    public static final int pulser_pagethree = 0x7f0f024a;
    public static final int radio = 0x7f0f0048;
    public static final int recipient_divider_bottom = 0x7f0f0183;
    public static final int recipient_divider_top = 0x7f0f017f;
    public static final int recipient_list = 0x7f0f0182;
    public static final int recipient_to = 0x7f0f0181;
    public static final int recipient_wrapper = 0x7f0f0180;
    public static final int refresh_indicator = 0x7f0f0073;
    public static final int relative_layout = 0x7f0f0055;
    public static final int remove_tag = 0x7f0f0270;
    public static final int reply_list_view = 0x7f0f018e;
    public static final int reply_list_view_wrapper = 0x7f0f018d;
    public static final int request_comments_divider = 0x7f0f01df;
    public static final int request_comments_plus = 0x7f0f01dd;
    public static final int request_comments_text = 0x7f0f01de;
    public static final int request_comments_wrapper = 0x7f0f01dc;
    public static final int request_denied = 0x7f0f01e7;
    public static final int right = 0x7f0f0021;
    public static final int row_comment_avatar = 0x7f0f01d4;
    public static final int row_comment_avatar_checked = 0x7f0f01d5;
    public static final int row_comment_divider = 0x7f0f01da;
    public static final int row_comment_divider_wrapper = 0x7f0f01d9;
    /**
     * A constant's value is fixed when the class is compiled and cannot be reassigned at run time.
     * Any code that needs a different number for the same name has to change this line and be
     * rebuilt.
     */
    public static final int row_comment_full_name = 0x7f0f01d6;
    public static final int row_comment_text = 0x7f0f01d7;
    public static final int row_comment_wrapper = 0x7f0f01d3;
    public static final int row_friend_request = 0x7f0f01e0;
    public static final int row_main_feed_action_count = 0x7f0f01f0;
    public static final int row_main_feed_action_image = 0x7f0f01ef;
    public static final int row_main_feed_author_avatar = 0x7f0f01ed;
    public static final int row_main_feed_author_name = 0x7f0f01ee;
    public static final int row_main_feed_author_wrapper = 0x7f0f01ec;
    public static final int row_main_feed_background_image = 0x7f0f01f1;
    public static final int row_main_feed_content_image = 0x7f0f01f7;
    public static final int row_main_feed_content_text = 0x7f0f01fa;
    public static final int row_main_feed_content_text_and_checkmark = 0x7f0f01fb;
    public static final int row_main_feed_content_text_wrapper = 0x7f0f01f8;
    public static final int row_main_feed_content_wrapper = 0x7f0f01f6;
    public static final int row_main_feed_detail_button = 0x7f0f01f5;
    public static final int row_main_feed_detail_button_wrapper = 0x7f0f01f4;
    public static final int row_main_feed_timestamp = 0x7f0f01f9;
    public static final int row_main_feed_title = 0x7f0f01f3;
    public static final int row_main_feed_wrapper = 0x7f0f01f2;
    public static final int row_serve_task_check_box = 0x7f0f0212;
    public static final int row_serve_task_count = 0x7f0f0214;
    public static final int row_serve_task_name = 0x7f0f0213;
    public static final int satellite = 0x7f0f000f;
    public static final int scroller = 0x7f0f0124;
    public static final int search = 0x7f0f0262;
    public static final int search_author = 0x7f0f0210;
    public static final int search_badge = 0x7f0f004b;
    public static final int search_bar = 0x7f0f004a;
    public static final int search_button = 0x7f0f004c;
    public static final int search_close_btn = 0x7f0f0051;
    public static final int search_edit_frame = 0x7f0f004d;
    public static final int search_footer = 0x7f0f0211;
    public static final int search_go_btn = 0x7f0f0053;
    public static final int search_mag_icon = 0x7f0f004e;
    public static final int search_plate = 0x7f0f004f;
    public static final int search_query = 0x7f0f018f;
    public static final int search_src_text = 0x7f0f0050;
    public static final int search_title = 0x7f0f020f;
    public static final int search_view_holder = 0x7f0f0030;
    public static final int search_voice_btn = 0x7f0f0054;
    public static final int secret_word = 0x7f0f026e;
    public static final int segmented_view = 0x7f0f0225;
    public static final int send_button = 0x7f0f0186;
    public static final int sender_name = 0x7f0f020b;
    public static final int sent_date = 0x7f0f020c;
    public static final int separator_bar = 0x7f0f010d;
    public static final int series_tab = 0x7f0f0078;
    public static final int sermon_series = 0x7f0f014f;
    public static final int sermons_tab = 0x7f0f0077;
    public static final int serve_add_photo = 0x7f0f0234;
    public static final int serve_add_task = 0x7f0f0255;
    public static final int serve_additional_options = 0x7f0f0237;
    public static final int serve_choose_location = 0x7f0f0257;
    public static final int serve_define_need_details = 0x7f0f0235;
    public static final int serve_description = 0x7f0f0231;
    public static final int serve_detail_description = 0x7f0f0200;
    public static final int serve_detail_horizontal_divider_1 = 0x7f0f01fe;
    public static final int serve_detail_people_committed_count = 0x7f0f021e;
    public static final int serve_detail_people_committed_text = 0x7f0f021f;
    public static final int serve_detail_people_committed_wrapper = 0x7f0f021d;
    public static final int serve_detail_people_needed_count = 0x7f0f021a;
    public static final int serve_detail_people_needed_text = 0x7f0f021b;
    public static final int serve_detail_people_needed_wrapper = 0x7f0f0219;
    public static final int serve_detail_people_wrapper = 0x7f0f0218;
    public static final int serve_detail_task_title = 0x7f0f0217;
    public static final int serve_detail_task_wrapper = 0x7f0f0216;
    public static final int serve_detail_vertical_divider = 0x7f0f021c;
    public static final int serve_detail_vertical_divider_2 = 0x7f0f01ff;
    public static final int serve_detail_wrapper = 0x7f0f0105;
    public static final int serve_details = 0x7f0f01fd;
    public static final int serve_icon = 0x7f0f00c3;
    public static final int serve_image_view = 0x7f0f0059;
    public static final int serve_location = 0x7f0f0258;
    public static final int serve_post_to = 0x7f0f0233;
    public static final int serve_select_category = 0x7f0f0236;
    public static final int serve_selection = 0x7f0f00c2;
    public static final int serve_task_list = 0x7f0f0256;
    public static final int serve_text = 0x7f0f00c4;
    public static final int serve_text_view = 0x7f0f005a;
    public static final int serve_title = 0x7f0f0232;
    public static final int serve_view_holder = 0x7f0f0031;
    public static final int shared_item_add_photo = 0x7f0f023b;
    public static final int shared_item_additional_options = 0x7f0f023d;
    public static final int shared_item_choose_location = 0x7f0f025f;
    public static final int shared_item_description = 0x7f0f0238;
    public static final int shared_item_icon = 0x7f0f00d2;
    public static final int shared_item_image_view = 0x7f0f005d;
    public static final int shared_item_location = 0x7f0f0260;
    public static final int shared_item_post_to = 0x7f0f023a;
    public static final int shared_item_select_category = 0x7f0f023c;
    public static final int shared_item_selection = 0x7f0f00d1;
    public static final int shared_item_submit_button = 0x7f0f023e;
    public static final int shared_item_text = 0x7f0f00d3;
    public static final int shared_item_text_view = 0x7f0f005e;
    public static final int shared_item_title = 0x7f0f0239;
    public static final int shortcut = 0x7f0f0047;
    public static final int showCustom = 0x7f0f0007;
    public static final int showHome = 0x7f0f0004;
    public static final int showTitle = 0x7f0f0006;
    public static final int sign_in = 0x7f0f0197;
    public static final int sign_in_background = 0x7f0f007e;
    public static final int sign_in_button = 0x7f0f014c;
    public static final int sign_in_church_account = 0x7f0f0269;
    public static final int sign_in_facebook = 0x7f0f019f;
    public static final int sign_in_fragment_container = 0x7f0f007d;
    public static final int sign_in_logo_splash = 0x7f0f0094;
    public static final int sign_in_progress = 0x7f0f007f;
    public static final int sign_up = 0x7f0f0199;
    public static final int sign_up_button = 0x7f0f014d;
    public static final int sign_up_church_search_view = 0x7f0f011f;
    public static final int sign_up_email_address = 0x7f0f026a;
    public static final int sign_up_email_entry = 0x7f0f0266;
    public static final int sign_up_email_view = 0x7f0f01a1;
    public static final int sign_up_name_view = 0x7f0f01a2;
    public static final int sign_up_secret_word_view = 0x7f0f01a3;
    public static final int sign_up_spacer = 0x7f0f0198;
    public static final int skip = 0x7f0f01ac;
    public static final int small = 0x7f0f0022;
    public static final int split_action_bar = 0x7f0f0037;
    public static final int standard = 0x7f0f0019;
    public static final int state = 0x7f0f00f1;
    public static final int stream_list = 0x7f0f0072;
    public static final int street_address = 0x7f0f00ee;
    public static final int street_address_2 = 0x7f0f00ef;
    public static final int submit_area = 0x7f0f0052;
    public static final int submit_button = 0x7f0f00e7;
    public static final int submit_name = 0x7f0f026d;
    public static final int submit_secret_word = 0x7f0f026f;
    public static final int tabMode = 0x7f0f0002;
    public static final int tab_strip = 0x7f0f006b;
    public static final int tag_name = 0x7f0f0271;
    public static final int tags = 0x7f0f0147;
    public static final int tags_divider = 0x7f0f0146;
    public static final int tags_header = 0x7f0f0145;
    public static final int tags_wrapper = 0x7f0f0144;
    public static final int take_notes_button = 0x7f0f0251;
    public static final int take_photo_button = 0x7f0f01af;
    public static final int take_photo_relative_layout = 0x7f0f01a5;
    public static final int terrain = 0x7f0f0010;
    public static final int text = 0x7f0f01c0;
    public static final int text_build = 0x7f0f0163;
    public static final int text_version = 0x7f0f0164;
    public static final int texture_video_view = 0x7f0f0220;
    public static final int texture_video_view_wrapper = 0x7f0f0081;
    public static final int time_icon = 0x7f0f0132;
    public static final int time_text = 0x7f0f0133;
    public static final int time_wrapper = 0x7f0f0131;
    public static final int title = 0x7f0f0044;
    public static final int title_edit_text = 0x7f0f00e1;
    public static final int top = 0x7f0f001e;
    public static final int top_action_bar = 0x7f0f0039;
    public static final int topic_add_photo = 0x7f0f0242;
    public static final int topic_body = 0x7f0f023f;
    public static final int topic_icon = 0x7f0f00c6;
    public static final int topic_image_view = 0x7f0f005b;
    public static final int topic_post_to = 0x7f0f0241;
    public static final int topic_select_category = 0x7f0f0243;
    public static final int topic_selection = 0x7f0f00c5;
    public static final int topic_subject = 0x7f0f0240;
    public static final int topic_text = 0x7f0f00c7;
    public static final int topic_text_view = 0x7f0f005c;
    public static final int topic_view_holder = 0x7f0f0032;
    public static final int transparent_header = 0x7f0f0125;
    public static final int try_again = 0x7f0f01ab;
    public static final int up = 0x7f0f003a;
    public static final int updated_on = 0x7f0f0250;
    public static final int useLogo = 0x7f0f0003;
    public static final int use_photo_button = 0x7f0f01ae;
    public static final int username = 0x7f0f0194;
    public static final int video_progress = 0x7f0f0223;
    public static final int view_full_note_layout = 0x7f0f0252;
    public static final int view_full_note_wrapper = 0x7f0f0253;
    public static final int view_full_outline_layout = 0x7f0f024e;
    public static final int view_full_outline_wrapper = 0x7f0f024f;
    public static final int walkthrough_close = 0x7f0f01b5;
    public static final int walkthrough_pager = 0x7f0f01b7;
    public static final int walkthrough_pager_indicator = 0x7f0f01b6;
    public static final int walkthrough_sign_in_button = 0x7f0f01b8;
    public static final int walkthrough_sign_up_button = 0x7f0f01b9;
    public static final int walkthrough_text = 0x7f0f0086;
    public static final int walkthrough_title = 0x7f0f0087;
    public static final int web_view = 0x7f0f006a;
    public static final int withText = 0x7f0f0015;
    public static final int year = 0x7f0f025e;
    public static final int year_wrapper = 0x7f0f0201;
    public static final int youtube_video_wrapper = 0x7f0f0222;
    /**
     * This is the last field. Its value, 0x7f0f00f2, is unrelated to its position, which again
     * shows that the table is ordered by name. A new field can go anywhere in the list without
     * changing any other field's value, since each field's number is written out explicitly rather
     * than counted from its place.
     */
    public static final int zip = 0x7f0f00f2;

    /**
     * The empty public constructor lets code create an instance, but that instance carries
     * nothing, since every field is static. Reading a constant through an instance gives the same
     * inlined number as reading it through the class.
     */
    public R$id()
    {
    }
}
