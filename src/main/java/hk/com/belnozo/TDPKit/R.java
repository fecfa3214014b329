package hk.com.belnozo.TDPKit;

public final class R {
    public static final class array {
        public static final int country_codes = 2130771968;
        public static final int preferences_front_light_options = 2130771969;
        public static final int preferences_front_light_values = 2130771970;

        private array() {
        }
    }

    public static final class attr {
        public static final int cropAspectRatioX = 2130837505;
        public static final int cropAspectRatioY = 2130837506;
        public static final int cropAutoZoomEnabled = 2130837507;
        public static final int cropBackgroundColor = 2130837508;
        public static final int cropBorderCornerColor = 2130837509;
        public static final int cropBorderCornerLength = 2130837510;
        public static final int cropBorderCornerOffset = 2130837511;
        public static final int cropBorderCornerThickness = 2130837512;
        public static final int cropBorderLineColor = 2130837513;
        public static final int cropBorderLineThickness = 2130837514;
        public static final int cropFixAspectRatio = 2130837515;
        public static final int cropGuidelines = 2130837516;
        public static final int cropGuidelinesColor = 2130837517;
        public static final int cropGuidelinesThickness = 2130837518;
        public static final int cropInitialCropWindowPaddingRatio = 2130837519;
        public static final int cropMaxCropResultHeightPX = 2130837520;
        public static final int cropMaxCropResultWidthPX = 2130837521;
        public static final int cropMaxZoom = 2130837522;
        public static final int cropMinCropResultHeightPX = 2130837523;
        public static final int cropMinCropResultWidthPX = 2130837524;
        public static final int cropMinCropWindowHeight = 2130837525;
        public static final int cropMinCropWindowWidth = 2130837526;
        public static final int cropMultiTouchEnabled = 2130837527;
        public static final int cropScaleType = 2130837528;
        public static final int cropShape = 2130837529;
        public static final int cropShowCropOverlay = 2130837530;
        public static final int cropShowProgressBar = 2130837531;
        public static final int cropSnapRadius = 2130837532;
        public static final int cropTouchRadius = 2130837533;

        private attr() {
        }
    }

    public static final class color {
        public static final int contents_text = 2130903043;
        public static final int encode_view = 2130903044;
        public static final int possible_result_points = 2130903045;
        public static final int result_minor_text = 2130903046;
        public static final int result_points = 2130903047;
        public static final int result_text = 2130903048;
        public static final int result_view = 2130903049;
        public static final int status_text = 2130903050;
        public static final int tdpkit_bgcolor_black = 2130903051;
        public static final int tdpkit_bgcolor_gray = 2130903052;
        public static final int tdpkit_bgcolor_semi_transparent = 2130903053;
        public static final int tdpkit_bgcolor_white = 2130903054;
        public static final int tdpkit_textcolor_black = 2130903055;
        public static final int transparent = 2130903056;
        public static final int viewfinder_laser = 2130903057;
        public static final int viewfinder_mask = 2130903058;

        private color() {
        }
    }

    public static final class dimen {
        public static final int half_padding = 2130968576;
        public static final int standard_padding = 2130968577;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int crop_image_menu_crop = 2131034113;
        public static final int crop_image_menu_rotate_left = 2131034114;
        public static final int crop_image_menu_rotate_right = 2131034115;
        public static final int edittext_custom_style = 2131034116;
        public static final int edittext_normal = 2131034117;
        public static final int ic_launcher = 2131034118;
        public static final int ic_richpush_actionbar_back = 2131034119;
        public static final int ic_richpush_actionbar_divider = 2131034120;
        public static final int ic_stat_gcm = 2131034121;
        public static final int launcher_icon = 2131034123;
        public static final int richpush_btn_selector = 2131034124;
        public static final int share_via_barcode = 2131034125;
        public static final int tdpkit_playoverlay = 2131034126;
        public static final int tdpkit_unknown = 2131034127;
        public static final int waiting = 2131034128;

        private drawable() {
        }
    }

