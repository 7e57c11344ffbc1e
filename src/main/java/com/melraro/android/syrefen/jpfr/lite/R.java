package com.melraro.android.syrefen.jpfr.lite;

public final class R {
    public static final class array {
        public static final int menu_share_list = 0x7f070000;
        public static final int planets_array = 0x7f070001;
    }
    public static final class string {
        public static final int APPLICATION_ID = 0x7f060136;
        public static final int CONTENTS_ID = 0x7f060137;
        public static final int FACEBOOK_AD_APP_ID = 0x7f060138;
        public static final int FACEBOOK_AD_FLG = 0x7f060139;
        public static final int FREE_VERSION = 0x7f06013a;
        public static final int GCM_API_KEY = 0x7f06013b;
        public static final int GOOGLE_ANALYTICS_TRACKING_ID = 0x7f06013c;
        public static final int GROWTH_PUSH_APPLICATION_ID = 0x7f06013d;
        public static final int GROWTH_PUSH_SECRET_KEY = 0x7f06013e;
        public static final int PARTY_TRACK_APP_ID = 0x7f06013f;
        public static final int PARTY_TRACK_APP_KEY = 0x7f060140;
        public static final int PARTY_TRACK_FLG = 0x7f060141;
        public static final int S3_ACCESS_KEY_ID = 0x7f060142;
        public static final int S3_BUCKET_NAME = 0x7f060143;
        public static final int S3_OBJECT_KEY = 0x7f060144;
        public static final int S3_SECRET_KEY = 0x7f060145;
        public static final int UPGARADE_URI = 0x7f060146;
        public static final int SYREFEN_TOP_SHOW_INFO = 0x7f060147;
        public static final int accept = 0x7f060148;
        public static final int action_settings = 0x7f06001d;
        public static final int action_websearch = 0x7f06001e;
        public static final int alert_dialog_button1_bookshelf_delete         = 0x7f06001f;
        public static final int alert_dialog_button1_content_favorites_delete = 0x7f060020;
        public static final int alert_dialog_button1_content_transition       = 0x7f060021;
        public static final int alert_dialog_button1_content_upgrade          = 0x7f060022;
        public static final int alert_dialog_button1_notes_delete             = 0x7f060023;
        public static final int alert_dialog_button2_bookshelf_delete         = 0x7f060024;
        public static final int alert_dialog_button2_content_favorites_delete = 0x7f060025;
        public static final int alert_dialog_button2_content_transition       = 0x7f060026;
        public static final int alert_dialog_button2_content_upgrade          = 0x7f060027;
        public static final int alert_dialog_button2_notes_delete             = 0x7f060028;
        public static final int alert_dialog_message_bookshelf_delete         = 0x7f060029;
        public static final int alert_dialog_message_content_favorites_delete = 0x7f06002a;
        public static final int alert_dialog_message_content_transition        = 0x7f06002b;
        public static final int alert_dialog_message_content_upgrade           = 0x7f06002c;
        public static final int alert_dialog_message_notes_delete              = 0x7f06002d;
        public static final int alert_dialog_message_promotingsales            = 0x7f06002e;
        public static final int alert_dialog_title_bookshelf_delete         = 0x7f06002f;
        public static final int alert_dialog_title_content_favorites_delete = 0x7f060030;
        public static final int alert_dialog_title_content_transition       = 0x7f060031;
        public static final int alert_dialog_title_content_upgrade          = 0x7f060032;
        public static final int alert_dialog_title_notes_delete             = 0x7f060033;
        public static final int app_error_msg   = 0x7f060034;
        public static final int app_finish_confirmation   = 0x7f060035;
        public static final int app_name = 0x7f060036;
        public static final int app_not_available  = 0x7f060037;
        public static final int billing_buyerror   = 0x7f060038;
        public static final int billing_notbilling = 0x7f060039;
        public static final int billing_notbuy   = 0x7f06003a;
        public static final int billing_unsupported   = 0x7f06003b;
        public static final int bookshelf_add_favourites = 0x7f06003c;
        public static final int bookshelf_function_menu_cancel = 0x7f06003d;
        public static final int bookshelf_grade_free = 0x7f06003e;
        public static final int bookshelf_release_favourites = 0x7f06003f;
        public static final int bookshelf_tab_menu_all = 0x7f060040;
        public static final int bookshelf_tab_menu_favorites = 0x7f060041;
        public static final int bookshelf_tab_menu_history = 0x7f060042;
        public static final int buy_content_after_ng   = 0x7f060043;
        public static final int buy_content_after_ok   = 0x7f060044;
        public static final int buy_content_before_msg1   = 0x7f060045;
        public static final int buy_content_before_msg2   = 0x7f060046;
        public static final int buy_content_before_ng   = 0x7f060047;
        public static final int buy_history_list_action0 = 0x7f060048;
        public static final int buy_history_list_action1 = 0x7f060049;
        public static final int buy_history_list_grade_free = 0x7f06004a;
        public static final int buy_history_list_grade_premium = 0x7f06004b;
        public static final int buy_history_list_grade_standard = 0x7f06004c;
        public static final int buy_history_list_search = 0x7f06004d;
        public static final int buy_processing   = 0x7f06004e;
        public static final int camera_exist_err_msg   = 0x7f06004f;
        public static final int camera_flash_light_msg   = 0x7f060050;
        public static final int camera_gps_err   = 0x7f060051;
        public static final int camera_picture_preview_photo_map   = 0x7f060052;
        public static final int camera_picture_preview_title   = 0x7f060053;
        public static final int camera_roll_open_msg   = 0x7f060054;
        public static final int camera_roll_open_title   = 0x7f060055;
        public static final int camera_roll_title   = 0x7f060056;
        public static final int cameraroll_err_dialog_close   = 0x7f060057;
        public static final int cameraroll_err_dialog_msg   = 0x7f060058;
        public static final int category_name_airport = 0x7f060059;
        public static final int category_name_amusementpark = 0x7f06005a;
        public static final int category_name_aquarium = 0x7f06005b;
        public static final int category_name_atm = 0x7f06005c;
        public static final int category_name_bank = 0x7f06005d;
        public static final int category_name_bar = 0x7f06005e;
        public static final int category_name_busstation = 0x7f06005f;
        public static final int category_name_cafe = 0x7f060060;
        public static final int category_name_carrental = 0x7f060061;
        public static final int category_name_conveniencestore = 0x7f060062;
        public static final int category_name_hospital = 0x7f060063;
        public static final int category_name_lodging = 0x7f060064;
        public static final int category_name_museum = 0x7f060065;
        public static final int category_name_nightclub = 0x7f060066;
        public static final int category_name_park = 0x7f060067;
        public static final int category_name_pharmacy = 0x7f060068;
        public static final int category_name_police = 0x7f060069;
        public static final int category_name_postoffice = 0x7f06006a;
        public static final int category_name_restaurant = 0x7f06006b;
        public static final int category_name_shoppingmall = 0x7f06006c;
        public static final int category_name_subwaystation = 0x7f06006d;
        public static final int category_name_supermarket = 0x7f06006e;
        public static final int category_name_taxistand = 0x7f06006f;
        public static final int category_name_trainstation = 0x7f060070;
        public static final int category_name_zoo = 0x7f060071;
        public static final int common_android_wear_notification_needs_update_text = 0x7f060000;
        public static final int common_android_wear_update_text = 0x7f060001;
        public static final int common_android_wear_update_title = 0x7f060002;
        public static final int common_google_play_services_enable_button = 0x7f060003;
        public static final int common_google_play_services_enable_text = 0x7f060004;
        public static final int common_google_play_services_enable_title = 0x7f060005;
        public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f060006;
        public static final int common_google_play_services_install_button = 0x7f060007;
        public static final int common_google_play_services_install_text_phone = 0x7f060008;
        public static final int common_google_play_services_install_text_tablet = 0x7f060009;
        public static final int common_google_play_services_install_title = 0x7f06000a;
        public static final int common_google_play_services_invalid_account_text = 0x7f06000b;
        public static final int common_google_play_services_invalid_account_title = 0x7f06000c;
        public static final int common_google_play_services_needs_enabling_title = 0x7f06000d;
        public static final int common_google_play_services_network_error_text = 0x7f06000e;
        public static final int common_google_play_services_network_error_title = 0x7f06000f;
        public static final int common_google_play_services_notification_needs_installation_title = 0x7f060010;
        public static final int common_google_play_services_notification_needs_update_title = 0x7f060011;
        public static final int common_google_play_services_notification_ticker = 0x7f060012;
        public static final int common_google_play_services_unknown_issue = 0x7f060013;
        public static final int common_google_play_services_unsupported_text = 0x7f060014;
        public static final int common_google_play_services_unsupported_title = 0x7f060015;
        public static final int common_google_play_services_update_button = 0x7f060016;
        public static final int common_google_play_services_update_text = 0x7f060017;
        public static final int common_google_play_services_update_title = 0x7f060018;
        public static final int common_open_on_phone = 0x7f060019;
        public static final int common_signin_button_text = 0x7f06001a;
        public static final int common_signin_button_text_long = 0x7f06001b;
        public static final int connecting_message   = 0x7f060072;
        public static final int consent_msg1   = 0x7f060073;
        public static final int consent_msg2   = 0x7f060074;
        public static final int consent_msg3   = 0x7f060075;
        public static final int consent_msg4   = 0x7f060076;
        public static final int consent_msg5   = 0x7f060077;
        public static final int content_clipboard_completion   = 0x7f060078;
        public static final int content_clipboard_string_not_found = 0x7f060149;
        public static final int content_favorites_insert   = 0x7f060079;
        public static final int content_favorites_limit_error   = 0x7f06007a;
        public static final int content_favorites_string_not_found = 0x7f06014a;
        public static final int content_favorites_unique_error   = 0x7f06007b;
        public static final int content_footer_menu01   = 0x7f06007c;
        public static final int content_footer_menu02   = 0x7f06007d;
        public static final int content_footer_menu03   = 0x7f06007e;
        public static final int content_footer_menu04   = 0x7f06007f;
        public static final int content_map_dialog_title   = 0x7f060080;
        public static final int content_map_string_not_found = 0x7f06014b;
        public static final int content_share_dialog_title   = 0x7f060081;
        public static final int content_share_string_not_found = 0x7f060082;
        public static final int content_view_msg = 0x7f060083;
        public static final int create_calendar_message = 0x7f06014c;
        public static final int create_calendar_title = 0x7f06014d;
        public static final int custom_toast_syrefen_title = 0x7f060084;
        public static final int decline = 0x7f06014e;
        public static final int delete_all_msg   = 0x7f060085;
        public static final int delete_all_title   = 0x7f060086;
        public static final int delete_content_msg   = 0x7f060087;
        public static final int delete_content_title   = 0x7f060088;
        public static final int dialog_buy   = 0x7f060089;
        public static final int dialog_cancel   = 0x7f06008a;
        public static final int dialog_gps_err_msg   = 0x7f06008b;
        public static final int dialog_gps_err_ok   = 0x7f06008c;
        public static final int dialog_gps_msg   = 0x7f06008d;
        public static final int dialog_gps_ok   = 0x7f06008e;
        public static final int dialog_gps_read_err_msg   = 0x7f06008f;
        public static final int dialog_gps_read_err_ok   = 0x7f060090;
        public static final int dialog_map_button_no   = 0x7f060091;
        public static final int dialog_map_button_yes   = 0x7f060092;
        public static final int dialog_no   = 0x7f060093;
        public static final int dialog_ok   = 0x7f060094;
        public static final int dialog_yes   = 0x7f060095;
        public static final int download_after_exe = 0x7f060096;
        public static final int download_after_msg = 0x7f060097;
        public static final int download_before_msg = 0x7f060098;
        public static final int download_content_capacity = 0x7f060099;
        public static final int download_content_error_msg = 0x7f06009a;
        public static final int download_content_error_title = 0x7f06009b;
        public static final int download_content_msg = 0x7f06009c;
        public static final int download_content_title = 0x7f06009d;
        public static final int download_progress_msg = 0x7f06009e;
        public static final int download_up_before_msg = 0x7f06009f;
        public static final int drawer_close = 0x7f0600a0;
        public static final int drawer_open = 0x7f0600a1;
        public static final int facebook_hashtag   = 0x7f0600a2;
        public static final int first_menu1_main_content = 0x7f0600a3;
        public static final int first_menu1_sub_title = 0x7f0600a4;
        public static final int first_menu1_title = 0x7f0600a5;
        public static final int first_menu2_main_content = 0x7f0600a6;
        public static final int first_menu2_sub_content = 0x7f0600a7;
        public static final int first_menu2_title = 0x7f0600a8;
        public static final int first_menu3_main_content = 0x7f0600a9;
        public static final int first_menu3_title = 0x7f0600aa;
        public static final int footer_menu_store_list = 0x7f0600ab;
        public static final int footer_menu_store_new = 0x7f0600ac;
        public static final int footer_menu_store_ranking = 0x7f0600ad;
        public static final int footer_menu_store_recommend = 0x7f0600ae;
        public static final int ga_event_category_tap = 0x7f06012f;
        public static final int ga_event_open = 0x7f060130;
        public static final int ga_event_page_link = 0x7f06014f;
        public static final int ga_event_sound_out = 0x7f060150;
        public static final int ga_screen_bookself = 0x7f060131;
        public static final int ga_screen_bookself_all = 0x7f060132;
        public static final int ga_screen_bookself_favorites = 0x7f060133;
        public static final int ga_screen_bookself_history = 0x7f060134;
        public static final int ga_screen_camera = 0x7f060151;
        public static final int ga_screen_delimiter = 0x7f060135;
        public static final int ga_screen_map = 0x7f060152;
        public static final int ga_screen_note = 0x7f060153;
        public static final int gcm_error_registration = 0x7f0600af;
        public static final int gcm_google_play_no_support = 0x7f0600b0;
        public static final int gcm_google_play_not_found = 0x7f0600b1;
        public static final int google_play_services_api_key = 0x7f060154;
        public static final int google_play_services_api_key_placesearch = 0x7f060155;
        public static final int gps_map_image_title_camera                = 0x7f0600b2;
        public static final int gps_map_image_title_memo                = 0x7f0600b3;
        public static final int gps_off = 0x7f0600b4;
        public static final int help_hint_back = 0x7f0600b5;
        public static final int help_hint_book = 0x7f0600b6;
        public static final int help_hint_close = 0x7f0600b7;
        public static final int help_hint_info = 0x7f060156;
        public static final int help_hint_menu = 0x7f0600b8;
        public static final int help_hint_next = 0x7f0600b9;
        public static final int help_hint_page_no = 0x7f0600ba;
        public static final int help_hint_upgrade = 0x7f0600bb;
        public static final int help_menu_msg_bookshelf = 0x7f0600bc;
        public static final int help_menu_msg_camera = 0x7f0600bd;
        public static final int help_menu_msg_help = 0x7f0600be;
        public static final int help_menu_msg_map = 0x7f0600bf;
        public static final int help_menu_msg_memo = 0x7f0600c0;
        public static final int help_menu_msg_mypage = 0x7f0600c1;
        public static final int help_menu_msg_store = 0x7f0600c2;
        public static final int help_tap_msg = 0x7f0600c3;
        public static final int index_search = 0x7f0600c4;
        public static final int index_search_noindex = 0x7f0600c5;
        public static final int index_search_result = 0x7f0600c6;
        public static final int index_search_speaking_message = 0x7f0600c7;
        public static final int index_searching_now = 0x7f0600c8;
        public static final int last_content_msg = 0x7f0600c9;
        public static final int link_msg = 0x7f0600ca;
        public static final int main_dlg_message = 0x7f0600cb;
        public static final int main_dlg_title = 0x7f0600cc;
        public static final int mainmenulist_no_nickname = 0x7f0600cd;
        public static final int mainmenulist_title = 0x7f0600ce;
        public static final int map_category_stop = 0x7f0600cf;
        public static final int map_gps_off = 0x7f0600d0;
        public static final int map_keyword_miss = 0x7f0600d1;
        public static final int map_route_miss = 0x7f0600d2;
        public static final int map_route_stop = 0x7f0600d3;
        public static final int map_type_hybrid = 0x7f0600d4;
        public static final int map_type_satellite = 0x7f0600d5;
        public static final int map_type_standard = 0x7f0600d6;
        public static final int menu_back = 0x7f0600d7;
        public static final int menu_bookshelf = 0x7f0600d8;
        public static final int menu_bookshelf_edit = 0x7f0600d9;
        public static final int menu_camera_light = 0x7f0600da;
        public static final int menu_camera_roll_cancel = 0x7f0600db;
        public static final int menu_camera_tur = 0x7f0600dc;
        public static final int menu_camera_twitter = 0x7f0600dd;
        public static final int menu_cancel = 0x7f0600de;
        public static final int menu_facebook = 0x7f0600df;
        public static final int menu_favorites_list_edit = 0x7f0600e0;
        public static final int menu_favorites_list_return = 0x7f0600e1;
        public static final int menu_help = 0x7f0600e2;
        public static final int menu_index_list_return = 0x7f0600e3;
        public static final int menu_list = 0x7f0600e4;
        public static final int menu_map_type = 0x7f0600e5;
        public static final int menu_notes_delete = 0x7f0600e6;
        public static final int menu_notes_edit = 0x7f0600e7;
        public static final int menu_notes_return = 0x7f0600e8;
        public static final int menu_page_list_return = 0x7f0600e9;
        public static final int menu_range = 0x7f0600ea;
        public static final int menu_search = 0x7f0600eb;
        public static final int menu_store = 0x7f0600ec;
        public static final int menu_twitter = 0x7f0600ed;
        public static final int navi_menu_top = 0x7f0600ee;
        public static final int net_msg = 0x7f0600ef;
        public static final int net_title = 0x7f0600f0;
        public static final int note_initial_display_msg = 0x7f0600f1;
        public static final int notes_create_map      = 0x7f0600f2;
        public static final int notes_menu_delete = 0x7f0600f3;
        public static final int notes_menu_open   = 0x7f0600f4;
        public static final int notes_menu_twitter = 0x7f0600f5;
        public static final int notification_fotter_menu_close = 0x7f0600f6;
        public static final int offline_msg = 0x7f0600f7;
        public static final int offline_msg_on_offline_mode = 0x7f0600f8;
        public static final int pref_app_info_title   = 0x7f0600f9;
        public static final int pref_page_curl   = 0x7f0600fa;
        public static final int pref_page_scroll = 0x7f0600fb;
        public static final int pref_pageturn_title   = 0x7f0600fc;
        public static final int pref_readout_title = 0x7f0600fd;
        public static final int pref_title_app_ver   = 0x7f0600fe;
        public static final int pref_title_copyright   = 0x7f0600ff;
        public static final int pref_title_double                    = 0x7f060100;
        public static final int pref_title_expand   = 0x7f060101;
        public static final int pref_title_pageeffect                = 0x7f060102;
        public static final int pref_title_tap                       = 0x7f060103;
        public static final int pref_value_copyright   = 0x7f060104;
        public static final int removeItem = 0x7f060105;
        public static final int setup_button_download = 0x7f060106;
        public static final int setup_button_run = 0x7f060107;
        public static final int setup_dlg_deco_message = 0x7f060108;
        public static final int setup_dlg_deco_title = 0x7f060109;
        public static final int setup_dlg_decoyesno_message = 0x7f06010a;
        public static final int setup_dlg_decoyesno_no = 0x7f06010b;
        public static final int setup_dlg_decoyesno_title = 0x7f06010c;
        public static final int setup_dlg_decoyesno_yes = 0x7f06010d;
        public static final int setup_dlg_down_message = 0x7f06010e;
        public static final int setup_dlg_down_title = 0x7f06010f;
        public static final int setup_dlg_downyesno_message = 0x7f060110;
        public static final int setup_dlg_downyesno_no = 0x7f060111;
        public static final int setup_dlg_downyesno_title = 0x7f060112;
        public static final int setup_dlg_downyesno_yes = 0x7f060113;
        public static final int setup_dlg_free_message = 0x7f060114;
        public static final int setup_dlg_free_title = 0x7f060115;
        public static final int setup_text1 = 0x7f060116;
        public static final int setup_text2 = 0x7f060117;
        public static final int setup_text3 = 0x7f060118;
        public static final int setup_text_completion = 0x7f060119;
        public static final int setup_text_download = 0x7f06011a;
        public static final int setup_text_setup = 0x7f06011b;
        public static final int splash_dlg_message = 0x7f06011c;
        public static final int splash_dlg_title = 0x7f06011d;
        public static final int store_button_search = 0x7f06011e;
        public static final int store_check_msg   = 0x7f06011f;
        public static final int store_check_title   = 0x7f060120;
        public static final int store_existsdown   = 0x7f060121;
        public static final int store_menu_buyhistory = 0x7f060122;
        public static final int store_menu_ranking = 0x7f060123;
        public static final int store_menu_recommend = 0x7f060124;
        public static final int store_menu_release = 0x7f060125;
        public static final int store_msg = 0x7f060126;
        public static final int store_picture_message = 0x7f060157;
        public static final int store_picture_title = 0x7f060158;
        public static final int title_notification = 0x7f060127;
        public static final int title_search = 0x7f060128;
        public static final int twitter_hashtag   = 0x7f060159;
        public static final int upgrade_book_annul = 0x7f060129;
        public static final int upgrade_book_annul_user = 0x7f06012a;
        public static final int upgrade_book_cancel = 0x7f06012b;
        public static final int wallet_buy_button_place_holder = 0x7f06001c;
        public static final int withdrawal_msg = 0x7f06012c;
        public static final int zip_thawing_msg = 0x7f06012d;
        public static final int zip_thawing_title = 0x7f06012e;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f080001;

