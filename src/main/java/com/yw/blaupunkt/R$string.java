package com.yw.blaupunkt;

/**
 * Holds one int id for each string resource, read as R$string.name wherever a string is looked up
 * by id. Every field is a static final int with a constant initializer, so Java copies the value
 * into each class that reads it when that class is compiled. Changing a value here does not reach
 * those readers until they are compiled again. Until then, their stale copies point at a different
 * string or at none.
 */
public final class R$string {
    /**
     * The private constructor prevents instances; the class serves only as a holder for statically
     * read constants.
     */
    private R$string() {}

    /**
     * Ids run consecutively, one apart, in the order the fields appear. AlarmSetting is
     * 2131492864, Bank is 2131492865, and the last entry, yesterday, is 2131493233, so there are
     * 370 ids. Names are ordered by character code. Capitalised names come first, and an
     * underscore sorts before any lowercase letter, so addDevice_error_2 precedes add_id because
     * 'D' is below '_'. Inserting a name in the middle shifts every later id by one. Keep
     * references symbolic rather than copying the numbers into other code or stored data.
     */
    public static final int AlarmSetting = 2131492864;
    public static final int Bank = 2131492865;
    public static final int Bus = 2131492866;
    public static final int Command = 2131492867;
    public static final int DeviceList = 2131492868;
    public static final int DeviceMessage = 2131492869;
    public static final int Do_Not_Disturb = 2131492870;
    public static final int Electronic = 2131492871;
    public static final int Emergency_number = 2131492872;
    public static final int Food = 2131492873;
    public static final int History = 2131492874;
    public static final int Home = 2131492875;
    public static final int Hospital = 2131492876;
    public static final int Hotel = 2131492877;
    public static final int Message = 2131492878;
    public static final int Monitoring = 2131492879;
    public static final int Navigation = 2131492880;
    public static final int OBDDiagnosis = 2131492881;
    public static final int Options = 2131492882;
    public static final int Parkinglot = 2131492883;
    public static final int Resort = 2131492884;
    public static final int Restore_factory_settings = 2131492885;
    public static final int SOS_num = 2131492886;
    public static final int Stations = 2131492887;
    public static final int Supermarket = 2131492888;
    public static final int Tracking = 2131492889;
    public static final int UserInfo = 2131492890;
    public static final int Working_mode = 2131492891;
    /**
     * Entries prefixed abc_ share the same consecutive numbering as the other entries. They have
     * no range of their own, so adding or removing names elsewhere shifts them too.
     */
    public static final int abc_action_bar_home_description = 2131492892;
    public static final int abc_action_bar_up_description = 2131492893;
    public static final int abc_action_menu_overflow_description = 2131492894;
    public static final int abc_action_mode_done = 2131492895;
    public static final int abc_activity_chooser_view_see_all = 2131492896;
    public static final int abc_activitychooserview_choose_application = 2131492897;
    public static final int abc_capital_off = 2131492898;
    public static final int abc_capital_on = 2131492899;
    public static final int abc_font_family_body_1_material = 2131492900;
    public static final int abc_font_family_body_2_material = 2131492901;
    public static final int abc_font_family_button_material = 2131492902;
    public static final int abc_font_family_caption_material = 2131492903;
    public static final int abc_font_family_display_1_material = 2131492904;
    public static final int abc_font_family_display_2_material = 2131492905;
    public static final int abc_font_family_display_3_material = 2131492906;
    public static final int abc_font_family_display_4_material = 2131492907;
    public static final int abc_font_family_headline_material = 2131492908;
    public static final int abc_font_family_menu_material = 2131492909;
    public static final int abc_font_family_subhead_material = 2131492910;
    public static final int abc_font_family_title_material = 2131492911;
    public static final int abc_menu_alt_shortcut_label = 2131492912;
    public static final int abc_menu_ctrl_shortcut_label = 2131492913;
    public static final int abc_menu_delete_shortcut_label = 2131492914;
    public static final int abc_menu_enter_shortcut_label = 2131492915;
    public static final int abc_menu_function_shortcut_label = 2131492916;
    public static final int abc_menu_meta_shortcut_label = 2131492917;
    public static final int abc_menu_shift_shortcut_label = 2131492918;
    public static final int abc_menu_space_shortcut_label = 2131492919;
    public static final int abc_menu_sym_shortcut_label = 2131492920;
    public static final int abc_prepend_shortcut_label = 2131492921;
    public static final int abc_search_hint = 2131492922;
    public static final int abc_searchview_description_clear = 2131492923;
    public static final int abc_searchview_description_query = 2131492924;
    public static final int abc_searchview_description_search = 2131492925;
    public static final int abc_searchview_description_submit = 2131492926;
    public static final int abc_searchview_description_voice = 2131492927;
    public static final int abc_shareactionprovider_share_with = 2131492928;
    public static final int abc_shareactionprovider_share_with_application = 2131492929;
    public static final int abc_toolbar_collapse_description = 2131492930;
    public static final int action = 2131492931;
    public static final int addDevice_error_2 = 2131492932;
    public static final int addElectronic = 2131492933;
    public static final int add_id = 2131492934;
    public static final int add_id_success = 2131492935;
    public static final int add_sure = 2131492936;
    public static final int address = 2131492937;
    public static final int alarmAlert = 2131492938;
    public static final int alarmDisplacement = 2131492939;
    public static final int alarmOffline = 2131492940;
    public static final int alarmSpeeding = 2131492941;
    public static final int alarmType = 2131492942;
    public static final int alarmVibration = 2131492943;
    public static final int alertSound = 2131492944;
    public static final int alertVibration = 2131492945;
    public static final int all = 2131492946;
    public static final int app_name = 2131492947;
    public static final int arrears = 2131492948;
    public static final int baiduMap = 2131492949;
    public static final int boot_time = 2131492950;
    public static final int call = 2131492951;
    public static final int callcenternumber = 2131492952;
    public static final int cancel = 2131492953;
    /**
     * center_number, center_number2, centernumber and centernumberempty are four distinct ids.
     * Which text a screen shows depends on the exact field it names, not on how alike the names
     * look.
     */
    public static final int center_number = 2131492954;
    public static final int center_number2 = 2131492955;
    public static final int centernumber = 2131492956;
    public static final int centernumberempty = 2131492957;
    public static final int change_password = 2131492958;
    public static final int change_password_fail = 2131492959;
    public static final int change_password_success = 2131492960;
    public static final int clock_remind = 2131492961;
    public static final int close = 2131492962;
    public static final int close_upload = 2131492963;
    public static final int command_invalid = 2131492964;
    public static final int command_send_failed = 2131492965;
    public static final int command_sending = 2131492966;
    public static final int commandsave = 2131492967;
    public static final int commandsending = 2131492968;
    public static final int commandsendsuccess = 2131492969;
    public static final int commandsendtimeout = 2131492970;
    public static final int commandsendwaitresponse = 2131492971;
    public static final int commandwaitsend = 2131492972;
    /**
     * The common_google_play_services entries are numbered in the same single sequence. Their ids
     * move whenever an earlier name is added or removed.
     */
    public static final int common_google_play_services_enable_button = 2131492973;
    public static final int common_google_play_services_enable_text = 2131492974;
    public static final int common_google_play_services_enable_title = 2131492975;
    public static final int common_google_play_services_install_button = 2131492976;
    public static final int common_google_play_services_install_text = 2131492977;
    public static final int common_google_play_services_install_title = 2131492978;
    public static final int common_google_play_services_notification_channel_name = 2131492979;
    public static final int common_google_play_services_notification_ticker = 2131492980;
    public static final int common_google_play_services_unknown_issue = 2131492981;
    public static final int common_google_play_services_unsupported_text = 2131492982;
    public static final int common_google_play_services_update_button = 2131492983;
    public static final int common_google_play_services_update_text = 2131492984;
    public static final int common_google_play_services_update_title = 2131492985;
    public static final int common_google_play_services_updating_text = 2131492986;
    public static final int common_google_play_services_wear_update_text = 2131492987;
    public static final int common_open_on_phone = 2131492988;
    public static final int common_signin_button_text = 2131492989;
    public static final int common_signin_button_text_long = 2131492990;
    public static final int confirm = 2131492991;
    public static final int confirm_password = 2131492992;
    public static final int confirm_password_error = 2131492993;
    public static final int contact = 2131492994;
    public static final int contactphone = 2131492995;
    public static final int continuous_positioning = 2131492996;
    public static final int correct_time = 2131492997;
    public static final int course = 2131492998;
    /**
     * The eight course_ entries are separate ids ordered E, EN, ES, N, S, W, WN, WS, which is
     * alphabetical rather than compass order. Code that maps a heading to one of them must choose
     * the field by name, because stepping through the ids does not follow the compass.
     */
    public static final int course_E = 2131492999;
    public static final int course_EN = 2131493000;
    public static final int course_ES = 2131493001;
    public static final int course_N = 2131493002;
    public static final int course_S = 2131493003;
    public static final int course_W = 2131493004;
    public static final int course_WN = 2131493005;
    public static final int course_WS = 2131493006;
    public static final int createTime = 2131493007;
    public static final int custom_clock = 2131493008;
    public static final int custom_upload = 2131493009;
    public static final int customer = 2131493010;
    public static final int customername = 2131493011;
    public static final int daily_clock = 2131493012;
    public static final int date = 2131493013;
    public static final int day = 2131493014;
    public static final int del_device = 2131493015;
    public static final int deleteElectronic = 2131493016;
    public static final int deleteFailed = 2131493017;
    public static final int deleteSuccess = 2131493018;
    public static final int delete_voice_msg = 2131493019;
    public static final int device_notexist = 2131493020;
    public static final int device_offline = 2131493021;
    public static final int deviceexpreid = 2131493022;
    public static final int deviceinfo = 2131493023;
    public static final int devicemodel = 2131493024;
    public static final int devicename = 2131493025;
    public static final int devicenickname = 2131493026;
    public static final int devicephone = 2131493027;
    public static final int devicerestart = 2131493028;
    public static final int devicesn = 2131493029;
    public static final int dial = 2131493030;
    public static final int dial_devicephone = 2131493031;
    public static final int distance_between_you_and_car = 2131493032;
    public static final int down_load = 2131493033;
    public static final int editelEctronic = 2131493034;
    public static final int email = 2131493035;
    public static final int empty = 2131493036;
    public static final int enable = 2131493037;
    public static final int endTime = 2131493038;
    public static final int enter_interval = 2131493039;
    public static final int family_number = 2131493040;
    public static final int family_number2 = 2131493041;
    public static final int father = 2131493042;
    public static final int filter_LBS = 2131493043;
    public static final int filter_WIFI = 2131493044;
    public static final int find_new_version = 2131493045;
    public static final int find_watch = 2131493046;
    public static final int forbidden_add_id = 2131493047;
    public static final int forbidden_unbound_id = 2131493048;
    /**
     * Day names are placed by alphabetical order. For example, friday is 2131493049, monday is
     * 2131493094 and wednesday is 2131493227. A weekday index cannot be turned into one of these
     * ids by adding an offset, so each day must be mapped to its field explicitly.
     */
    public static final int friday = 2131493049;
    public static final int getdataerror = 2131493050;
    public static final int googleMap = 2131493051;
    /**
     * The gps_location_ entries sort as text, so 3600 (2131493052) and 36000 come before 60 and
     * 600 (2131493055). Their ids therefore do not rise with the number in the name.
     */
    public static final int gps_location_3600 = 2131493052;
    public static final int gps_location_36000 = 2131493053;
    public static final int gps_location_60 = 2131493054;
    public static final int gps_location_600 = 2131493055;
    public static final int hea = 2131493056;
    public static final int heart_PS = 2131493057;
    public static final int heart_demand = 2131493058;
    public static final int heart_description1 = 2131493059;
    public static final int heart_description2 = 2131493060;
    public static final int heart_description3 = 2131493061;
    public static final int history_line = 2131493062;
    public static final int hold_and_spreak = 2131493063;
    public static final int hour = 2131493064;
    public static final int id_added = 2131493065;
    public static final int id_none = 2131493066;
    public static final int install_navi_first = 2131493067;
    public static final int instructions = 2131493068;
    public static final int int_id = 2131493069;
    public static final int int_password = 2131493070;
    public static final int int_password_again = 2131493071;
    public static final int int_username = 2131493072;
    public static final int intput_device_name_empty = 2131493073;
    public static final int language = 2131493074;
    public static final int languageAndTimeZone = 2131493075;
    public static final int language_cn = 2131493076;
    public static final int language_en = 2131493077;
    public static final int lat = 2131493078;
    public static final int line = 2131493079;
    public static final int lng = 2131493080;
    public static final int load = 2131493081;
    public static final int loading = 2131493082;
    public static final int login = 2131493083;
    public static final int loginbyPlate = 2131493084;
    public static final int loginbyUserName = 2131493085;
    public static final int loging = 2131493086;
    public static final int loginkey = 2131493087;
    public static final int loginkey_timeout = 2131493088;
    public static final int logout = 2131493089;
    public static final int loosen_load = 2131493090;
    public static final int love_reward = 2131493091;
    public static final int medicine_remind = 2131493092;
    public static final int minute = 2131493093;
    public static final int monday = 2131493094;
    public static final int monitor_number = 2131493095;
    public static final int mother = 2131493096;
    public static final int movement = 2131493097;
    public static final int name = 2131493098;
    public static final int name_empty = 2131493099;
    public static final int nearby = 2131493100;
    public static final int new_password = 2131493101;
    public static final int new_password_cannot_be_empty = 2131493102;
    public static final int new_password_length_error = 2131493103;
    public static final int new_version_notice = 2131493104;
    public static final int next = 2131493105;
    public static final int nickname_exists = 2131493106;
    public static final int no_data = 2131493107;
    public static final int no_devices = 2131493108;
    public static final int no_empty = 2131493109;
    public static final int no_panorama = 2131493110;
    public static final int no_result = 2131493111;
    public static final int nocarnumber = 2131493112;
    public static final int nodevice = 2131493113;
    public static final int not_support_google_map = 2131493114;
    public static final int notenabled = 2131493115;
    public static final int notice = 2131493116;
    public static final int notice_heart = 2131493117;
    public static final int off = 2131493118;
    public static final int offline = 2131493119;
    public static final int offlinemap = 2131493120;
    public static final int oiloff = 2131493121;
    public static final int oilon = 2131493122;
    public static final int old_password = 2131493123;
    public static final int old_password_cannot_be_empty = 2131493124;
    public static final int on = 2131493125;
    public static final int online = 2131493126;
    public static final int open = 2131493127;
    public static final int other = 2131493128;
    public static final int panorama = 2131493129;
    public static final int parkingTime = 2131493130;
    public static final int password = 2131493131;
    public static final int password_cannot_be_null = 2131493132;
    public static final int password_error = 2131493133;
    public static final int phoneNumber = 2131493134;
    public static final int phonebook = 2131493135;
    public static final int plate = 2131493136;
    public static final int plate_cannot_be_null = 2131493137;
    public static final int plate_or_password_error = 2131493138;
    public static final int point_empty = 2131493139;
    public static final int point_error = 2131493140;
    public static final int privacy_policy = 2131493141;
    public static final int privacy_policy1 = 2131493142;
    public static final int process = 2131493143;
    public static final int psw_error = 2131493144;
    public static final int query_status = 2131493145;
    public static final int radius = 2131493146;
    public static final int radius_empty = 2131493147;
    public static final int radius_error = 2131493148;
    public static final int radius_error_100 = 2131493149;
    public static final int recharge = 2131493150;
    public static final int record = 2131493151;
    public static final int record_too_short = 2131493152;
    public static final int refresh_timeout = 2131493153;
    public static final int regitering_error = 2131493154;
    public static final int release_canceled = 2131493155;
    public static final int release_comletion = 2131493156;
    public static final int remain = 2131493157;
    public static final int remember = 2131493158;
    public static final int remote_monitoring = 2131493159;
    public static final int remote_reboot = 2131493160;
    public static final int removeAlert = 2131493161;
    public static final int removefence = 2131493162;
    public static final int responsetime = 2131493163;
    public static final int saturday = 2131493164;
    public static final int save = 2131493165;
    public static final int saveSucess = 2131493166;
    public static final int savefailed = 2131493167;
    public static final int search = 2131493168;
    public static final int search_menu_title = 2131493169;
    public static final int second = 2131493170;
    public static final int select_login = 2131493171;
    public static final int selectpoint = 2131493172;
    public static final int sendrecord = 2131493173;
    public static final int sendtime = 2131493174;
    public static final int serve_clause = 2131493175;
    public static final int serve_clause1 = 2131493176;
    public static final int server = 2131493177;
    public static final int server_cannot_be_null = 2131493178;
    public static final int serviceName = 2131493179;
    public static final int servicePhone = 2131493180;
    public static final int setfence = 2131493181;
    public static final int showlbs = 2131493182;
    public static final int shutdown = 2131493183;
    public static final int sign_in_note = 2131493184;
    public static final int sign_succeeded = 2131493185;
    public static final int sign_up = 2131493186;
    public static final int single_clock = 2131493187;
    public static final int single_upload = 2131493188;
    public static final int slide_cancel = 2131493189;
    public static final int soft_update = 2131493190;
    public static final int some_wrong = 2131493191;
    /**
     * sosnumber and SOS_num differ only in case and underscore, yet they are separate ids,
     * 2131493192 and 2131492886. A lookup reaches only the text bound to the exact name used.
     */
    public static final int sosnumber = 2131493192;
    public static final int speed = 2131493193;
    public static final int startTime = 2131493194;
    public static final int stationary = 2131493195;
    public static final int status_bar_notification_info_overflow = 2131493196;
    public static final int submit = 2131493197;
    public static final int sunday = 2131493198;
    public static final int sure_send_command = 2131493199;
    public static final int sure_to_delete = 2131493200;
    public static final int sure_to_delete_msg = 2131493201;
    public static final int sure_to_exit = 2131493202;
    public static final int sure_to_logout = 2131493203;
    public static final int thesday = 2131493204;
    public static final int thursday = 2131493205;
    /**
     * timeZone, time_zone and time_zone_language are three separate ids, as are
     * languageAndTimeZone and language. Swapping one for another compiles without complaint but
     * shows different text.
     */
    public static final int timeZone = 2131493206;
    public static final int time_zone = 2131493207;
    public static final int time_zone_language = 2131493208;
    public static final int today = 2131493209;
    public static final int traninterval = 2131493210;
    public static final int unbound_id = 2131493211;
    public static final int unbound_id_success = 2131493212;
    public static final int update = 2131493213;
    public static final int upload_interval = 2131493214;
    public static final int user_already_exists = 2131493215;
    public static final int userinfo = 2131493216;
    public static final int username = 2131493217;
    public static final int username_cannot_be_null = 2131493218;
    public static final int username_or_password_error = 2131493219;
    public static final int voice = 2131493220;
    public static final int voice_intercom = 2131493221;
    public static final int voice_monitoring = 2131493222;
    public static final int waring = 2131493223;
    public static final int waring_internet_error = 2131493224;
    public static final int waring_start_time_is_after_end = 2131493225;
    public static final int waring_time = 2131493226;
    public static final int wednesday = 2131493227;
    public static final int whitelist = 2131493228;
    public static final int word_wrong = 2131493229;
    public static final int work_pattern = 2131493230;
    public static final int working_time = 2131493231;
    public static final int working_time_desc = 2131493232;
    public static final int yesterday = 2131493233;
}