    public static final class id {
        public static final int CropOverlayView = 2131099648;
        public static final int CropProgressBar = 2131099649;
        public static final int ImageView_image = 2131099650;
        public static final int actionbarLayoutId = 2131099651;
        public static final int app_picker_list_item_icon = 2131099653;
        public static final int app_picker_list_item_label = 2131099654;
        public static final int barcode_image_view = 2131099655;
        public static final int bookmark_title = 2131099657;
        public static final int bookmark_url = 2131099658;
        public static final int center = 2131099659;
        public static final int centerCrop = 2131099660;
        public static final int centerInside = 2131099661;
        public static final int contents_supplement_text_view = 2131099663;
        public static final int contents_text_view = 2131099664;
        public static final int cropImageView = 2131099665;
        public static final int crop_image_menu_crop = 2131099666;
        public static final int crop_image_menu_rotate_left = 2131099667;
        public static final int crop_image_menu_rotate_right = 2131099668;
        public static final int decode = 2131099669;
        public static final int decode_failed = 2131099670;
        public static final int decode_succeeded = 2131099671;
        public static final int fitCenter = 2131099672;
        public static final int format_text_view = 2131099673;
        public static final int fullWebView = 2131099674;
        public static final int help_contents = 2131099675;
        public static final int history_detail = 2131099676;
        public static final int history_title = 2131099677;
        public static final int image_view = 2131099678;
        public static final int imgRichpushBtnBack = 2131099679;
        public static final int imgView = 2131099680;
        public static final int launch_product_query = 2131099681;
        public static final int list = 2131099682;
        public static final int menu_encode = 2131099683;
        public static final int menu_help = 2131099684;
        public static final int menu_history = 2131099685;
        public static final int menu_history_clear_text = 2131099686;
        public static final int menu_history_send = 2131099687;
        public static final int menu_settings = 2131099688;
        public static final int menu_share = 2131099689;
        public static final int meta_text_view = 2131099690;
        public static final int meta_text_view_label = 2131099691;
        public static final int off = 2131099693;
        public static final int on = 2131099694;
        public static final int onTouch = 2131099695;
        public static final int oval = 2131099696;
        public static final int page_number_view = 2131099698;
        public static final int popLayoutId = 2131099700;
        public static final int preview_view = 2131099701;
        public static final int query_button = 2131099702;
        public static final int query_text_view = 2131099703;
        public static final int quit = 2131099704;
        public static final int rectangle = 2131099705;
        public static final int restart_preview = 2131099706;
        public static final int result_button_view = 2131099707;
        public static final int result_list_view = 2131099708;
        public static final int result_view = 2131099709;
        public static final int return_scan_result = 2131099710;
        public static final int rlRichpushTitleBar = 2131099711;
        public static final int root = 2131099712;
        public static final int share_app_button = 2131099713;
        public static final int share_bookmark_button = 2131099714;
        public static final int share_clipboard_button = 2131099715;
        public static final int share_contact_button = 2131099716;
        public static final int share_text_view = 2131099717;
        public static final int shutter = 2131099718;
        public static final int snippet_view = 2131099719;
        public static final int status_view = 2131099722;
        public static final int surface_view = 2131099723;
        public static final int tdpkit_R1_button = 2131099724;
        public static final int tdpkit_background_image = 2131099725;
        public static final int tdpkit_cancelRecordButton = 2131099726;
        public static final int tdpkit_doneRecordButton = 2131099727;
        public static final int tdpkit_done_button = 2131099728;
        public static final int tdpkit_edittext = 2131099729;
        public static final int tdpkit_gridview = 2131099730;
        public static final int tdpkit_menu_version = 2131099731;
        public static final int tdpkit_record_background_image = 2131099732;
        public static final int tdpkit_recordbutton = 2131099733;
        public static final int time_text_view = 2131099734;
        public static final int tvRichpushTitle = 2131099735;
        public static final int type_text_view = 2131099736;
        public static final int video_frame = 2131099737;
        public static final int viewfinder_view = 2131099738;
        public static final int wvPopwin = 2131099740;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_list_view_android_example = 2131165184;
        public static final int app_picker_list_item = 2131165186;
        public static final int bookmark_picker_list_item = 2131165187;
        public static final int capture = 2131165188;
        public static final int crop_image_activity = 2131165189;
        public static final int crop_image_view = 2131165190;
        public static final int encode = 2131165191;
        public static final int help = 2131165192;
        public static final int history_list_item = 2131165193;
        public static final int jpush_popwin_layout = 2131165194;
        public static final int jpush_webview_layout = 2131165195;
        public static final int search_book_contents = 2131165196;
        public static final int search_book_contents_header = 2131165197;
        public static final int search_book_contents_list_item = 2131165198;
        public static final int share = 2131165199;
        public static final int tdpkit_activity = 2131165200;
        public static final int tdpkit_exoplayer = 2131165201;
        public static final int tdpkit_gridview = 2131165202;
        public static final int tdpkit_keyboard = 2131165203;
        public static final int tdpkit_recorder = 2131165204;