        public static final int AppTheme = 0x7f080000;

        public static final int Theme_IAPTheme = 0x7f080002;

        public static final int WalletFragmentDefaultButtonTextAppearance = 0x7f080003;

        public static final int WalletFragmentDefaultDetailsHeaderTextAppearance = 0x7f080004;

        public static final int WalletFragmentDefaultDetailsTextAppearance = 0x7f080005;

        public static final int WalletFragmentDefaultStyle = 0x7f080006;
    }
    public static final class xml {
        public static final int app_tracker = 0x7f050000;

        public static final int category = 0x7f050001;

        public static final int ecommerce_tracker = 0x7f050002;

        public static final int global_tracker = 0x7f050003;

        public static final int preferences = 0x7f050004;
    }

    public static final class styleable {
        public static final int AdsAttrs_adSize = 0;

        public static final int AdsAttrs_adSizes = 1;

        public static final int AdsAttrs_adUnitId = 2;

        public static final int MapAttrs_cameraBearing = 1;

        public static final int MapAttrs_cameraTargetLat = 2;

        public static final int MapAttrs_cameraTargetLng = 3;

        public static final int MapAttrs_cameraTilt = 4;

        public static final int MapAttrs_cameraZoom = 5;

        public static final int MapAttrs_mapType = 0;

        public static final int MapAttrs_uiCompass = 6;

        public static final int MapAttrs_uiRotateGestures = 7;

        public static final int MapAttrs_uiScrollGestures = 8;

        public static final int MapAttrs_uiTiltGestures = 9;

        public static final int MapAttrs_uiZoomControls = 10;

        public static final int MapAttrs_uiZoomGestures = 11;

        public static final int MapAttrs_useViewLifecycle = 12;

        public static final int MapAttrs_zOrderOnTop = 13;

        public static final int PageCurlView_curlMode = 4;

        public static final int PageCurlView_curlSpeed = 1;

        public static final int PageCurlView_enableDebugMode = 0;

        public static final int PageCurlView_initialEdgeOffset = 3;

        public static final int PageCurlView_updateRate = 2;

        public static final int WalletFragmentOptions_appTheme = 0;

        public static final int WalletFragmentOptions_environment = 1;

        public static final int WalletFragmentOptions_fragmentMode = 3;

        public static final int WalletFragmentOptions_fragmentStyle = 2;

        public static final int WalletFragmentStyle_buyButtonAppearance = 3;

        public static final int WalletFragmentStyle_buyButtonHeight = 0;

        public static final int WalletFragmentStyle_buyButtonText = 2;

        public static final int WalletFragmentStyle_buyButtonWidth = 1;