        private layout() {
        }
    }

    public static final class menu {
        public static final int capture = 2131230720;
        public static final int crop_image_menu = 2131230721;
        public static final int encode = 2131230722;
        public static final int history = 2131230723;
        public static final int tdpkit_activity = 2131230724;

        private menu() {
        }
    }

    public static final class raw {
        public static final int beep = 2131361792;
        public static final int keep = 2131361793;

        private raw() {
        }
    }

    public static final class string {
        public static final int ICMDisplayUserAgreement = 2131427328;
        public static final int ICMLinkDetectionURL = 2131427329;
        public static final int ICMNotificationProvider = 2131427330;
        public static final int ICMSplashScreenMaxTimeout = 2131427331;
        public static final int ICMTokenType = 2131427332;
        public static final int app_name = 2131427333;
        public static final int app_picker_name = 2131427334;
        public static final int bookmark_picker_name = 2131427335;
        public static final int button_add_calendar = 2131427336;
        public static final int button_add_contact = 2131427337;
        public static final int button_book_search = 2131427338;
        public static final int button_cancel = 2131427339;
        public static final int button_custom_product_search = 2131427340;
        public static final int button_dial = 2131427341;
        public static final int button_email = 2131427342;
        public static final int button_get_directions = 2131427343;
        public static final int button_mms = 2131427344;
        public static final int button_ok = 2131427345;
        public static final int button_open_browser = 2131427346;
        public static final int button_product_search = 2131427347;
        public static final int button_search_book_contents = 2131427348;
        public static final int button_share_app = 2131427349;
        public static final int button_share_bookmark = 2131427350;
        public static final int button_share_by_email = 2131427351;
        public static final int button_share_by_sms = 2131427352;
        public static final int button_share_clipboard = 2131427353;
        public static final int button_share_contact = 2131427354;
        public static final int button_show_map = 2131427355;
        public static final int button_sms = 2131427356;
        public static final int button_web_search = 2131427357;
        public static final int button_wifi = 2131427358;
        public static final int contents_contact = 2131427359;
        public static final int contents_email = 2131427360;
        public static final int contents_location = 2131427361;
        public static final int contents_phone = 2131427362;
        public static final int contents_sms = 2131427363;
        public static final int contents_text = 2131427364;
        public static final int crop_image_activity_title = 2131427365;
        public static final int crop_image_menu_crop = 2131427366;
        public static final int crop_image_menu_rotate_left = 2131427367;
        public static final int crop_image_menu_rotate_right = 2131427368;
        public static final int history_clear_one_history_text = 2131427369;
        public static final int history_clear_text = 2131427370;
        public static final int history_email_title = 2131427371;
        public static final int history_empty = 2131427372;
        public static final int history_empty_detail = 2131427373;
        public static final int history_send = 2131427374;
        public static final int history_title = 2131427375;
        public static final int menu_encode_mecard = 2131427376;
        public static final int menu_encode_vcard = 2131427377;
        public static final int menu_help = 2131427378;
        public static final int menu_history = 2131427379;
        public static final int menu_settings = 2131427380;
        public static final int menu_share = 2131427381;
        public static final int msg_bulk_mode_scanned = 2131427382;
        public static final int msg_camera_framework_bug = 2131427383;
        public static final int msg_default_format = 2131427384;
        public static final int msg_default_meta = 2131427385;
        public static final int msg_default_mms_subject = 2131427386;
        public static final int msg_default_status = 2131427387;
        public static final int msg_default_time = 2131427388;
        public static final int msg_default_type = 2131427389;
        public static final int msg_encode_contents_failed = 2131427390;
        public static final int msg_google_books = 2131427391;
        public static final int msg_google_product = 2131427392;
        public static final int msg_intent_failed = 2131427393;
        public static final int msg_redirect = 2131427394;
        public static final int msg_sbc_book_not_searchable = 2131427395;
        public static final int msg_sbc_failed = 2131427396;
        public static final int msg_sbc_no_page_returned = 2131427397;
        public static final int msg_sbc_page = 2131427398;
        public static final int msg_sbc_results = 2131427399;
        public static final int msg_sbc_searching_book = 2131427400;
        public static final int msg_sbc_snippet_unavailable = 2131427401;
        public static final int msg_share_explanation = 2131427402;
        public static final int msg_share_text = 2131427403;
        public static final int msg_sure = 2131427404;
        public static final int msg_unmount_usb = 2131427405;
        public static final int pick_image_intent_chooser_title = 2131427406;
        public static final int preferences_actions_title = 2131427407;
        public static final int preferences_auto_focus_title = 2131427408;
        public static final int preferences_bulk_mode_summary = 2131427409;
        public static final int preferences_bulk_mode_title = 2131427410;
        public static final int preferences_copy_to_clipboard_title = 2131427411;
        public static final int preferences_custom_product_search_summary = 2131427412;
        public static final int preferences_custom_product_search_title = 2131427413;
        public static final int preferences_decode_1D_industrial_title = 2131427414;
        public static final int preferences_decode_1D_product_title = 2131427415;
        public static final int preferences_decode_Aztec_title = 2131427416;
        public static final int preferences_decode_Data_Matrix_title = 2131427417;
        public static final int preferences_decode_PDF417_title = 2131427418;
        public static final int preferences_decode_QR_title = 2131427419;
        public static final int preferences_device_bug_workarounds_title = 2131427420;
        public static final int preferences_disable_continuous_focus_summary = 2131427421;
        public static final int preferences_disable_continuous_focus_title = 2131427422;
        public static final int preferences_disable_exposure_title = 2131427423;
        public static final int preferences_front_light_auto = 2131427424;
        public static final int preferences_front_light_off = 2131427425;
        public static final int preferences_front_light_on = 2131427426;
        public static final int preferences_front_light_summary = 2131427427;
        public static final int preferences_front_light_title = 2131427428;
        public static final int preferences_general_title = 2131427429;
        public static final int preferences_invert_scan_summary = 2131427430;
        public static final int preferences_invert_scan_title = 2131427431;
        public static final int preferences_name = 2131427432;
        public static final int preferences_play_beep_title = 2131427433;
        public static final int preferences_remember_duplicates_summary = 2131427434;
        public static final int preferences_remember_duplicates_title = 2131427435;
        public static final int preferences_result_title = 2131427436;
        public static final int preferences_scanning_title = 2131427437;
        public static final int preferences_search_country = 2131427438;
        public static final int preferences_supplemental_summary = 2131427439;
        public static final int preferences_supplemental_title = 2131427440;
        public static final int preferences_try_bsplus = 2131427441;
        public static final int preferences_try_bsplus_summary = 2131427442;
        public static final int preferences_vibrate_title = 2131427443;
        public static final int result_address_book = 2131427444;
        public static final int result_calendar = 2131427445;
        public static final int result_email_address = 2131427446;
        public static final int result_geo = 2131427447;
        public static final int result_isbn = 2131427448;
        public static final int result_product = 2131427449;
        public static final int result_sms = 2131427450;
        public static final int result_tel = 2131427451;
        public static final int result_text = 2131427452;
        public static final int result_uri = 2131427453;
        public static final int result_wifi = 2131427454;
        public static final int sbc_name = 2131427455;
        public static final int tdpkit_agree = 2131427456;
        public static final int tdpkit_app_name = 2131427457;
        public static final int tdpkit_background_image_desc = 2131427458;
        public static final int tdpkit_cancel_button = 2131427459;
        public static final int tdpkit_currently_using_mobile_network = 2131427460;
        public static final int tdpkit_disagree = 2131427461;
        public static final int tdpkit_done_button = 2131427462;
        public static final int tdpkit_eula_text = 2131427463;
        public static final int tdpkit_eula_title = 2131427464;
        public static final int tdpkit_hint_msg = 2131427465;
        public static final int tdpkit_iqo_custom_url_scheme = 2131427466;
        public static final int tdpkit_keyboard_done = 2131427467;
        public static final int tdpkit_keyboard_go = 2131427468;
        public static final int tdpkit_keyboard_next = 2131427469;
        public static final int tdpkit_keyboard_return = 2131427470;
        public static final int tdpkit_keyboard_search = 2131427471;
        public static final int tdpkit_keyboard_send = 2131427472;
        public static final int tdpkit_menu_settings = 2131427473;
        public static final int tdpkit_menu_version = 2131427474;
        public static final int tdpkit_no_network_connection_available = 2131427475;
        public static final int tdpkit_photopicker_camera = 2131427476;
        public static final int tdpkit_photopicker_cancel = 2131427477;
        public static final int tdpkit_photopicker_photo = 2131427478;
        public static final int tdpkit_photopicker_photoAndVideo = 2131427479;
        public static final int tdpkit_photopicker_please_select = 2131427480;
        public static final int tdpkit_photopicker_video = 2131427481;
        public static final int tdpkit_photopicker_videoCamera = 2131427482;
        public static final int tdpkit_press_again_to_quit = 2131427483;
        public static final int tdpkit_record_button = 2131427484;
        public static final int tdpkit_tdp_custom_url_scheme = 2131427485;
        public static final int tdpkit_title_activity = 2131427486;
        public static final int tdpkit_version = 2131427487;
        public static final int wifi_changing_network = 2131427488;
        public static final int wifi_ssid_label = 2131427489;
        public static final int wifi_type_label = 2131427490;