        public static final int WalletFragmentStyle_maskedWalletDetailsBackground = 6;

        public static final int WalletFragmentStyle_maskedWalletDetailsButtonBackground = 8;

        public static final int WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance = 7;

        public static final int WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance = 5;

        public static final int WalletFragmentStyle_maskedWalletDetailsLogoImageType = 10;

        public static final int WalletFragmentStyle_maskedWalletDetailsLogoTextColor = 9;

        public static final int WalletFragmentStyle_maskedWalletDetailsTextAppearance = 4;

        public static final int[] AdsAttrs = {
            0x7f010000, 0x7f010001, 0x7f010002
        };

        public static final int[] MapAttrs = {
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
            0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
            0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
            0x7f01000f, 0x7f010010
        };

        public static final int[] PageCurlView = {
            0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014,
            0x7f010015
        };

        public static final int[] WalletFragmentOptions = {
            0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019
        };

        public static final int[] WalletFragmentStyle = {
            0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d,
            0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021,
            0x7f010022, 0x7f010023, 0x7f010024
        };
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f0a0000;

        public static final int activity_vertical_margin = 0x7f0a0001;
    }

	public static final class menu {
		public static final int main = 0x7f0c0000;
        public static final int notes_list_context_menu = 0x7f0c0001;

		public static final int start = 0x7f0c0002;
	}
	public static final class layout {
		public static final int activity_download_confirm = 0x7f030000;

		public static final int activity_main = 0x7f030001;

		public static final int activity_start = 0x7f030002;
        public static final int categorylist_item = 0x7f030003;
        public static final int categorylist_item_api14 = 0x7f030004;

        public static final int custom_toast_syrefen = 0x7f030005;

        public static final int dialog_content_menu = 0x7f030006;

        public static final int dialog_content_view = 0x7f030007;

        public static final int dialog_download_charge = 0x7f030008;

        public static final int dialog_download_content_after = 0x7f030009;

        public static final int dialog_download_content_before = 0x7f03000a;

        public static final int dialog_download_content_progress = 0x7f03000b;

        public static final int dialog_download_content_up = 0x7f03000c;

        public static final int dialog_last_content = 0x7f03000d;

        public static final int dialog_link = 0x7f03000e;

        public static final int drawer_list_item = 0x7f03000f;

        public static final int fragment_bookshelf = 0x7f030010;
		public static final int fragment_camera_roll = 0x7f030011;
		public static final int fragment_camerapreview = 0x7f030012;
		public static final int fragment_content_usage_history_list = 0x7f030013;
        public static final int fragment_down_map_image = 0x7f030014;
		public static final int fragment_download_confirm = 0x7f030015;

        public static final int fragment_favorites_list = 0x7f030016;

        public static final int fragment_index_list_detail = 0x7f030017;
        public static final int fragment_indexsearch = 0x7f030018;
		public static final int fragment_layout = 0x7f030019;
		public static final int fragment_map = 0x7f03001a;

        public static final int fragment_none = 0x7f03001b;

        public static final int fragment_notes_list = 0x7f03001c;

        public static final int fragment_notification = 0x7f03001d;

        public static final int fragment_picture_preview = 0x7f03001e;

        public static final int fragment_planet = 0x7f03001f;
		public static final int fragment_test = 0x7f030020;
		public static final int fragment_web_view = 0x7f030021;

        public static final int fragment_yubilist = 0x7f030022;

        public static final int fragment_syrefen = 0x7f030023;
		public static final int layout_frame = 0x7f030024;
		public static final int layout_posting_frame = 0x7f030025;
		public static final int layout_posting_frame_button = 0x7f030026;
		public static final int listrow_content_index_list = 0x7f030027;
		public static final int listrow_content_word_list = 0x7f030028;
		public static final int map_info_window = 0x7f030029;

        public static final int map_list = 0x7f03002a;
        public static final int navi_menu_list_item = 0x7f03002b;
        public static final int navi_menu_list_item_dummy = 0x7f03002c;
        public static final int navi_menu_list_item_top = 0x7f03002d;
        public static final int note_editor = 0x7f03002e;
        public static final int noteslist_item = 0x7f03002f;
        public static final int popup_map_menu = 0x7f030030;
        public static final int progress_dialog_indexsearch = 0x7f030031;
        public static final int progress_dialog_map = 0x7f030032;
        public static final int roll_list_item = 0x7f030033;
        public static final int yubilist = 0x7f030034;
        public static final int yubilistitem = 0x7f030035;
	}

	public static final class integer {
        public static final int google_play_services_version = 0x7f0b0000;
    }

	public static final class id {
		public static final int Dynamic = 0x7f0d0005;
		public static final int RelativeLayout1 = 0x7f0d0076;
		public static final int Simple = 0x7f0d0006;
		public static final int action_settings = 0x7f0d00ed;
		public static final int back_page_image = 0x7f0d00c3;
		public static final int base_gray = 0x7f0d0087;
		public static final int basic_menu = 0x7f0d003d;
		public static final int book_now = 0x7f0d0010;
		public static final int btn_cancel_notes = 0x7f0d00ce;
		public static final int btn_cancel_pic_preview = 0x7f0d0060;
		public static final int buyButton = 0x7f0d000c;
		public static final int buy_now = 0x7f0d0011;
		public static final int buy_with_google = 0x7f0d0012;
		public static final int category_image = 0x7f0d001f;
		public static final int category_name = 0x7f0d0020;
        public static final int child = 0x7f0d00dc;
		public static final int classic = 0x7f0d0013;
		public static final int content_alien = 0x7f0d00ab;
		public static final int content_alien_edit = 0x7f0d00b1;
		public static final int content_childe_gray = 0x7f0d008a;
		public static final int content_footer_menu01 = 0x7f0d0027;
		public static final int content_footer_menu01_Button = 0x7f0d0028;
		public static final int content_footer_menu01_textView = 0x7f0d0029;
		public static final int content_footer_menu02 = 0x7f0d002a;
		public static final int content_footer_menu02_Button = 0x7f0d002b;
		public static final int content_footer_menu02_textView = 0x7f0d002c;
		public static final int content_footer_menu03 = 0x7f0d002e;
		public static final int content_footer_menu03_Button = 0x7f0d002f;
		public static final int content_footer_menu03_textView = 0x7f0d0030;
		public static final int content_footer_menu04 = 0x7f0d0031;
		public static final int content_footer_menu04_Button = 0x7f0d0032;
		public static final int content_footer_menu04_textView = 0x7f0d0033;
		public static final int content_frame = 0x7f0d001b;
		public static final int content_gray = 0x7f0d0088;
		public static final int content_image = 0x7f0d0097;
		public static final int content_japanese = 0x7f0d00aa;
		public static final int content_japanese_edit = 0x7f0d00b0;
		public static final int content_ruby = 0x7f0d00ac;
		public static final int content_ruby_edit = 0x7f0d00b2;
		public static final int content_title = 0x7f0d00a0;
		public static final int content_word_list_edit_layout = 0x7f0d00ae;
		public static final int content_word_list_summary_layout = 0x7f0d00a9;
		public static final int custom_toast_text_syrefen_title = 0x7f0d00a7;
		public static final int custom_toast_syrefen_title = 0x7f0d0021;
		public static final int dcgpagecurlPageCurlView1 = 0x7f0d0094;
		public static final int description = 0x7f0d0037;
		public static final int detectable_layout = 0x7f0d00bf;
		public static final int download_content_fragment = 0x7f0d0016;
		public static final int drawer_layout = 0x7f0d001a;
		public static final int exe = 0x7f0d0039;
        public static final int face = 0x7f0d00da;
		public static final int facebook_layout = 0x7f0d005d;
		public static final int footer_main_menu_close = 0x7f0d0024;
		public static final int footer_main_menu_layout1 = 0x7f0d0026;
		public static final int footer_main_menu_layout2 = 0x7f0d002d;
		public static final int footer_main_menu_layout_base = 0x7f0d0022;
		public static final int footer_main_menu_layout_header = 0x7f0d0023;
		public static final int footer_main_menu_layout_root = 0x7f0d0025;
		public static final int footer_menu = 0x7f0d0074;
		public static final int footer_menu_gray = 0x7f0d0089;
        public static final int fragment_content_usage_history_list_layout = 0x7f0d0053;
        public static final int fragment_content_usage_history_list_listview = 0x7f0d0054;
		public static final int fragment_download_confirm_layout = 0x7f0d0061;
		public static final int fragment_favorites_list_layout = 0x7f0d0062;
		public static final int fragment_favorites_list_listview = 0x7f0d0063;
		public static final int fragment_index_list_layout = 0x7f0d0064;
		public static final int fragment_index_list_listview = 0x7f0d0065;
		public static final int fragment_map_list_listview = 0x7f0d0070;
		public static final int fragment_notes_list_listview = 0x7f0d0073;
		public static final int fragment_yubilist_listview = 0x7f0d0085;
		public static final int function_menu = 0x7f0d0041;
		public static final int function_menu_sub = 0x7f0d0045;
		public static final int gps_text = 0x7f0d0058;
		public static final int gps_text_layout = 0x7f0d0057;
		public static final int grayscale = 0x7f0d0014;
		public static final int gridview = 0x7f0d0049;
		public static final int gv_camera_roll = 0x7f0d004a;
		public static final int header_layout = 0x7f0d00c2;
		public static final int help = 0x7f0d00a3;
		public static final int help_gray = 0x7f0d0092;
		public static final int help_start = 0x7f0d00a4;
		public static final int hint = 0x7f0d00a5;
		public static final int hint_content = 0x7f0d00a6;
		public static final int holo_dark = 0x7f0d0007;
		public static final int holo_light = 0x7f0d0008;
		public static final int hybrid = 0x7f0d0000;
		public static final int image = 0x7f0d0036;
		public static final int imageButton1 = 0x7f0d007c;
		public static final int imageDelete = 0x7f0d00af;
		public static final int imagePreview = 0x7f0d00ad;
		public static final int imageView1 = 0x7f0d001d;
		public static final int imageView2 = 0x7f0d004f;
		public static final int imageViewDownloadConfirm = 0x7f0d0019;
		public static final int imgRect = 0x7f0d0050;
		public static final int imgbtn_camera_roll = 0x7f0d0078;
		public static final int imgbtn_facebook = 0x7f0d005e;
		public static final int imgbtn_facebook_notes = 0x7f0d00ca;
		public static final int imgbtn_photo_map = 0x7f0d007a;
		public static final int imgbtn_photo_map_notes = 0x7f0d00cc;
		public static final int imgbtn_pic_pre_back = 0x7f0d007f;
		public static final int imgbtn_twitter = 0x7f0d005b;
		public static final int imgbtn_twitter_notes = 0x7f0d00c8;
		public static final int imgv_menu_icon = 0x7f0d00b8;
		public static final int imgv_menu_top_icon = 0x7f0d00bd;
		public static final int imgview1 = 0x7f0d0051;
		public static final int imgview_pic_preview1 = 0x7f0d0077;
		public static final int imv_notes_gray = 0x7f0d00c1;
		public static final int imv_preview_gray = 0x7f0d0079;
		public static final int indexsearch_edittext = 0x7f0d0066;
		public static final int indexsearch_list = 0x7f0d0068;
		public static final int info_address = 0x7f0d00b5;
        public static final int info_route = 0x7f0d00b3;
		public static final int info_title = 0x7f0d00b4;
		public static final int initial_display = 0x7f0d0072;
		public static final int layout_fragment_notes_list = 0x7f0d0071;
		public static final int left_drawer = 0x7f0d001e;
		public static final int left_drawer_layout = 0x7f0d001c;
		public static final int list_RelativeLayout = 0x7f0d00d4;
		public static final int list_caption = 0x7f0d00d7;
		public static final int list_image = 0x7f0d00d5;
		public static final int list_page = 0x7f0d00d6;
		public static final int ll_navi_menu1 = 0x7f0d00b6;
		public static final int ll_navi_menu2 = 0x7f0d00b7;
		public static final int ll_navi_menu_top1 = 0x7f0d00bb;
		public static final int ll_navi_menu_top2 = 0x7f0d00bc;
		public static final int llaout_posting_camera = 0x7f0d005a;
		public static final int llaout_posting_notes = 0x7f0d00c7;
		public static final int llayout1 = 0x7f0d004e;
		public static final int llayout_pic_preview1 = 0x7f0d007d;
		public static final int llayout_pic_preview2 = 0x7f0d007e;
		public static final int main_RelativeLayout = 0x7f0d0086;
		public static final int main_YibiDummyView = 0x7f0d0096;
		public static final int main_YubiImageView = 0x7f0d0093;
		public static final int main_YubiImageView_gray = 0x7f0d008c;
		public static final int main_YubiImageView_left_gray = 0x7f0d008b;
		public static final int main_YubiImageView_right_gray = 0x7f0d008d;
		public static final int main_ZoomControls = 0x7f0d0095;
		public static final int main_menu = 0x7f0d009e;
		public static final int main_menu_gray = 0x7f0d008f;
		public static final int map = 0x7f0d006c;
		public static final int map_category = 0x7f0d006f;
		public static final int map_edit_layout = 0x7f0d0069;
		public static final int map_gridview_scroll = 0x7f0d006e;
        public static final int map_image = 0x7f0d0056;
		public static final int map_layout = 0x7f0d0055;
		public static final int map_outage = 0x7f0d006b;
		public static final int map_popup_hybrid = 0x7f0d00d2;
		public static final int map_popup_satellite = 0x7f0d00d3;
		public static final int map_popup_standard = 0x7f0d00d1;
		public static final int map_radiobutton_hybrid = 0x7f0d0082;
		public static final int map_radiobutton_satellite = 0x7f0d0083;
		public static final int map_radiobutton_standard = 0x7f0d0081;
		public static final int map_search = 0x7f0d006a;
		public static final int map_time = 0x7f0d006d;
		public static final int map_type_group = 0x7f0d0080;
		public static final int match_parent = 0x7f0d000e;
		public static final int memo_title = 0x7f0d00c4;
		public static final int menuButton_copy = 0x7f0d009a;
		public static final int menuButton_favarite = 0x7f0d0099;
		public static final int menuButton_map = 0x7f0d009b;
		public static final int menuButton_share = 0x7f0d009c;
		public static final int menu_background = 0x7f0d0098;
		public static final int menu_bookshelf_edit_off = 0x7f0d00dd;
		public static final int menu_button_add_to_favourites = 0x7f0d0043;
		public static final int menu_button_all = 0x7f0d003e;
		public static final int menu_button_cancel = 0x7f0d0042;
		public static final int menu_button_cancel_sub = 0x7f0d0046;
		public static final int menu_button_delete = 0x7f0d0044;
		public static final int menu_button_delete_sub = 0x7f0d0048;
		public static final int menu_button_favorites = 0x7f0d003f;
		public static final int menu_button_history = 0x7f0d0040;
		public static final int menu_button_release_to_favourites = 0x7f0d0047;
		public static final int menu_camera_light = 0x7f0d00df;
		public static final int menu_camera_roll_cancel = 0x7f0d00e2;
		public static final int menu_camera_tur = 0x7f0d00e0;
		public static final int menu_camera_twitter = 0x7f0d00e1;
		public static final int menu_close = 0x7f0d009d;
		public static final int menu_close_gray = 0x7f0d008e;
		public static final int menu_favorites_list_edit = 0x7f0d00e8;
		public static final int menu_favorites_list_return = 0x7f0d00e7;
		public static final int menu_index_list_return = 0x7f0d00ea;
		public static final int menu_map_type = 0x7f0d00eb;
		public static final int menu_notes_delete = 0x7f0d00e5;
		public static final int menu_notes_edit = 0x7f0d00e3;
		public static final int menu_notes_return = 0x7f0d00e4;
		public static final int menu_notes_twitter = 0x7f0d00e6;
		public static final int menu_page_list_return = 0x7f0d00e9;
		public static final int menu_tab = 0x7f0d003c;
		public static final int monochrome = 0x7f0d0015;
		public static final int msg = 0x7f0d0034;
		public static final int next_page_image = 0x7f0d00c5;
		public static final int none = 0x7f0d0001;
		public static final int normal = 0x7f0d0002;
		public static final int note = 0x7f0d00c6;
		public static final int notes_context_delete = 0x7f0d00ec;
		public static final int notes_list_modified = 0x7f0d00d0;
		public static final int notes_list_title = 0x7f0d00cf;
		public static final int padding = 0x7f0d00d8;
		public static final int page_area = 0x7f0d009f;
		public static final int page_no = 0x7f0d00a1;
		public static final int page_no_gray = 0x7f0d0090;
		public static final int price = 0x7f0d0038;
		public static final int production = 0x7f0d0009;
		public static final int progcount = 0x7f0d003a;
		public static final int progressbar = 0x7f0d003b;
		public static final int rl1 = 0x7f0d004d;
		public static final int sandbox = 0x7f0d000a;
		public static final int satellite = 0x7f0d0003;
		public static final int seekbar_page = 0x7f0d00a8;
		public static final int selectionDetails = 0x7f0d000d;
		public static final int serch_off = 0x7f0d00de;
		public static final int shadow = 0x7f0d00d9;
		public static final int shutter_button = 0x7f0d0052;
		public static final int speech_button = 0x7f0d0067;
		public static final int state = 0x7f0d00db;
		public static final int strict_sandbox = 0x7f0d000b;
		public static final int surfaceView3 = 0x7f0d004c;
		public static final int sync_fragment = 0x7f0d0017;
		public static final int terrain = 0x7f0d0004;
		public static final int textView1 = 0x7f0d0075;
		public static final int title = 0x7f0d0035;
		public static final int tx_facebook = 0x7f0d005f;
		public static final int tx_facebook_notes = 0x7f0d00cb;
		public static final int tx_menu_text = 0x7f0d00b9;
		public static final int tx_menu_text2 = 0x7f0d00ba;
		public static final int tx_menu_top_text2 = 0x7f0d00be;
		public static final int tx_photo_map = 0x7f0d007b;
		public static final int tx_photo_map_notes = 0x7f0d00cd;
		public static final int tx_twitter = 0x7f0d005c;
		public static final int tx_twitter_notes = 0x7f0d00c9;
		public static final int upgrade = 0x7f0d00a2;
		public static final int upgrade_gray = 0x7f0d0091;
		public static final int webView = 0x7f0d0018;
		public static final int webViewCamera = 0x7f0d004b;
		public static final int webViewNote = 0x7f0d00c0;
		public static final int webView_layout = 0x7f0d0059;
		public static final int widget0 = 0x7f0d0084;
		public static final int wrap_content = 0x7f0d000f;
	}