        private string() {
        }
    }

    public static final class style {
        public static final int CaptureTheme = 2131492865;
        public static final int MyDialogStyle = 2131492866;
        public static final int ResultButton = 2131492867;
        public static final int ShareButton = 2131492868;
        public static final int tdpkit_app_theme = 2131492870;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] CropImageView = new int[]{attr.cropAspectRatioX, attr.cropAspectRatioY, attr.cropAutoZoomEnabled, attr.cropBackgroundColor, attr.cropBorderCornerColor, attr.cropBorderCornerLength, attr.cropBorderCornerOffset, attr.cropBorderCornerThickness, attr.cropBorderLineColor, attr.cropBorderLineThickness, attr.cropFixAspectRatio, attr.cropGuidelines, attr.cropGuidelinesColor, attr.cropGuidelinesThickness, attr.cropInitialCropWindowPaddingRatio, attr.cropMaxCropResultHeightPX, attr.cropMaxCropResultWidthPX, attr.cropMaxZoom, attr.cropMinCropResultHeightPX, attr.cropMinCropResultWidthPX, attr.cropMinCropWindowHeight, attr.cropMinCropWindowWidth, attr.cropMultiTouchEnabled, attr.cropScaleType, attr.cropShape, attr.cropShowCropOverlay, attr.cropShowProgressBar, attr.cropSnapRadius, attr.cropTouchRadius};
        public static final int CropImageView_cropAspectRatioX = 0;
        public static final int CropImageView_cropAspectRatioY = 1;
        public static final int CropImageView_cropAutoZoomEnabled = 2;
        public static final int CropImageView_cropBackgroundColor = 3;
        public static final int CropImageView_cropBorderCornerColor = 4;
        public static final int CropImageView_cropBorderCornerLength = 5;
        public static final int CropImageView_cropBorderCornerOffset = 6;
        public static final int CropImageView_cropBorderCornerThickness = 7;
        public static final int CropImageView_cropBorderLineColor = 8;
        public static final int CropImageView_cropBorderLineThickness = 9;
        public static final int CropImageView_cropFixAspectRatio = 10;
        public static final int CropImageView_cropGuidelines = 11;
        public static final int CropImageView_cropGuidelinesColor = 12;
        public static final int CropImageView_cropGuidelinesThickness = 13;
        public static final int CropImageView_cropInitialCropWindowPaddingRatio = 14;
        public static final int CropImageView_cropMaxCropResultHeightPX = 15;
        public static final int CropImageView_cropMaxCropResultWidthPX = 16;
        public static final int CropImageView_cropMaxZoom = 17;
        public static final int CropImageView_cropMinCropResultHeightPX = 18;
        public static final int CropImageView_cropMinCropResultWidthPX = 19;
        public static final int CropImageView_cropMinCropWindowHeight = 20;
        public static final int CropImageView_cropMinCropWindowWidth = 21;
        public static final int CropImageView_cropMultiTouchEnabled = 22;
        public static final int CropImageView_cropScaleType = 23;
        public static final int CropImageView_cropShape = 24;
        public static final int CropImageView_cropShowCropOverlay = 25;
        public static final int CropImageView_cropShowProgressBar = 26;
        public static final int CropImageView_cropSnapRadius = 27;
        public static final int CropImageView_cropTouchRadius = 28;

        private styleable() {
        }
    }

    public static final class xml {
        public static final int preferences = 2131623936;

        private xml() {
        }
    }

    private R() {
    }
}