	public static final class drawable {
		public static final int action_search = 0x7f020000;
		public static final int airport_o = 0x7f020001;
		public static final int airport_r = 0x7f020002;
		public static final int amuse_o = 0x7f020003;
		public static final int amuse_r = 0x7f020004;
		public static final int appbar_man_walk = 0x7f020005;
		public static final int appsetting = 0x7f020006;
		public static final int aqua_o = 0x7f020007;
		public static final int aqua_r = 0x7f020008;
		public static final int arrow_full_left = 0x7f020009;
		public static final int arrow_full_right = 0x7f02000a;
		public static final int atm_o = 0x7f02000b;
		public static final int atm_r = 0x7f02000c;
		public static final int bank_o = 0x7f02000d;
		public static final int bank_r = 0x7f02000e;
		public static final int bar_o = 0x7f02000f;
		public static final int bar_r = 0x7f020010;
		public static final int bg_bookshelf_01 = 0x7f020011;
		public static final int bookshelf = 0x7f020012;
		public static final int bookshelf_update = 0x7f020013;
		public static final int btn_add_favorite = 0x7f020014;
		public static final int btn_add_favorite_cancel = 0x7f020015;
		public static final int btn_airport = 0x7f020016;
		public static final int btn_all = 0x7f020017;
		public static final int btn_all_on = 0x7f020018;
		public static final int btn_amuse = 0x7f020019;
		public static final int btn_aqua = 0x7f02001a;
		public static final int btn_atm = 0x7f02001b;
		public static final int btn_bank = 0x7f02001c;
		public static final int btn_bar = 0x7f02001d;
		public static final int btn_bus_station = 0x7f02001e;
		public static final int btn_ca_light = 0x7f02001f;
		public static final int btn_ca_roll = 0x7f020020;
		public static final int btn_ca_roll_on = 0x7f020021;
		public static final int btn_ca_shutter = 0x7f020022;
		public static final int btn_ca_shutter_back = 0x7f020023;
		public static final int btn_ca_shutter_g = 0x7f020024;
		public static final int btn_ca_tur = 0x7f020025;
		public static final int btn_cafe = 0x7f020026;
		public static final int btn_convenience_store = 0x7f020027;
		public static final int btn_delete_bookshelf   =  0x7f020028;
		public static final int btn_drugstore = 0x7f020029;
		public static final int btn_favorite1 = 0x7f02002a;
		public static final int btn_favorite1_on = 0x7f02002b;
		public static final int btn_history = 0x7f02002c;
		public static final int btn_history_on = 0x7f02002d;
		public static final int btn_hospital = 0x7f02002e;
		public static final int btn_hotel = 0x7f02002f;
		public static final int btn_mus = 0x7f020030;
		public static final int btn_nightclub = 0x7f020031;
		public static final int btn_park = 0x7f020032;
		public static final int btn_police = 0x7f020033;
		public static final int btn_post_office = 0x7f020034;
		public static final int btn_rental_car = 0x7f020035;
		public static final int btn_restaurant = 0x7f020036;
		public static final int btn_shopping_mall = 0x7f020037;
		public static final int btn_station = 0x7f020038;
		public static final int btn_subway = 0x7f020039;
		public static final int btn_supermarket = 0x7f02003a;
		public static final int btn_taxi = 0x7f02003b;
		public static final int btn_zoo = 0x7f02003c;
		public static final int bus_station_o = 0x7f02003d;
		public static final int bus_station_r = 0x7f02003e;
		public static final int cafe_o = 0x7f02003f;
		public static final int cafe_r = 0x7f020040;
		public static final int camera = 0x7f020041;
		public static final int camera_rect = 0x7f020042;
		public static final int camera_roll_button_selecter = 0x7f020043;
		public static final int camera_shutter_button_selecter = 0x7f020044;
		public static final int category = 0x7f020045;
		public static final int category_corner_eat = 0x7f020046;
		public static final int category_corner_lodging = 0x7f020047;
		public static final int category_corner_play = 0x7f020048;
		public static final int category_corner_public = 0x7f020049;
		public static final int category_corner_shopping = 0x7f02004a;
		public static final int category_corner_traffic = 0x7f02004b;
		public static final int category_select_corner_eat = 0x7f02004c;
		public static final int category_select_corner_lodging = 0x7f02004d;
		public static final int category_select_corner_play = 0x7f02004e;
		public static final int category_select_corner_public = 0x7f02004f;
		public static final int category_select_corner_shopping = 0x7f020050;
		public static final int category_select_corner_traffic = 0x7f020051;
        public static final int channel = 0x7f020052;
		public static final int clear = 0x7f020053;
		public static final int closecontent = 0x7f020054;
		public static final int common_full_open_on_phone = 0x7f020055;
		public static final int common_ic_googleplayservices = 0x7f020056;
		public static final int common_signin_btn_icon_dark = 0x7f020057;
		public static final int common_signin_btn_icon_disabled_dark = 0x7f020058;
		public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020059;
		public static final int common_signin_btn_icon_disabled_focus_light = 0x7f02005a;
		public static final int common_signin_btn_icon_disabled_light = 0x7f02005b;
		public static final int common_signin_btn_icon_focus_dark = 0x7f02005c;
		public static final int common_signin_btn_icon_focus_light = 0x7f02005d;
		public static final int common_signin_btn_icon_light = 0x7f02005e;
		public static final int common_signin_btn_icon_normal_dark = 0x7f02005f;
		public static final int common_signin_btn_icon_normal_light = 0x7f020060;
		public static final int common_signin_btn_icon_pressed_dark = 0x7f020061;
		public static final int common_signin_btn_icon_pressed_light = 0x7f020062;
		public static final int common_signin_btn_text_dark = 0x7f020063;
		public static final int common_signin_btn_text_disabled_dark = 0x7f020064;
		public static final int common_signin_btn_text_disabled_focus_dark = 0x7f020065;
		public static final int common_signin_btn_text_disabled_focus_light = 0x7f020066;
		public static final int common_signin_btn_text_disabled_light = 0x7f020067;
		public static final int common_signin_btn_text_focus_dark = 0x7f020068;
		public static final int common_signin_btn_text_focus_light = 0x7f020069;
		public static final int common_signin_btn_text_light = 0x7f02006a;
		public static final int common_signin_btn_text_normal_dark = 0x7f02006b;
		public static final int common_signin_btn_text_normal_light = 0x7f02006c;
		public static final int common_signin_btn_text_pressed_dark = 0x7f02006d;
		public static final int common_signin_btn_text_pressed_light = 0x7f02006e;
		public static final int content_discard = 0x7f02006f;
		public static final int convenience_o = 0x7f020070;
		public static final int convenience_r = 0x7f020071;
		public static final int copy_menuitem = 0x7f020072;
		public static final int download_confirm = 0x7f020073;
		public static final int drawer_shadow = 0x7f020074;
		public static final int drugstore_o = 0x7f020075;
		public static final int drugstore_r = 0x7f020076;
        public static final int emergency = 0x7f020077;
		public static final int facebook = 0x7f020078;
		public static final int facebook_btn_selecter = 0x7f020079;
		public static final int facebook_on = 0x7f02007a;
		public static final int favorite_menuitem = 0x7f02007b;
		public static final int favorites = 0x7f02007c;

        public static final int flat_panel = 0x7f02007d;
		public static final int fragment_regist_background_none = 0x7f02007e;

        public static final int guidebook = 0x7f02007f;
		public static final int help = 0x7f020080;
		public static final int hospital_o = 0x7f020081;
		public static final int hospital_r = 0x7f020082;
		public static final int hotel_o = 0x7f020083;
		public static final int hotel_r = 0x7f020084;
		public static final int ic_action_search = 0x7f020085;
		public static final int ic_drawer = 0x7f020086;
		public static final int ic_jog_dial_sound_on = 0x7f020087;
		public static final int ic_launcher = 0x7f020088;
		public static final int ic_listview_arrow = 0x7f020089;
		public static final int ic_plusone_medium_off_client = 0x7f02008a;
		public static final int ic_plusone_small_off_client = 0x7f02008b;
		public static final int ic_plusone_standard_off_client = 0x7f02008c;
		public static final int ic_plusone_tall_off_client = 0x7f02008d;
		public static final int icon_check = 0x7f02008e;
		public static final int icon_upgrade = 0x7f02008f;
		public static final int indexsearch = 0x7f020090;
		public static final int information = 0x7f020091;
		public static final int logo_h_white = 0x7f020092;
		public static final int logo_text_white = 0x7f020093;
		public static final int map = 0x7f020094;
		public static final int map_edittext = 0x7f020095;
		public static final int map_info_route = 0x7f020096;
		public static final int map_menu = 0x7f020097;
		public static final int map_menuitem = 0x7f020098;
		public static final int map_type = 0x7f020099;
		public static final int memo = 0x7f02009a;
		public static final int menu_bookshelf_edit_off = 0x7f02009b;
		public static final int menu_bookshelf_edit_on = 0x7f02009c;
		public static final int menu_bookshelf_off = 0x7f02009d;
		public static final int menu_content01 = 0x7f02009e;
		public static final int menu_content02 = 0x7f02009f;
		public static final int menu_content03 = 0x7f0200a0;
		public static final int menu_content04 = 0x7f0200a1;
		public static final int menu_store_off = 0x7f0200a2;
		public static final int mus_o = 0x7f0200a3;
		public static final int mus_r = 0x7f0200a4;
        public static final int navigation_background = 0x7f0200a5;
		public static final int nightclub_o = 0x7f0200a6;
		public static final int nightclub_r = 0x7f0200a7;
		public static final int page_index = 0x7f0200a8;
		public static final int park_o = 0x7f0200a9;
		public static final int park_r = 0x7f0200aa;
		public static final int photo_map = 0x7f0200ab;
		public static final int police_o = 0x7f0200ac;
		public static final int police_r = 0x7f0200ad;
		public static final int postoffice_o = 0x7f0200ae;
		public static final int postoffice_r = 0x7f0200af;
		public static final int powered_by_google_dark = 0x7f0200b0;
		public static final int powered_by_google_light = 0x7f0200b1;
		public static final int pressed_layer = 0x7f0200b2;
		public static final int pressed_selector = 0x7f0200b3;
		public static final int rental_car_o = 0x7f0200b4;
		public static final int rental_car_r = 0x7f0200b5;
		public static final int restaurant_o = 0x7f0200b6;
		public static final int restaurant_r = 0x7f0200b7;
		public static final int round_corner = 0x7f0200b8;
		public static final int route_time = 0x7f0200b9;
		public static final int search_off = 0x7f0200ba;
		public static final int segmentedcontrol_radio_center = 0x7f0200bb;
		public static final int segmentedcontrol_radio_left = 0x7f0200bc;
		public static final int segmentedcontrol_radio_right = 0x7f0200bd;
		public static final int segmentedcontrol_radiobuton_center = 0x7f0200be;
		public static final int segmentedcontrol_radiobuton_center_select = 0x7f0200bf;
		public static final int segmentedcontrol_radiobutton_left = 0x7f0200c0;
		public static final int segmentedcontrol_radiobutton_left_select = 0x7f0200c1;
		public static final int segmentedcontrol_radiobutton_right = 0x7f0200c2;
		public static final int segmentedcontrol_radiobutton_right_select = 0x7f0200c3;
		public static final int share_menuitem = 0x7f0200c4;
		public static final int shoppingmall_o = 0x7f0200c5;
		public static final int shoppingmall_r = 0x7f0200c6;
		public static final int speak = 0x7f0200c7;
		public static final int subway_o = 0x7f0200c8;
		public static final int subway_r = 0x7f0200c9;
		public static final int supermarket_o = 0x7f0200ca;
		public static final int supermarket_r = 0x7f0200cb;
		public static final int taxi_o = 0x7f0200cc;
		public static final int taxi_r = 0x7f0200cd;
		public static final int train_station_o = 0x7f0200ce;
		public static final int train_station_r = 0x7f0200cf;
		public static final int twitter = 0x7f0200d0;
		public static final int twitter_btn_selecter = 0x7f0200d1;
		public static final int twitter_on = 0x7f0200d2;
		public static final int yubicomm = 0x7f0200d3;
		public static final int syrefen = 0x7f0200d4;
		public static final int zoo_o = 0x7f0200d5;
		public static final int zoo_r = 0x7f0200d6;
	}

     public static final class color {
    	public static final int action_download_comp_back_color           = 0x7f090000;

        public static final int action_download_comp_font_color           = 0x7f090001;

        public static final int action_nodownload_free_back_color         = 0x7f090002;

        public static final int action_nodownload_free_font_color         = 0x7f090003;

        public static final int action_nodownload_premium_back_color              = 0x7f090004;

        public static final int action_nodownload_premium_font_color              = 0x7f090005;

        public static final int action_nodownload_standard_back_color     = 0x7f090006;

        public static final int action_nodownload_standard_font_color     = 0x7f090007;

        public static final int category_border_eat_color              = 0x7f090008;

        public static final int category_border_lodging_color              = 0x7f090009;

        public static final int category_border_play_color              = 0x7f09000a;

        public static final int category_border_public_color              = 0x7f09000b;

        public static final int category_border_shopping_color              = 0x7f09000c;

        public static final int category_border_traffic_color              = 0x7f09000d;

        public static final int category_out              = 0x7f09000e;

        public static final int category_select_eat_background_color              = 0x7f09000f;

        public static final int category_select_lodging_background_color              = 0x7f090010;

        public static final int category_select_play_background_color              = 0x7f090011;

        public static final int category_select_public_background_color              = 0x7f090012;

        public static final int category_select_shopping_background_color              = 0x7f090013;

        public static final int category_select_traffic_background_color              = 0x7f090014;

        public static final int category_text_eat_color              = 0x7f090015;

        public static final int category_text_lodging_color              = 0x7f090016;

        public static final int category_text_play_color              = 0x7f090017;

        public static final int category_text_public_color              = 0x7f090018;

        public static final int category_text_shopping_color              = 0x7f090019;

        public static final int category_text_traffic_color              = 0x7f09001a;

        public static final int common_action_bar_splitter              = 0x7f09001b;

        public static final int common_signin_btn_dark_text_default              = 0x7f09001c;

        public static final int common_signin_btn_dark_text_disabled              = 0x7f09001d;

        public static final int common_signin_btn_dark_text_focused              = 0x7f09001e;

        public static final int common_signin_btn_dark_text_pressed              = 0x7f09001f;

        public static final int common_signin_btn_default_background              = 0x7f090020;

        public static final int common_signin_btn_light_text_default              = 0x7f090021;

        public static final int common_signin_btn_light_text_disabled              = 0x7f090022;

        public static final int common_signin_btn_light_text_focused              = 0x7f090023;

        public static final int common_signin_btn_light_text_pressed              = 0x7f090024;

        public static final int common_signin_btn_text_dark              = 0x7f090040;

        public static final int common_signin_btn_text_light              = 0x7f090041;

        public static final int grade_free_font_color              = 0x7f090025;

        public static final int grade_premium_font_color              = 0x7f090026;

        public static final int grade_standard_font_color              = 0x7f090027;

        public static final int label_bg_color              = 0x7f090028;

        public static final int label_bgclear_color              = 0x7f090029;

        public static final int label_text_color              = 0x7f09002a;

        public static final int label_textclear_color              = 0x7f09002b;

        public static final int map_category_out              = 0x7f09002c;

        public static final int map_route_botton_background              = 0x7f09002d;

        public static final int map_route_line              = 0x7f09002e;

        public static final int map_search_box_background              = 0x7f09002f;

        public static final int map_type_radiobutton_checkin              = 0x7f090030;

        public static final int map_type_radiobutton_checkout              = 0x7f090031;

        public static final int test_color              = 0x7f090032;

        public static final int wallet_bright_foreground_disabled_holo_light              = 0x7f090033;

        public static final int wallet_bright_foreground_holo_dark              = 0x7f090034;

        public static final int wallet_bright_foreground_holo_light              = 0x7f090035;

        public static final int wallet_dim_foreground_disabled_holo_dark              = 0x7f090036;

        public static final int wallet_dim_foreground_holo_dark              = 0x7f090037;

        public static final int wallet_dim_foreground_inverse_disabled_holo_dark              = 0x7f090038;

        public static final int wallet_dim_foreground_inverse_holo_dark              = 0x7f090039;

        public static final int wallet_highlighted_text_holo_dark              = 0x7f09003a;

        public static final int wallet_highlighted_text_holo_light              = 0x7f09003b;

        public static final int wallet_hint_foreground_holo_dark              = 0x7f09003c;

        public static final int wallet_hint_foreground_holo_light              = 0x7f09003d;

        public static final int wallet_holo_blue_light              = 0x7f09003e;

        public static final int wallet_link_text_light              = 0x7f09003f;

        public static final int wallet_primary_text_holo_light              = 0x7f090042;

        public static final int wallet_secondary_text_holo_dark              = 0x7f090043;
    }

    public static final class attr {
        public static final int adSize = 0x7f010000;
        public static final int adSizes = 0x7f010001;
        public static final int adUnitId = 0x7f010002;
        public static final int appTheme = 0x7f010016;
        public static final int buyButtonAppearance = 0x7f01001d;
        public static final int buyButtonHeight = 0x7f01001a;
        public static final int buyButtonText = 0x7f01001c;
        public static final int buyButtonWidth = 0x7f01001b;
        public static final int cameraBearing = 0x7f010004;
        public static final int cameraTargetLat = 0x7f010005;
        public static final int cameraTargetLng = 0x7f010006;
        public static final int cameraTilt = 0x7f010007;
        public static final int cameraZoom = 0x7f010008;
        public static final int curlMode = 0x7f010015;
        public static final int curlSpeed = 0x7f010012;
        public static final int enableDebugMode = 0x7f010011;
        public static final int environment = 0x7f010017;
        public static final int fragmentMode = 0x7f010019;
        public static final int fragmentStyle = 0x7f010018;
        public static final int initialEdgeOffset = 0x7f010014;
        public static final int mapType = 0x7f010003;
        public static final int maskedWalletDetailsBackground = 0x7f010020;
        public static final int maskedWalletDetailsButtonBackground = 0x7f010022;
        public static final int maskedWalletDetailsButtonTextAppearance = 0x7f010021;
        public static final int maskedWalletDetailsHeaderTextAppearance = 0x7f01001f;
        public static final int maskedWalletDetailsLogoImageType = 0x7f010024;
        public static final int maskedWalletDetailsLogoTextColor = 0x7f010023;
        public static final int maskedWalletDetailsTextAppearance = 0x7f01001e;
        public static final int uiCompass = 0x7f010009;
        public static final int uiRotateGestures = 0x7f01000a;
        public static final int uiScrollGestures = 0x7f01000b;
        public static final int uiTiltGestures = 0x7f01000c;
        public static final int uiZoomControls = 0x7f01000d;
        public static final int uiZoomGestures = 0x7f01000e;
        public static final int updateRate = 0x7f010013;
        public static final int useViewLifecycle = 0x7f01000f;
        public static final int zOrderOnTop = 0x7f010010;
    }

	public static final class anim {
        public static final int blink	 = 0x7f040000;

    	public static final int download_blink = 0x7f040001 ;

        public static final int fade_in_out = 0x7f040002;

        public static final int page_back_left = 0x7f040003;
        public static final int page_back_right = 0x7f040004;

        public static final int page_hide = 0x7f040005;

        public static final int page_next_left = 0x7f040006;
        public static final int page_next_right = 0x7f040007;
    }
    
}
