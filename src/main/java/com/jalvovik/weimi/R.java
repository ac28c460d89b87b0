package com.jalvovik.weimi;

public final class R {
	
	public static final class anim {
		public static final int activity_hide = 0x7f040000;
		public static final int activity_show = 0x7f040001;
		public static final int alpha_hide = 0x7f040002;
		public static final int alpha_show = 0x7f040003;
		public static final int hold = 0x7f040004;
		public static final int in_bottom_to_up = 0x7f040005;
		public static final int in_left_to_right = 0x7f040006;
		public static final int in_right_to_left = 0x7f040007;
		public static final int out_left_to_right = 0x7f040008;
		public static final int out_right_to_left = 0x7f040009;
		public static final int out_up_to_bottom = 0x7f04000a;
		public static final int popup_hide = 0x7f04000b;
		public static final int popup_show = 0x7f04000c;
		public static final int scale_hide = 0x7f04000d;
		public static final int scale_show = 0x7f04000e;
		public static final int umeng_fb_slide_in_from_left = 0x7f04000f;
		public static final int umeng_fb_slide_in_from_right = 0x7f040010;
		public static final int umeng_fb_slide_out_from_left = 0x7f040011;
		public static final int umeng_fb_slide_out_from_right = 0x7f040012;
	}
	public static final class array {
		public static final int emails = 0x7f0d0000;
	}
	public static final class attr {
		public static final int acalcheight = 0x7f010006;
		public static final int aheight = 0x7f010005;
		public static final int aspect = 0x7f010003;
		public static final int awidth = 0x7f010004;
		public static final int bg = 0x7f010000;
		public static final int centered = 0x7f01001a;
		public static final int click_remove_id = 0x7f010017;
		public static final int collapsed_height = 0x7f010007;
		public static final int drag_enabled = 0x7f010011;
		public static final int drag_handle_id = 0x7f010015;
		public static final int drag_scroll_start = 0x7f010008;
		public static final int drag_start_mode = 0x7f010014;
		public static final int drop_animation_duration = 0x7f010010;
		public static final int fillColor = 0x7f01001e;
		public static final int fling_handle_id = 0x7f010016;
		public static final int float_alpha = 0x7f01000d;
		public static final int float_background_color = 0x7f01000a;
		public static final int gap = 0x7f01002a;
		public static final int icon = 0x7f010027;
		public static final int margin = 0x7f010028;
		public static final int max = 0x7f010026;
		public static final int maxHeight = 0x7f010029;
		public static final int max_drag_scroll_speed = 0x7f010009;
		public static final int pageColor = 0x7f01001f;
		public static final int radius = 0x7f010020;
		public static final int remove_animation_duration = 0x7f01000f;
		public static final int remove_enabled = 0x7f010013;
		public static final int remove_mode = 0x7f01000b;
		public static final int rotate = 0x7f010001;
		public static final int roundHeight = 0x7f010024;
		public static final int roundWidth = 0x7f010023;
		public static final int selectedColor = 0x7f01001b;
		public static final int slide_shuffle_speed = 0x7f01000e;
		public static final int snap = 0x7f010021;
		public static final int sort_enabled = 0x7f010012;
		public static final int src = 0x7f010002;
		public static final int strokeColor = 0x7f010022;
		public static final int strokeWidth = 0x7f01001c;
		public static final int text = 0x7f010025;
		public static final int track_drag_sort = 0x7f01000c;
		public static final int unselectedColor = 0x7f01001d;
		public static final int use_default_controller = 0x7f010018;
		public static final int vpiCirclePageIndicatorStyle = 0x7f010019;
	}
	public static final class bool {
		public static final int default_circle_indicator_centered = 0x7f070000;
		public static final int default_circle_indicator_snap = 0x7f070001;
	}
	public static final class color {
		public static final int EmoticonInputViewBg = 0x7f080003;
		public static final int EmoticonInputViewItemBg = 0x7f080004;
		public static final int EmoticonInputViewItemText = 0x7f080005;
		public static final int EmoticonSettingsBg = 0x7f080006;
		public static final int bg = 0x7f08002f;
		public static final int black = 0x7f08000b;
		public static final int black_transparent = 0x7f08000c;
		public static final int blue = 0x7f080013;
		public static final int coffee = 0x7f080014;
		public static final int dark_blue = 0x7f080019;
		public static final int dark_coffee = 0x7f08001a;
		public static final int default_circle_indicator_fill_color = 0x7f080000;
		public static final int default_circle_indicator_page_color = 0x7f080001;
		public static final int default_circle_indicator_stroke_color = 0x7f080002;
		public static final int gold = 0x7f080015;
		public static final int gray = 0x7f080011;
		public static final int gray_transparent = 0x7f080012;
		public static final int green = 0x7f080016;
		public static final int item_content = 0x7f08001d;
		public static final int item_gray = 0x7f080020;
		public static final int item_hint = 0x7f08001e;
		public static final int item_red = 0x7f08001f;
		public static final int item_title = 0x7f08001c;
		public static final int man_feed_bg = 0x7f080025;
		public static final int man_selector = 0x7f080027;
		public static final int orange = 0x7f08000e;
		public static final int pink = 0x7f080017;
		public static final int pink_orange = 0x7f080018;
		public static final int red = 0x7f08000f;
		public static final int red_pink = 0x7f08001b;
		public static final int red_transparent = 0x7f08000d;
		public static final int score1 = 0x7f080028;
		public static final int score2 = 0x7f080029;
		public static final int score3 = 0x7f08002a;
		public static final int score4 = 0x7f08002b;
		public static final int score5 = 0x7f08002c;
		public static final int score_grid_bg = 0x7f080026;
		public static final int selector_color_black_white = 0x7f080032;
		public static final int selector_color_content_white = 0x7f080033;
		public static final int selector_color_gray_white = 0x7f080034;
		public static final int selector_color_hint_white = 0x7f080035;
		public static final int selector_color_title_blue = 0x7f080036;
		public static final int selector_color_title_red = 0x7f080037;
		public static final int selector_color_title_white = 0x7f080038;
		public static final int selector_color_white_black = 0x7f080039;
		public static final int selector_color_white_hint = 0x7f08003a;
		public static final int selector_color_white_title = 0x7f08003b;
		public static final int spinner = 0x7f08002e;
		public static final int spinner_press = 0x7f08002d;
		public static final int tag1 = 0x7f080021;
		public static final int tag2 = 0x7f080022;
		public static final int tag3 = 0x7f080023;
		public static final int tag4 = 0x7f080024;
		public static final int transparent = 0x7f080007;
		public static final int umeng_fb_color_btn_normal = 0x7f080031;
		public static final int umeng_fb_color_btn_pressed = 0x7f080030;
		public static final int white = 0x7f080008;
		public static final int white2 = 0x7f080009;
		public static final int white_transparent = 0x7f08000a;
		public static final int yellow = 0x7f080010;
	}
	public static final class dimen {
		public static final int default_circle_indicator_radius = 0x7f0a0000;
		public static final int default_circle_indicator_stroke_width = 0x7f0a0001;
		public static final int text_big = 0x7f0a0003;
		public static final int text_normal = 0x7f0a0002;
	}
	public static final class drawable {
		public static final int anon_invite = 0x7f020000;
		public static final int anon_invite_selected = 0x7f020001;
		public static final int anonymous_user = 0x7f020002;
		public static final int arrow_down_coffer = 0x7f020003;
		public static final int arrow_left_coffer = 0x7f020004;
		public static final int arrow_notice = 0x7f020005;
		public static final int arrow_right_coffer = 0x7f020006;
		public static final int audio_ico = 0x7f020007;
		public static final int auth_follow_cb_chd = 0x7f020008;
		public static final int auth_follow_cb_unc = 0x7f020009;
		public static final int auth_title_back = 0x7f02000a;
		public static final int avatar_upload = 0x7f02000b;
		public static final int avatar_upload_fold = 0x7f02000c;
		public static final int avatar_upload_press = 0x7f02000d;
		public static final int baoliao_detail_user_avatar = 0x7f02000e;
		public static final int baoliao_detail_user_avatar2 = 0x7f02000f;
		public static final int baoliao_pic_bg = 0x7f020010;
		public static final int bg_top = 0x7f020011;
		public static final int bg_white_big = 0x7f020012;
		public static final int bg_white_big_press = 0x7f020013;
		public static final int bottom_bg = 0x7f020014;
		public static final int bottom_btn_bg = 0x7f020015;
		public static final int bottom_btn_bg_pressed = 0x7f020016;
		public static final int bottom_shadow = 0x7f020017;
		public static final int btn_add = 0x7f020018;
		public static final int btn_add_gray = 0x7f020019;
		public static final int btn_add_man = 0x7f02001a;
		public static final int btn_add_man_press = 0x7f02001b;
		public static final int btn_add_press = 0x7f02001c;
		public static final int btn_ask = 0x7f02001d;
		public static final int btn_ask_press = 0x7f02001e;
		public static final int btn_back_nor = 0x7f02001f;
		public static final int btn_cancel_back = 0x7f020020;
		public static final int btn_coffer = 0x7f020021;
		public static final int btn_coffer_pressed = 0x7f020022;
		public static final int btn_delete = 0x7f020023;
		public static final int btn_face = 0x7f020024;
		public static final int btn_face_left = 0x7f020025;
		public static final int btn_face_left_press = 0x7f020026;
		public static final int btn_face_press = 0x7f020027;
		public static final int btn_face_right = 0x7f020028;
		public static final int btn_face_right_press = 0x7f020029;
		public static final int btn_guide = 0x7f02002a;
		public static final int btn_guide_press = 0x7f02002b;
		public static final int btn_key = 0x7f02002c;
		public static final int btn_key_press = 0x7f02002d;
		public static final int btn_long_white = 0x7f02002e;
		public static final int btn_long_white_press = 0x7f02002f;
		public static final int btn_mi = 0x7f020030;
		public static final int btn_mi_press = 0x7f020031;
		public static final int btn_more_gray = 0x7f020032;
		public static final int btn_next = 0x7f020033;
		public static final int btn_next_press = 0x7f020034;
		public static final int btn_niming = 0x7f020035;
		public static final int btn_niming_press = 0x7f020036;
		public static final int btn_niming_select = 0x7f020037;
		public static final int btn_niming_select_press = 0x7f020038;
		public static final int btn_plus = 0x7f020039;
		public static final int btn_plus_press = 0x7f02003a;
		public static final int btn_red = 0x7f02003b;
		public static final int btn_red_press = 0x7f02003c;
		public static final int btn_reduce = 0x7f02003d;
		public static final int btn_reduce_press = 0x7f02003e;
		public static final int btn_score = 0x7f02003f;
		public static final int btn_score_add = 0x7f020040;
		public static final int btn_search = 0x7f020041;
		public static final int btn_search_pressed = 0x7f020042;
		public static final int btn_share = 0x7f020043;
		public static final int btn_share_press = 0x7f020044;
		public static final int btn_tag_no_selected = 0x7f020045;
		public static final int btn_tag_selected = 0x7f020046;
		public static final int btn_voice = 0x7f020047;
		public static final int btn_voice_press = 0x7f020048;
		public static final int btn_yinsi = 0x7f020049;
		public static final int btn_yinsi_press = 0x7f02004a;
		public static final int cancel = 0x7f02004b;
		public static final int cancel_pressed = 0x7f02004c;
		public static final int chat_btn_bg = 0x7f02004d;
		public static final int chat_left = 0x7f02004e;
		public static final int chat_photo = 0x7f02004f;
		public static final int chat_right = 0x7f020050;
		public static final int chat_voice = 0x7f020051;
		public static final int comment_count = 0x7f020052;
		public static final int complete_button = 0x7f020053;
		public static final int complete_button_pressed = 0x7f020054;
		public static final int create_man = 0x7f020055;
		public static final int create_man_press = 0x7f020056;
		public static final int create_miyu = 0x7f020057;
		public static final int create_miyu_pressed = 0x7f020058;
		public static final int del = 0x7f020059;
		public static final int delete = 0x7f02005a;
		public static final int divider_long = 0x7f02005b;
		public static final int edit_bg = 0x7f02005c;
		public static final int edittext_back = 0x7f02005d;
		public static final int face_bizui = 0x7f02005e;
		public static final int face_chi = 0x7f02005f;
		public static final int face_ciya = 0x7f020060;
		public static final int face_dai = 0x7f020061;
		public static final int face_daxiao = 0x7f020062;
		public static final int face_e = 0x7f020063;
		public static final int face_guilian = 0x7f020064;
		public static final int face_haidao = 0x7f020065;
		public static final int face_han = 0x7f020066;
		public static final int face_heng = 0x7f020067;
		public static final int face_jiong = 0x7f020068;
		public static final int face_ku = 0x7f020069;
		public static final int face_kulou = 0x7f02006a;
		public static final int face_meng = 0x7f02006b;
		public static final int face_miao = 0x7f02006c;
		public static final int face_nu = 0x7f02006d;
		public static final int face_pidan = 0x7f02006e;
		public static final int face_press = 0x7f02006f;
		public static final int face_shuai = 0x7f020070;
		public static final int face_tu = 0x7f020071;
		public static final int face_weixiao = 0x7f020072;
		public static final int face_xihuan = 0x7f020073;
		public static final int failed_face = 0x7f020074;
		public static final int feed_content_input_bg = 0x7f020075;
		public static final int feed_hide_bg = 0x7f020076;
		public static final int feed_more = 0x7f020077;
		public static final int feed_more_pressed = 0x7f020078;
		public static final int feed_pics_bg = 0x7f020079;
		public static final int feed_user_avatar_bg = 0x7f02007a;
		public static final int flower_icon = 0x7f02007b;
		public static final int fqx_share_renren = 0x7f02007c;
		public static final int fqx_share_sina = 0x7f02007d;
		public static final int fqx_share_weixi_friend = 0x7f02007e;
		public static final int fqx_share_weixi_friends = 0x7f02007f;
		public static final int fresh_arrow_gray = 0x7f020080;
		public static final int friend_bg = 0x7f020081;
		public static final int friend_bg_focus = 0x7f020082;
		public static final int friend_label = 0x7f020083;
		public static final int friend_operate = 0x7f020084;
		public static final int friend_operate_pressed = 0x7f020085;
		public static final int go = 0x7f020086;
		public static final int go_pressed = 0x7f020087;
		public static final int gray_point = 0x7f020088;
		public static final int green_button = 0x7f020089;
		public static final int green_button_pressed = 0x7f02008a;
		public static final int guide_1 = 0x7f02008b;
		public static final int guide_2 = 0x7f02008c;
		public static final int guide_3 = 0x7f02008d;
		public static final int has_img = 0x7f02008e;
		public static final int heart = 0x7f02008f;
		public static final int heart_1 = 0x7f020090;
		public static final int heart_1_half = 0x7f020091;
		public static final int heart_2 = 0x7f020092;
		public static final int heart_2_half = 0x7f020093;
		public static final int heart_3 = 0x7f020094;
		public static final int heart_3_half = 0x7f020095;
		public static final int heart_4 = 0x7f020096;
		public static final int heart_4_half = 0x7f020097;
		public static final int heart_5 = 0x7f020098;
		public static final int heart_5_half = 0x7f020099;
		public static final int heart_empty = 0x7f02009a;
		public static final int ic_action_search = 0x7f02009b;
		public static final int ic_launcher = 0x7f02009c;
		public static final int ico = 0x7f02009d;
		public static final int ico_big = 0x7f02009e;
		public static final int ico_dianping = 0x7f02009f;
		public static final int ico_dianping_press = 0x7f0200a0;
		public static final int ico_fujin = 0x7f0200a1;
		public static final int ico_fujin_press = 0x7f0200a2;
		public static final int ico_new = 0x7f0200a3;
		public static final int ico_new_press = 0x7f0200a4;
		public static final int ico_remen = 0x7f0200a5;
		public static final int ico_remen_press = 0x7f0200a6;
		public static final int ico_school = 0x7f0200a7;
		public static final int ico_school_press = 0x7f0200a8;
		public static final int icon_man = 0x7f0200a9;
		public static final int image_loading_default = 0x7f0200aa;
		public static final int img_cancel = 0x7f0200ab;
		public static final int invite = 0x7f0200ac;
		public static final int invite_press = 0x7f0200ad;
		public static final int invite_success = 0x7f0200ae;
		public static final int invite_wait = 0x7f0200af;
		public static final int invite_wait_press = 0x7f0200b0;
		public static final int ku_big = 0x7f0200b1;
		public static final int light_switch = 0x7f0200b2;
		public static final int like_button = 0x7f0200b3;
		public static final int like_button_pressed = 0x7f0200b4;
		public static final int line = 0x7f0200b5;
		public static final int login_renren = 0x7f0200b6;
		public static final int login_renren_press = 0x7f0200b7;
		public static final int login_weibo = 0x7f0200b8;
		public static final int login_weibo_press = 0x7f0200b9;
		public static final int logo = 0x7f0200ba;
		public static final int logo_douban = 0x7f0200bb;
		public static final int logo_email = 0x7f0200bc;
		public static final int logo_evernote = 0x7f0200bd;
		public static final int logo_facebook = 0x7f0200be;
		public static final int logo_foursquare = 0x7f0200bf;
		public static final int logo_googleplus = 0x7f0200c0;
		public static final int logo_kaixin = 0x7f0200c1;
		public static final int logo_linkedin = 0x7f0200c2;
		public static final int logo_neteasemicroblog = 0x7f0200c3;
		public static final int logo_qzone = 0x7f0200c4;
		public static final int logo_renren = 0x7f0200c5;
		public static final int logo_shortmessage = 0x7f0200c6;
		public static final int logo_sinaweibo = 0x7f0200c7;
		public static final int logo_sohumicroblog = 0x7f0200c8;
		public static final int logo_tencentweibo = 0x7f0200c9;
		public static final int logo_twitter = 0x7f0200ca;
		public static final int logo_wechat = 0x7f0200cb;
		public static final int logo_wechatmoments = 0x7f0200cc;
		public static final int logo_youdao = 0x7f0200cd;
		public static final int man_avatar_bg = 0x7f0200ce;
		public static final int man_detail_btns = 0x7f0200cf;
		public static final int man_detail_btns_pressed = 0x7f0200d0;
		public static final int meng_big = 0x7f0200d1;
		public static final int message_gray = 0x7f0200d2;
		public static final int message_red = 0x7f0200d3;
		public static final int mid_btn_bg = 0x7f0200d4;
		public static final int mid_btn_bg_pressed = 0x7f0200d5;
		public static final int miyu_more = 0x7f0200d6;
		public static final int miyu_more_pressed = 0x7f0200d7;
		public static final int miyu_photo = 0x7f0200d8;
		public static final int miyu_photo_pressed = 0x7f0200d9;
		public static final int miyu_write = 0x7f0200da;
		public static final int no_baoliao_bg = 0x7f0200db;
		public static final int no_baoliao_icon = 0x7f0200dc;
		public static final int no_miyu_icon = 0x7f0200dd;
		public static final int notice_bg = 0x7f0200de;
		public static final int pencil = 0x7f0200df;
		public static final int permit = 0x7f0200e0;
		public static final int permit_pressed = 0x7f0200e1;
		public static final int photo_test_1_bg = 0x7f0200e2;
		public static final int photo_test_1_cat_female = 0x7f0200e3;
		public static final int photo_test_1_cat_male = 0x7f0200e4;
		public static final int photo_test_2_bg = 0x7f0200e5;
		public static final int photo_test_2_ellipse = 0x7f0200e6;
		public static final int photo_test_2_title = 0x7f0200e7;
		public static final int photo_test_3_bottom_bg = 0x7f0200e8;
		public static final int photo_test_3_logo = 0x7f0200e9;
		public static final int photo_test_btn_female = 0x7f0200ea;
		public static final int photo_test_btn_female_pressed = 0x7f0200eb;
		public static final int photo_test_btn_male = 0x7f0200ec;
		public static final int photo_test_btn_male_pressed = 0x7f0200ed;
		public static final int photo_test_cloud = 0x7f0200ee;
		public static final int photo_test_ico = 0x7f0200ef;
		public static final int photo_test_share_bg = 0x7f0200f0;
		public static final int photp_fold_transparent = 0x7f0200f1;
		public static final int pin = 0x7f0200f2;
		public static final int point = 0x7f0200f3;
		public static final int point_checked = 0x7f0200f4;
		public static final int pop_bg = 0x7f0200f5;
		public static final int prompt1 = 0x7f0200f6;
		public static final int prompt2 = 0x7f0200f7;
		public static final int prompt3 = 0x7f0200f8;
		public static final int prompt4 = 0x7f0200f9;
		public static final int prompt_bg = 0x7f0200fa;
		public static final int prompt_fold = 0x7f0200fb;
		public static final int prompt_shadow = 0x7f0200fc;
		public static final int qq_bind = 0x7f0200fd;
		public static final int qq_logo = 0x7f0200fe;
		public static final int qq_unbind = 0x7f0200ff;
		public static final int qr = 0x7f020100;
		public static final int rank_group_bottom = 0x7f020101;
		public static final int rank_group_bottom_pressed = 0x7f020102;
		public static final int record = 0x7f020103;
		public static final int record_more = 0x7f020104;
		public static final int record_over = 0x7f020105;
		public static final int record_play = 0x7f020106;
		public static final int record_popdown = 0x7f020107;
		public static final int record_popup = 0x7f020108;
		public static final int record_pressed = 0x7f020109;
		public static final int record_process = 0x7f02010a;
		public static final int record_process_current = 0x7f02010b;
		public static final int record_progress = 0x7f02010c;
		public static final int record_stop = 0x7f02010d;
		public static final int record_vol = 0x7f02010e;
		public static final int reg_avatar_bg = 0x7f02010f;
		public static final int reg_btn = 0x7f020110;
		public static final int reg_btn_press = 0x7f020111;
		public static final int reg_icon_album = 0x7f020112;
		public static final int reg_icon_photo = 0x7f020113;
		public static final int reg_notice = 0x7f020114;
		public static final int relationship_bg_coffer = 0x7f020115;
		public static final int relationship_bg_red = 0x7f020116;
		public static final int renren_bind = 0x7f020117;
		public static final int renren_logo = 0x7f020118;
		public static final int renren_unbind = 0x7f020119;
		public static final int round_black_transparent = 0x7f02011a;
		public static final int round_red_transparent = 0x7f02011b;
		public static final int round_tag1 = 0x7f02011c;
		public static final int round_white = 0x7f02011d;
		public static final int score_bg = 0x7f02011e;
		public static final int score_confirm = 0x7f02011f;
		public static final int score_confirm_press = 0x7f020120;
		public static final int score_delete = 0x7f020121;
		public static final int score_delete_press = 0x7f020122;
		public static final int score_edit_bg = 0x7f020123;
		public static final int score_rect = 0x7f020124;
		public static final int score_score_bg = 0x7f020125;
		public static final int scores_bg = 0x7f020126;
		public static final int search_bg = 0x7f020127;
		public static final int selector_anon_invite_btn = 0x7f020128;
		public static final int selector_audio_record_prompt = 0x7f020129;
		public static final int selector_avatar_upload = 0x7f02012a;
		public static final int selector_baoliao_more = 0x7f02012b;
		public static final int selector_bottom_btn = 0x7f02012c;
		public static final int selector_btn_add = 0x7f02012d;
		public static final int selector_btn_add_man = 0x7f02012e;
		public static final int selector_btn_add_tag = 0x7f02012f;
		public static final int selector_btn_ask = 0x7f020130;
		public static final int selector_btn_big_white = 0x7f020131;
		public static final int selector_btn_coffer = 0x7f020132;
		public static final int selector_btn_face = 0x7f020133;
		public static final int selector_btn_face_left = 0x7f020134;
		public static final int selector_btn_face_right = 0x7f020135;
		public static final int selector_btn_go = 0x7f020136;
		public static final int selector_btn_guide = 0x7f020137;
		public static final int selector_btn_key = 0x7f020138;
		public static final int selector_btn_like = 0x7f020139;
		public static final int selector_btn_long_white = 0x7f02013a;
		public static final int selector_btn_mi = 0x7f02013b;
		public static final int selector_btn_next = 0x7f02013c;
		public static final int selector_btn_niming = 0x7f02013d;
		public static final int selector_btn_photo_test_female = 0x7f02013e;
		public static final int selector_btn_photo_test_male = 0x7f02013f;
		public static final int selector_btn_plus = 0x7f020140;
		public static final int selector_btn_red = 0x7f020141;
		public static final int selector_btn_reduce = 0x7f020142;
		public static final int selector_btn_reg = 0x7f020143;
		public static final int selector_btn_score_add = 0x7f020144;
		public static final int selector_btn_search = 0x7f020145;
		public static final int selector_btn_share = 0x7f020146;
		public static final int selector_btn_voice = 0x7f020147;
		public static final int selector_btn_yinsi = 0x7f020148;
		public static final int selector_cancel = 0x7f020149;
		public static final int selector_chat_btn_bg = 0x7f02014a;
		public static final int selector_color_man_item = 0x7f02014b;
		public static final int selector_color_university_button = 0x7f02014c;
		public static final int selector_complete_button = 0x7f02014d;
		public static final int selector_create_man = 0x7f02014e;
		public static final int selector_create_miyu = 0x7f02014f;
		public static final int selector_face = 0x7f020150;
		public static final int selector_feed_add_pic_button = 0x7f020151;
		public static final int selector_feed_more = 0x7f020152;
		public static final int selector_friend_operate = 0x7f020153;
		public static final int selector_green_button = 0x7f020154;
		public static final int selector_ico_bangdan = 0x7f020155;
		public static final int selector_ico_dianping = 0x7f020156;
		public static final int selector_ico_near = 0x7f020157;
		public static final int selector_ico_new = 0x7f020158;
		public static final int selector_ico_school = 0x7f020159;
		public static final int selector_invite = 0x7f02015a;
		public static final int selector_invite_wait = 0x7f02015b;
		public static final int selector_login_renren = 0x7f02015c;
		public static final int selector_login_weibo = 0x7f02015d;
		public static final int selector_man_detail_btns = 0x7f02015e;
		public static final int selector_message_icon = 0x7f02015f;
		public static final int selector_mid_btn = 0x7f020160;
		public static final int selector_miyu_more = 0x7f020161;
		public static final int selector_permit = 0x7f020162;
		public static final int selector_photo_rect = 0x7f020163;
		public static final int selector_point = 0x7f020164;
		public static final int selector_rank_group_bottom = 0x7f020165;
		public static final int selector_record = 0x7f020166;
		public static final int selector_record_item = 0x7f020167;
		public static final int selector_score_confirm = 0x7f020168;
		public static final int selector_score_delete = 0x7f020169;
		public static final int selector_show_friend = 0x7f02016a;
		public static final int selector_single_btn = 0x7f02016b;
		public static final int selector_sms_button = 0x7f02016c;
		public static final int selector_tab_dianping = 0x7f02016d;
		public static final int selector_tab_miyu = 0x7f02016e;
		public static final int selector_tab_setting = 0x7f02016f;
		public static final int selector_tab_shoucang = 0x7f020170;
		public static final int selector_top_btn = 0x7f020171;
		public static final int selector_topic_btn = 0x7f020172;
		public static final int selector_topic_fold = 0x7f020173;
		public static final int selector_topic_like = 0x7f020174;
		public static final int selector_topic_more = 0x7f020175;
		public static final int selector_topic_reply = 0x7f020176;
		public static final int selector_topics_left_btn = 0x7f020177;
		public static final int selector_topics_middle_btn = 0x7f020178;
		public static final int selector_topics_right_btn = 0x7f020179;
		public static final int selector_university_search = 0x7f02017a;
		public static final int self_label = 0x7f02017b;
		public static final int setting = 0x7f02017c;
		public static final int share_large = 0x7f02017d;
		public static final int share_tb_back = 0x7f02017e;
		public static final int share_vp_back = 0x7f02017f;
		public static final int sharesdk_logo_qq = 0x7f020180;
		public static final int sharesdk_logo_qzone = 0x7f020181;
		public static final int sharesdk_logo_renren = 0x7f020182;
		public static final int sharesdk_logo_shortmessage = 0x7f020183;
		public static final int sharesdk_logo_sinaweibo = 0x7f020184;
		public static final int sharesdk_logo_tencentweibo = 0x7f020185;
		public static final int sharesdk_logo_wechat = 0x7f020186;
		public static final int sharesdk_logo_wechatmoments = 0x7f020187;
		public static final int show_friend_bg = 0x7f020188;
		public static final int show_friend_bg_unchecked = 0x7f020189;
		public static final int sina_bind = 0x7f02018a;
		public static final int sina_unbind = 0x7f02018b;
		public static final int single_btn = 0x7f02018c;
		public static final int single_btn_pressed = 0x7f02018d;
		public static final int sms_button = 0x7f02018e;
		public static final int sms_button_pressed = 0x7f02018f;
		public static final int ssdk_auth_title_back = 0x7f020190;
		public static final int ssdk_back_arr = 0x7f020191;
		public static final int ssdk_logo = 0x7f020192;
		public static final int ssdk_title_div = 0x7f020193;
		public static final int sticker_detail_banner_fb = 0x7f020194;
		public static final int sticker_detail_download_btn_text = 0x7f020195;
		public static final int sticker_detail_download_disabled = 0x7f020196;
		public static final int sticker_detail_download_normal = 0x7f020197;
		public static final int sticker_detail_download_pressed = 0x7f020198;
		public static final int sticker_detail_download_selector = 0x7f020199;
		public static final int sticker_detail_preview_bg = 0x7f02019a;
		public static final int sticker_editbar_bg = 0x7f02019b;
		public static final int sticker_editbar_edit_bg = 0x7f02019c;
		public static final int sticker_emoji_backspace_normal = 0x7f02019d;
		public static final int sticker_emoji_backspace_pressed = 0x7f02019e;
		public static final int sticker_emoji_backspace_selector = 0x7f02019f;
		public static final int sticker_item_bg_pressed = 0x7f0201a0;
		public static final int sticker_item_bg_selector = 0x7f0201a1;
		public static final int sticker_manage_delete_normal = 0x7f0201a2;
		public static final int sticker_manage_delete_pressed = 0x7f0201a3;
		public static final int sticker_manage_delete_selector = 0x7f0201a4;
		public static final int sticker_manage_order_finish_normal = 0x7f0201a5;
		public static final int sticker_manage_order_finish_pressed = 0x7f0201a6;
		public static final int sticker_manage_order_normal = 0x7f0201a7;
		public static final int sticker_manage_order_pressed = 0x7f0201a8;
		public static final int sticker_manage_orderbar_normal = 0x7f0201a9;
		public static final int sticker_manage_orderbar_pressed = 0x7f0201aa;
		public static final int sticker_manage_orderbar_selector = 0x7f0201ab;
		public static final int sticker_more_download_button_selector = 0x7f0201ac;
		public static final int sticker_more_download_cell_bg = 0x7f0201ad;
		public static final int sticker_more_download_normal = 0x7f0201ae;
		public static final int sticker_more_download_pressed = 0x7f0201af;
		public static final int sticker_more_downloaded = 0x7f0201b0;
		public static final int sticker_more_progressbar = 0x7f0201b1;
		public static final int sticker_nav_button_1order_selector = 0x7f0201b2;
		public static final int sticker_nav_button_back_normal = 0x7f0201b3;
		public static final int sticker_nav_button_back_pressed = 0x7f0201b4;
		public static final int sticker_nav_button_back_selector = 0x7f0201b5;
		public static final int sticker_nav_button_setting_normal = 0x7f0201b6;
		public static final int sticker_nav_button_setting_pressed = 0x7f0201b7;
		public static final int sticker_nav_button_setting_selector = 0x7f0201b8;
		public static final int sticker_open_btn_normal = 0x7f0201b9;
		public static final int sticker_open_btn_pressed = 0x7f0201ba;
		public static final int sticker_open_btn_selector = 0x7f0201bb;
		public static final int sticker_preview_floating_bg = 0x7f0201bc;
		public static final int sticker_tab_bg = 0x7f0201bd;
		public static final int sticker_tab_emoji = 0x7f0201be;
		public static final int sticker_tab_more = 0x7f0201bf;
		public static final int sticker_tab_selected = 0x7f0201c0;
		public static final int sticker_title_bg = 0x7f0201c1;
		public static final int stranger_label = 0x7f0201c2;
		public static final int success = 0x7f0201c3;
		public static final int tab_dianping = 0x7f0201c4;
		public static final int tab_dianping_press = 0x7f0201c5;
		public static final int tab_miyu = 0x7f0201c6;
		public static final int tab_miyu_press = 0x7f0201c7;
		public static final int tab_setting = 0x7f0201c8;
		public static final int tab_setting_press = 0x7f0201c9;
		public static final int tab_shoucang = 0x7f0201ca;
		public static final int tab_shoucang_press = 0x7f0201cb;
		public static final int tape = 0x7f0201cc;
		public static final int thumb = 0x7f0201cd;
		public static final int title_back = 0x7f0201ce;
		public static final int title_shadow = 0x7f0201cf;
		public static final int top_btn_bg = 0x7f0201d0;
		public static final int top_btn_bg_pressed = 0x7f0201d1;
		public static final int top_shadow = 0x7f0201d2;
		public static final int topic_big_fold = 0x7f0201d3;
		public static final int topic_btn = 0x7f0201d4;
		public static final int topic_btn_pressed = 0x7f0201d5;
		public static final int topic_comment = 0x7f0201d6;
		public static final int topic_comment2 = 0x7f0201d7;
		public static final int topic_comment_divider = 0x7f0201d8;
		public static final int topic_fold = 0x7f0201d9;
		public static final int topic_fold_press = 0x7f0201da;
		public static final int topic_like = 0x7f0201db;
		public static final int topic_like_selected = 0x7f0201dc;
		public static final int topic_more = 0x7f0201dd;
		public static final int topic_more_pressed = 0x7f0201de;
		public static final int topic_notification = 0x7f0201df;
		public static final int topic_reply = 0x7f0201e0;
		public static final int topic_reply_pressed = 0x7f0201e1;
		public static final int topic_top = 0x7f0201e2;
		public static final int topics_left_btn = 0x7f0201e3;
		public static final int topics_left_btn_pressed = 0x7f0201e4;
		public static final int topics_middle_btn = 0x7f0201e5;
		public static final int topics_middle_btn_pressed = 0x7f0201e6;
		public static final int topics_right_btn = 0x7f0201e7;
		public static final int topics_right_btn_pressed = 0x7f0201e8;
		public static final int umeng_common_gradient_green = 0x7f0201e9;
		public static final int umeng_common_gradient_orange = 0x7f0201ea;
		public static final int umeng_common_gradient_red = 0x7f0201eb;
		public static final int umeng_fb_arrow_right = 0x7f0201ec;
		public static final int umeng_fb_back_normal = 0x7f0201ed;
		public static final int umeng_fb_back_selected = 0x7f0201ee;
		public static final int umeng_fb_back_selector = 0x7f0201ef;
		public static final int umeng_fb_bar_bg = 0x7f0201f0;
		public static final int umeng_fb_btn_bg_selector = 0x7f0201f1;
		public static final int umeng_fb_conversation_bg = 0x7f0201f2;
		public static final int umeng_fb_gradient_green = 0x7f0201f3;
		public static final int umeng_fb_gradient_orange = 0x7f0201f4;
		public static final int umeng_fb_gray_frame = 0x7f0201f5;
		public static final int umeng_fb_list_item = 0x7f0201f6;
		public static final int umeng_fb_list_item_pressed = 0x7f0201f7;
		public static final int umeng_fb_list_item_selector = 0x7f0201f8;
		public static final int umeng_fb_logo = 0x7f0201f9;
		public static final int umeng_fb_point_new = 0x7f0201fa;
		public static final int umeng_fb_point_normal = 0x7f0201fb;
		public static final int umeng_fb_reply_left_bg = 0x7f0201fc;
		public static final int umeng_fb_reply_right_bg = 0x7f0201fd;
		public static final int umeng_fb_see_list_normal = 0x7f0201fe;
		public static final int umeng_fb_see_list_pressed = 0x7f0201ff;
		public static final int umeng_fb_see_list_selector = 0x7f020200;
		public static final int umeng_fb_statusbar_icon = 0x7f020201;
		public static final int umeng_fb_submit_selector = 0x7f020202;
		public static final int umeng_fb_tick_normal = 0x7f020203;
		public static final int umeng_fb_tick_selected = 0x7f020204;
		public static final int umeng_fb_tick_selector = 0x7f020205;
		public static final int umeng_fb_top_banner = 0x7f020206;
		public static final int umeng_fb_user_bubble = 0x7f020207;
		public static final int umeng_fb_write_normal = 0x7f020208;
		public static final int umeng_fb_write_pressed = 0x7f020209;
		public static final int umeng_fb_write_selector = 0x7f02020a;
		public static final int umeng_update_button_cancel_normal = 0x7f02020b;
		public static final int umeng_update_button_cancel_selector = 0x7f02020c;
		public static final int umeng_update_button_cancel_tap = 0x7f02020d;
		public static final int umeng_update_button_ok_normal = 0x7f02020e;
		public static final int umeng_update_button_ok_selector = 0x7f02020f;
		public static final int umeng_update_button_ok_tap = 0x7f020210;
		public static final int umeng_update_dialog_bg = 0x7f020211;
		public static final int umeng_update_title_bg = 0x7f020212;
		public static final int umeng_update_wifi_disable = 0x7f020213;
		public static final int university_search = 0x7f020214;
		public static final int university_search_pressed = 0x7f020215;
		public static final int unlike_button = 0x7f020216;
		public static final int unlike_button_pressed = 0x7f020217;
		public static final int web_comment = 0x7f020218;
		public static final int weibo_logo = 0x7f020219;
		public static final int white_point = 0x7f02021a;
	}
	public static final class id {
		public static final int about = 0x7f060118;
		public static final int add_baoliao = 0x7f06006d;
		public static final int add_mobile = 0x7f060094;
		public static final int add_score = 0x7f06006c;
		public static final int advice = 0x7f06011b;
		public static final int album_list = 0x7f06006a;
		public static final int appwall = 0x7f06011c;
		public static final int arrow = 0x7f06002d;
		public static final int arrow_right = 0x7f06001f;
		public static final int avatar = 0x7f060023;
		public static final int avatar1 = 0x7f0600bd;
		public static final int avatar2 = 0x7f0600be;
		public static final int avatar3 = 0x7f0600bf;
		public static final int avatar4 = 0x7f0600c0;
		public static final int avatar5 = 0x7f0600c1;
		public static final int avatar6 = 0x7f0600c2;
		public static final int bannerImage = 0x7f060150;
		public static final int bannerImageFg = 0x7f060151;
		public static final int baoliao_content = 0x7f060037;
		public static final int baoliao_detail_man_avatar = 0x7f060054;
		public static final int baoliao_detail_user_avatar = 0x7f060056;
		public static final int baoliao_detail_user_name = 0x7f060059;
		public static final int bg = 0x7f060026;
		public static final int bind = 0x7f060114;
		public static final int bottomLay = 0x7f06000b;
		public static final int btn = 0x7f06011f;
		public static final int btn1 = 0x7f060032;
		public static final int btn2 = 0x7f060033;
		public static final int btn3 = 0x7f060034;
		public static final int btnArea = 0x7f06015c;
		public static final int btnDate = 0x7f060045;
		public static final int btnDelete = 0x7f060194;
		public static final int btnFemale = 0x7f06007d;
		public static final int btnGo = 0x7f06007f;
		public static final int btnHighlight = 0x7f06015b;
		public static final int btnLay = 0x7f060038;
		public static final int btnLike = 0x7f0600d1;
		public static final int btnMale = 0x7f06007e;
		public static final int btnNew = 0x7f0600af;
		public static final int btnUniversity = 0x7f060047;
		public static final int btn_add = 0x7f0600ab;
		public static final int btn_ask = 0x7f06003e;
		public static final int btn_back = 0x7f060147;
		public static final int btn_confirm = 0x7f060198;
		public static final int btn_delete = 0x7f060074;
		public static final int btn_emojo = 0x7f0600dc;
		public static final int btn_face = 0x7f0600d6;
		public static final int btn_fav = 0x7f060072;
		public static final int btn_left = 0x7f060110;
		public static final int btn_man = 0x7f060099;
		public static final int btn_more = 0x7f060051;
		public static final int btn_name = 0x7f06002b;
		public static final int btn_niming = 0x7f0600d5;
		public static final int btn_order = 0x7f060158;
		public static final int btn_photo = 0x7f060039;
		public static final int btn_quit = 0x7f060030;
		public static final int btn_rank = 0x7f06010c;
		public static final int btn_record = 0x7f06003a;
		public static final int btn_reply = 0x7f06009f;
		public static final int btn_report = 0x7f0600ac;
		public static final int btn_right = 0x7f06000a;
		public static final int btn_search = 0x7f060071;
		public static final int btn_send = 0x7f0600d7;
		public static final int btn_setting = 0x7f060148;
		public static final int btn_share = 0x7f0600d2;
		public static final int btn_switch = 0x7f060191;
		public static final int btn_voice = 0x7f060190;
		public static final int btn_zuo = 0x7f0600db;
		public static final int buttonLay = 0x7f0600a1;
		public static final int catFemale = 0x7f06007b;
		public static final int catMale = 0x7f06007c;
		public static final int clear = 0x7f06008a;
		public static final int clickRemove = 0x7f060000;
		public static final int codeLay = 0x7f060085;
		public static final int color = 0x7f060193;
		public static final int comment = 0x7f060163;
		public static final int comment_content = 0x7f0600cd;
		public static final int comment_count = 0x7f0600d4;
		public static final int comment_user_avatar = 0x7f0600c8;
		public static final int comment_user_name = 0x7f0600cb;
		public static final int comments = 0x7f060109;
		public static final int content = 0x7f060097;
		public static final int contentLay = 0x7f0600c3;
		public static final int date = 0x7f0600ce;
		public static final int day = 0x7f0600ad;
		public static final int delete = 0x7f0600d3;
		public static final int desc = 0x7f060120;
		public static final int descLabel = 0x7f060153;
		public static final int description = 0x7f060160;
		public static final int downloadButton = 0x7f060154;
		public static final int downloadProgressView = 0x7f060143;
		public static final int download_icon = 0x7f0600b6;
		public static final int download_name = 0x7f0600b7;
		public static final int dummy_title = 0x7f060144;
		public static final int edit = 0x7f0600eb;
		public static final int editLay = 0x7f060197;
		public static final int ellipse = 0x7f060080;
		public static final int email = 0x7f060069;
		public static final int emojis_pager = 0x7f060149;
		public static final int emoticons_grid = 0x7f06013b;
		public static final int emoticons_tab = 0x7f06014c;
		public static final int faceView = 0x7f060052;
		public static final int face_input = 0x7f060027;
		public static final int fav = 0x7f060129;
		public static final int feed_applying = 0x7f0600e6;
		public static final int feed_comment_count = 0x7f0600e8;
		public static final int feed_content = 0x7f0600e3;
		public static final int feed_hide_content = 0x7f0600e5;
		public static final int feed_like = 0x7f0600e7;
		public static final int feed_list = 0x7f06006b;
		public static final int feed_photo = 0x7f060187;
		public static final int feed_pic = 0x7f0600e4;
		public static final int feed_show_content = 0x7f0600e2;
		public static final int feed_time = 0x7f0600e0;
		public static final int feed_user_avatar = 0x7f0600dd;
		public static final int feed_user_name = 0x7f0600de;
		public static final int feed_user_relationship = 0x7f0600df;
		public static final int file = 0x7f060098;
		public static final int flingRemove = 0x7f060001;
		public static final int fold = 0x7f0600c9;
		public static final int fold1 = 0x7f060132;
		public static final int fold2 = 0x7f060133;
		public static final int fold3 = 0x7f060134;
		public static final int fold4 = 0x7f060135;
		public static final int fold5 = 0x7f060136;
		public static final int follower = 0x7f06005e;
		public static final int follower_avatar = 0x7f06005b;
		public static final int follower_name = 0x7f06005c;
		public static final int friend_account = 0x7f060064;
		public static final int from = 0x7f060057;
		public static final int from_album = 0x7f06008d;
		public static final int from_camera = 0x7f06008c;
		public static final int gfLay = 0x7f0600f2;
		public static final int gridLay = 0x7f0600d8;
		public static final int gridView = 0x7f0600d9;
		public static final int groupView = 0x7f06018a;
		public static final int has_audio = 0x7f060168;
		public static final int has_img = 0x7f060167;
		public static final int has_man = 0x7f060169;
		public static final int headView = 0x7f06013a;
		public static final int history = 0x7f06012a;
		public static final int home_title = 0x7f060146;
		public static final int homeview_layout_title = 0x7f060159;
		public static final int hot = 0x7f0600a4;
		public static final int icon = 0x7f060063;
		public static final int imageLay = 0x7f060188;
		public static final int imageView = 0x7f060040;
		public static final int img = 0x7f060067;
		public static final int imgBig = 0x7f0600bb;
		public static final int imgFemale = 0x7f060079;
		public static final int imgGif = 0x7f060157;
		public static final int imgMale = 0x7f06007a;
		public static final int imgNew = 0x7f0600b0;
		public static final int imgProgress = 0x7f0600c6;
		public static final int imgSwitch = 0x7f060025;
		public static final int img_arrow = 0x7f060036;
		public static final int indicator = 0x7f06014a;
		public static final int info = 0x7f06005d;
		public static final int interestLay = 0x7f0600f5;
		public static final int interestView = 0x7f0600f6;
		public static final int invite_cancel = 0x7f060066;
		public static final int invited = 0x7f06019d;
		public static final int is_self = 0x7f0600cc;
		public static final int item = 0x7f06013d;
		public static final int item_img = 0x7f06013f;
		public static final int item_root = 0x7f06013c;
		public static final int item_title = 0x7f060140;
		public static final int label1 = 0x7f0600fa;
		public static final int label2 = 0x7f0600fb;
		public static final int label3 = 0x7f0600fc;
		public static final int label4 = 0x7f0600fd;
		public static final int labelLay = 0x7f0600f9;
		public static final int lay = 0x7f06011e;
		public static final int left = 0x7f060117;
		public static final int line = 0x7f06015d;
		public static final int list = 0x7f06000d;
		public static final int listview = 0x7f060145;
		public static final int logo = 0x7f060082;
		public static final int logout = 0x7f06011d;
		public static final int manLay = 0x7f0600fe;
		public static final int man_avatar = 0x7f0600e9;
		public static final int man_avatar_lay = 0x7f060053;
		public static final int man_del = 0x7f06009a;
		public static final int man_detail_goto = 0x7f060055;
		public static final int man_follow = 0x7f06006e;
		public static final int man_more = 0x7f06006f;
		public static final int man_name = 0x7f0600ea;
		public static final int man_score = 0x7f06004e;
		public static final int man_scores = 0x7f0600ee;
		public static final int markImageView = 0x7f060142;
		public static final int mask = 0x7f06013e;
		public static final int members = 0x7f06002a;
		public static final int miyu_attachment = 0x7f060050;
		public static final int miyu_content = 0x7f06004f;
		public static final int mobile = 0x7f0600b3;
		public static final int mobile1 = 0x7f060090;
		public static final int mobile2 = 0x7f060091;
		public static final int mobile3 = 0x7f060092;
		public static final int mobile4 = 0x7f060093;
		public static final int month = 0x7f0600ae;
		public static final int my_mobile = 0x7f06008f;
		public static final int mycomment = 0x7f060128;
		public static final int mytopic = 0x7f060127;
		public static final int name = 0x7f060024;
		public static final int nameLabel = 0x7f060152;
		public static final int nameLay = 0x7f0600ca;
		public static final int nick = 0x7f06009b;
		public static final int no_friend = 0x7f06012c;
		public static final int no_gps = 0x7f06012b;
		public static final int notice = 0x7f06008e;
		public static final int notification = 0x7f06002f;
		public static final int notification_background = 0x7f06012d;
		public static final int notification_icon = 0x7f06012f;
		public static final int notification_layout = 0x7f06012e;
		public static final int notification_name = 0x7f060131;
		public static final int notification_title = 0x7f060130;
		public static final int onDown = 0x7f060002;
		public static final int onLongPress = 0x7f060004;
		public static final int onMove = 0x7f060003;
		public static final int password = 0x7f060010;
		public static final int permit = 0x7f06005f;
		public static final int photo = 0x7f0600cf;
		public static final int photoLay = 0x7f06003f;
		public static final int photo_test = 0x7f060111;
		public static final int pic = 0x7f060108;
		public static final int positionLay = 0x7f06010e;
		public static final int positionView = 0x7f06010f;
		public static final int previewImage = 0x7f060155;
		public static final int progress = 0x7f06019c;
		public static final int progress_qq = 0x7f060020;
		public static final int progress_renren = 0x7f06001b;
		public static final int progress_sina = 0x7f060016;
		public static final int prompt = 0x7f06010d;
		public static final int promptLay = 0x7f060096;
		public static final int promptMessage = 0x7f06018e;
		public static final int promptMiyu = 0x7f06018f;
		public static final int prompt_photo_test = 0x7f060112;
		public static final int promt_user_near = 0x7f060113;
		public static final int publish = 0x7f0600a3;
		public static final int publishLay = 0x7f060125;
		public static final int pull_to_refresh_header = 0x7f06019f;
		public static final int pull_to_refresh_header_parent = 0x7f06019e;
		public static final int pull_to_refresh_image = 0x7f0601a0;
		public static final int pull_to_refresh_progress = 0x7f0601a2;
		public static final int pull_to_refresh_text = 0x7f0601a3;
		public static final int pull_to_refresh_updated_at = 0x7f0601a1;
		public static final int purview = 0x7f060138;
		public static final int qq = 0x7f06001d;
		public static final int qq_bind = 0x7f060021;
		public static final int qq_ico = 0x7f06001e;
		public static final int quote = 0x7f0600a6;
		public static final int quote_content = 0x7f0600a7;
		public static final int qzone = 0x7f060078;
		public static final int reasonLay = 0x7f060122;
		public static final int recommend = 0x7f060116;
		public static final int recordView = 0x7f060028;
		public static final int record_del = 0x7f06003d;
		public static final int record_lvjing = 0x7f06009e;
		public static final int record_more = 0x7f06009c;
		public static final int record_play = 0x7f06009d;
		public static final int record_over_popdown = 0x7f06003c;
		public static final int record_over_time = 0x7f06003b;
		public static final int record_sec = 0x7f0600d0;
		public static final int record_timer = 0x7f06019a;
		public static final int record_vol1 = 0x7f060199;
		public static final int record_vol2 = 0x7f06019b;
		public static final int refuse = 0x7f060060;
		public static final int renren = 0x7f060018;
		public static final int renren_bind = 0x7f06001c;
		public static final int renren_ico = 0x7f060019;
		public static final int renren_to = 0x7f06001a;
		public static final int reply = 0x7f0600a2;
		public static final int rightLay = 0x7f06018b;
		public static final int right_coffer = 0x7f0600bc;
		public static final int root = 0x7f060022;
		public static final int score_applying = 0x7f060105;
		public static final int score_comment_count = 0x7f060107;
		public static final int score_content = 0x7f060139;
		public static final int score_hide_content = 0x7f060104;
		public static final int score_info = 0x7f060137;
		public static final int score_like = 0x7f060106;
		public static final int score_list = 0x7f060073;
		public static final int score_show_content = 0x7f060103;
		public static final int score_time = 0x7f060102;
		public static final int score_user_avatar = 0x7f0600ff;
		public static final int score_user_name = 0x7f060100;
		public static final int score_user_relationship = 0x7f060101;
		public static final int scrollview = 0x7f06014f;
		public static final int search = 0x7f060089;
		public static final int setting = 0x7f060115;
		public static final int settingpass = 0x7f06000f;
		public static final int settings_emotion_btn_delete = 0x7f06014e;
		public static final int settings_emotion_btn_download = 0x7f060141;
		public static final int settings_emotion_btn_order = 0x7f06014d;
		public static final int shareLay = 0x7f060086;
		public static final int sign = 0x7f0600a9;
		public static final int signLay = 0x7f060189;
		public static final int sina = 0x7f060013;
		public static final int sina_bind = 0x7f060017;
		public static final int sina_ico = 0x7f060014;
		public static final int sina_to = 0x7f060015;
		public static final int sms = 0x7f060065;
		public static final int star_1 = 0x7f060049;
		public static final int star_2 = 0x7f06004a;
		public static final int star_3 = 0x7f06004b;
		public static final int star_4 = 0x7f06004c;
		public static final int star_5 = 0x7f06004d;
		public static final int stickerImageView = 0x7f0600c5;
		public static final int stickerInputView = 0x7f060192;
		public static final int stickers_pager = 0x7f06014b;
		public static final int submit = 0x7f060061;
		public static final int tab1 = 0x7f06010a;
		public static final int tab2 = 0x7f06010b;
		public static final int tabitem_seprater = 0x7f06015a;
		public static final int tagLay = 0x7f060042;
		public static final int tags = 0x7f0600f0;
		public static final int tags_content = 0x7f0600ef;
		public static final int tags_empty = 0x7f0600f1;
		public static final int tencentWeibo = 0x7f060077;
		public static final int text = 0x7f0600b5;
		public static final int textLay = 0x7f060196;
		public static final int textTitle = 0x7f060156;
		public static final int thumb = 0x7f060195;
		public static final int time = 0x7f06005a;
		public static final int time_ignore = 0x7f060011;
		public static final int title = 0x7f06000c;
		public static final int titleLay = 0x7f060005;
		public static final int toast_image = 0x7f06015e;
		public static final int toast_text = 0x7f06015f;
		public static final int topLay = 0x7f06000e;
		public static final int topic_like = 0x7f060162;
		public static final int topic_list = 0x7f0600a5;
		public static final int topic_name = 0x7f0600a0;
		public static final int topicnick = 0x7f0600b2;
		public static final int tqq = 0x7f060095;
		public static final int txt1 = 0x7f060164;
		public static final int txt2 = 0x7f060165;
		public static final int txtComment = 0x7f060084;
		public static final int txtConstellation = 0x7f0600ed;
		public static final int txtContent = 0x7f0600c4;
		public static final int txtCount = 0x7f0600f8;
		public static final int txtCreator = 0x7f06002e;
		public static final int txtDate = 0x7f060046;
		public static final int txtDesc = 0x7f060121;
		public static final int txtDescription = 0x7f060123;
		public static final int txtDistance = 0x7f0600e1;
		public static final int txtGf = 0x7f0600f3;
		public static final int txtGfCount = 0x7f0600f4;
		public static final int txtInterest = 0x7f0600f7;
		public static final int txtMessageCount = 0x7f06018d;
		public static final int txtMiyuCount = 0x7f06018c;
		public static final int txtMobile = 0x7f0600b4;
		public static final int txtName = 0x7f06002c;
		public static final int txtNew = 0x7f0600b1;
		public static final int txtNick = 0x7f060041;
		public static final int txtNotice = 0x7f060035;
		public static final int txtPrompt = 0x7f060029;
		public static final int txtProvince = 0x7f060124;
		public static final int txtRelation = 0x7f060058;
		public static final int txtReply = 0x7f060166;
		public static final int txtScore = 0x7f060083;
		public static final int txtService = 0x7f060009;
		public static final int txtSign = 0x7f0600aa;
		public static final int txtTag = 0x7f060043;
		public static final int txtTime = 0x7f0600a8;
		public static final int txtTitle = 0x7f060070;
		public static final int txtUniversity = 0x7f060048;
		public static final int txtUpdate = 0x7f06011a;
		public static final int txtUrl = 0x7f060006;
		public static final int txtVersion = 0x7f060008;
		public static final int txtVoice = 0x7f0600c7;
		public static final int txtWeibo = 0x7f0600ec;
		public static final int umeng_common_app = 0x7f06016a;
		public static final int umeng_common_appIcon = 0x7f06016b;
		public static final int umeng_common_description = 0x7f060172;
		public static final int umeng_common_notification = 0x7f060170;
		public static final int umeng_common_notification_controller = 0x7f06016d;
		public static final int umeng_common_progress_bar = 0x7f060173;
		public static final int umeng_common_progress_text = 0x7f06016c;
		public static final int umeng_common_rich_notification_cancel = 0x7f06016f;
		public static final int umeng_common_rich_notification_continue = 0x7f06016e;
		public static final int umeng_common_title = 0x7f060171;
		public static final int umeng_fb_back = 0x7f060175;
		public static final int umeng_fb_contact_header = 0x7f060174;
		public static final int umeng_fb_contact_info = 0x7f060177;
		public static final int umeng_fb_contact_update_at = 0x7f060178;
		public static final int umeng_fb_conversation_contact_entry = 0x7f06017a;
		public static final int umeng_fb_conversation_header = 0x7f060179;
		public static final int umeng_fb_conversation_list_wrapper = 0x7f06017b;
		public static final int umeng_fb_conversation_umeng_logo = 0x7f060180;
		public static final int umeng_fb_list_reply_header = 0x7f060181;
		public static final int umeng_fb_reply_content = 0x7f06017f;
		public static final int umeng_fb_reply_content_wrapper = 0x7f06017d;
		public static final int umeng_fb_reply_date = 0x7f060182;
		public static final int umeng_fb_reply_list = 0x7f06017c;
		public static final int umeng_fb_save = 0x7f060176;
		public static final int umeng_fb_send = 0x7f06017e;
		public static final int umeng_update_content = 0x7f060184;
		public static final int umeng_update_id_cancel = 0x7f060186;
		public static final int umeng_update_id_ok = 0x7f060185;
		public static final int umeng_update_wifi_indicator = 0x7f060183;
		public static final int update_notification_progressbar = 0x7f0600ba;
		public static final int update_notification_progressblock = 0x7f0600b9;
		public static final int update_notification_progresstext = 0x7f0600b8;
		public static final int user_avatar = 0x7f06008b;
		public static final int user_near = 0x7f060062;
		public static final int version = 0x7f060119;
		public static final int viewPager = 0x7f0600da;
		public static final int viewStub = 0x7f060161;
		public static final int webview = 0x7f060012;
		public static final int weibo = 0x7f060068;
		public static final int weixi_friend = 0x7f060087;
		public static final int weixi_friends = 0x7f060088;
		public static final int weixin_friend = 0x7f060075;
		public static final int weixin_friends = 0x7f060076;
		public static final int welcome = 0x7f060007;
		public static final int white = 0x7f060081;
		public static final int wrapLay = 0x7f060044;
		public static final int write_miyu = 0x7f060126;
		public static final int yinsi_btns = 0x7f060031;
	}
	public static final class integer {
		public static final int default_circle_indicator_orientation = 0x7f090000;
	}
	public static final class layout {
		public static final int activity_about = 0x7f030000;
		public static final int activity_add_tag = 0x7f030001;
		public static final int activity_anon_invite = 0x7f030002;
		public static final int activity_app_setting = 0x7f030003;
		public static final int activity_appwall = 0x7f030004;
		public static final int activity_bind = 0x7f030005;
		public static final int activity_chat = 0x7f030006;
		public static final int activity_chat_group = 0x7f030007;
		public static final int activity_chat_group_setting = 0x7f030008;
		public static final int activity_create_feed = 0x7f030009;
		public static final int activity_create_man_info = 0x7f03000a;
		public static final int activity_create_man_score = 0x7f03000b;
		public static final int activity_create_miyu = 0x7f03000c;
		public static final int activity_feed_detail = 0x7f03000d;
		public static final int activity_friend_accept = 0x7f03000e;
		public static final int activity_friend_invite = 0x7f03000f;
		public static final int activity_friend_wait = 0x7f030010;
		public static final int activity_friends_select = 0x7f030011;
		public static final int activity_friends_setting = 0x7f030012;
		public static final int activity_hasbind = 0x7f030013;
		public static final int activity_index = 0x7f030014;
		public static final int activity_login = 0x7f030015;
		public static final int activity_man_album = 0x7f030016;
		public static final int activity_man_feed_list = 0x7f030017;
		public static final int activity_man_gf = 0x7f030018;
		public static final int activity_man_interest = 0x7f030019;
		public static final int activity_man_list = 0x7f03001a;
		public static final int activity_man_score_list = 0x7f03001b;
		public static final int activity_man_search = 0x7f03001c;
		public static final int activity_man_share = 0x7f03001d;
		public static final int activity_photo_test_1 = 0x7f03001e;
		public static final int activity_photo_test_2 = 0x7f03001f;
		public static final int activity_prompt_1 = 0x7f030020;
		public static final int activity_prompt_2 = 0x7f030021;
		public static final int activity_prompt_3 = 0x7f030022;
		public static final int activity_province = 0x7f030023;
		public static final int activity_rank_list = 0x7f030024;
		public static final int activity_reg_account = 0x7f030025;
		public static final int activity_reg_avatar = 0x7f030026;
		public static final int activity_reg_fail = 0x7f030027;
		public static final int activity_reg_invite = 0x7f030028;
		public static final int activity_share = 0x7f030029;
		public static final int activity_tabhost = 0x7f03002a;
		public static final int activity_topic_create = 0x7f03002b;
		public static final int activity_topic_detail = 0x7f03002c;
		public static final int activity_topic_list = 0x7f03002d;
		public static final int activity_topic_nick_setting = 0x7f03002e;
		public static final int activity_topic_notification = 0x7f03002f;
		public static final int activity_topic_pic = 0x7f030030;
		public static final int activity_topic_pic_list = 0x7f030031;
		public static final int activity_topic_reply = 0x7f030032;
		public static final int activity_user_detail = 0x7f030033;
		public static final int activity_user_feed_detail = 0x7f030034;
		public static final int activity_user_feed_list = 0x7f030035;
		public static final int activity_user_mobile_setting = 0x7f030036;
		public static final int activity_user_name_setting = 0x7f030037;
		public static final int activity_user_near = 0x7f030038;
		public static final int activity_user_setting = 0x7f030039;
		public static final int activity_user_sign_setting = 0x7f03003a;
		public static final int activity_webview = 0x7f03003b;
		public static final int add_tag_item = 0x7f03003c;
		public static final int anon_invite_head = 0x7f03003d;
		public static final int app_download_notification = 0x7f03003e;
		public static final int bangdan_item_1 = 0x7f03003f;
		public static final int bangdan_item_2 = 0x7f030040;
		public static final int chat_item_1 = 0x7f030041;
		public static final int chat_item_2 = 0x7f030042;
		public static final int comment_item = 0x7f030043;
		public static final int datepicker = 0x7f030044;
		public static final int detail_list_head = 0x7f030045;
		public static final int face_input = 0x7f030046;
		public static final int face_view = 0x7f030047;
		public static final int feed_baoliao_item = 0x7f030048;
		public static final int feed_list_head = 0x7f030049;
		public static final int feed_list_head_interest = 0x7f03004a;
		public static final int feed_man_item = 0x7f03004b;
		public static final int feed_near_baoliao_item = 0x7f03004c;
		public static final int feed_near_score_item = 0x7f03004d;
		public static final int feed_score_item = 0x7f03004e;
		public static final int feed_user_item = 0x7f03004f;
		public static final int foot_bind = 0x7f030050;
		public static final int fragment_dianping = 0x7f030051;
		public static final int fragment_miyu = 0x7f030052;
		public static final int fragment_mojing = 0x7f030053;
		public static final int fragment_more = 0x7f030054;
		public static final int fragment_topic = 0x7f030055;
		public static final int friend_item = 0x7f030056;
		public static final int friend_select_item = 0x7f030057;
		public static final int gf_add_dialog = 0x7f030058;
		public static final int gf_btn_add = 0x7f030059;
		public static final int gf_child_item = 0x7f03005a;
		public static final int gf_group_item = 0x7f03005b;
		public static final int guide_3 = 0x7f03005c;
		public static final int loadmore = 0x7f03005d;
		public static final int man_create_item = 0x7f03005e;
		public static final int man_head = 0x7f03005f;
		public static final int man_item = 0x7f030060;
		public static final int man_list_head = 0x7f030061;
		public static final int man_list_university_head = 0x7f030062;
		public static final int miyu_head = 0x7f030063;
		public static final int my_topics_foot = 0x7f030064;
		public static final int near_list_head = 0x7f030065;
		public static final int no_baoliao = 0x7f030066;
		public static final int no_friend = 0x7f030067;
		public static final int no_miyu = 0x7f030068;
		public static final int no_topic_notification = 0x7f030069;
		public static final int notification = 0x7f03006a;
		public static final int password_item = 0x7f03006b;
		public static final int pop_voice_play = 0x7f03006c;
		public static final int progress = 0x7f03006d;
		public static final int province_university_item = 0x7f03006e;
		public static final int rank_item_child = 0x7f03006f;
		public static final int rank_item_child_more = 0x7f030070;
		public static final int score_detail_list_head = 0x7f030071;
		public static final int search_head = 0x7f030072;
		public static final int sticker_emoji_grid = 0x7f030073;
		public static final int sticker_emoji_item = 0x7f030074;
		public static final int sticker_more_item = 0x7f030075;
		public static final int sticker_more_sticker_activity = 0x7f030076;
		public static final int sticker_panel = 0x7f030077;
		public static final int sticker_panel_popup = 0x7f030078;
		public static final int sticker_setting_item = 0x7f030079;
		public static final int sticker_sticker_detail_activity = 0x7f03007a;
		public static final int sticker_sticker_grid = 0x7f03007b;
		public static final int sticker_sticker_item = 0x7f03007c;
		public static final int sticker_sticker_item_withtext = 0x7f03007d;
		public static final int sticker_sticker_preview = 0x7f03007e;
		public static final int sticker_sticker_setting_activity = 0x7f03007f;
		public static final int sticker_tab_item = 0x7f030080;
		public static final int sticker_view_custom_horizontal_listview = 0x7f030081;
		public static final int tag_foot = 0x7f030082;
		public static final int toast = 0x7f030083;
		public static final int topic_comment_item = 0x7f030084;
		public static final int topic_detail_head = 0x7f030085;
		public static final int topic_head_item = 0x7f030086;
		public static final int topic_item = 0x7f030087;
		public static final int topic_man = 0x7f030088;
		public static final int topic_man_merge = 0x7f030089;
		public static final int topic_notification_item = 0x7f03008a;
		public static final int topics_item = 0x7f03008b;
		public static final int topics_item_top = 0x7f03008c;
		public static final int umeng_common_download_notification = 0x7f03008d;
		public static final int umeng_fb_activity_contact = 0x7f03008e;
		public static final int umeng_fb_activity_conversation = 0x7f03008f;
		public static final int umeng_fb_list_header = 0x7f030090;
		public static final int umeng_fb_list_item = 0x7f030091;
		public static final int umeng_fb_new_reply_alert_dialog = 0x7f030092;
		public static final int umeng_update_dialog = 0x7f030093;
		public static final int user_feed_head = 0x7f030094;
		public static final int user_feed_list_head = 0x7f030095;
		public static final int user_near_dialog = 0x7f030096;
		public static final int user_near_item = 0x7f030097;
		public static final int user_related_item = 0x7f030098;
		public static final int view_chat_input = 0x7f030099;
		public static final int view_friend_photo = 0x7f03009a;
		public static final int view_score_seekbar = 0x7f03009b;
		public static final int view_score_selector = 0x7f03009c;
		public static final int view_voice_record = 0x7f03009d;
		public static final int weibo_user_item = 0x7f03009e;
		public static final int widget_refresh_header = 0x7f03009f;
		public static final int yinsi_select = 0x7f0300a0;
	}
	public static final class raw {
		public static final int sound = 0x7f050000;
	}
	public static final class string {
		public static final int UMAppUpdate = 0x7f0b004c;
		public static final int UMBreak_Network = 0x7f0b0044;
		public static final int UMDialog_InstallAPK = 0x7f0b004f;
		public static final int UMGprsCondition = 0x7f0b004a;
		public static final int UMNewVersion = 0x7f0b0046;
		public static final int UMNotNow = 0x7f0b004d;
		public static final int UMTargetSize = 0x7f0b0049;
		public static final int UMToast_IsUpdating = 0x7f0b004e;
		public static final int UMUpdateContent = 0x7f0b0047;
		public static final int UMUpdateNow = 0x7f0b004b;
		public static final int UMUpdateSize = 0x7f0b0048;
		public static final int UMUpdateTitle = 0x7f0b0045;
		public static final int app_name = 0x7f0b0000;
		public static final int baoliao_applying = 0x7f0b0005;
		public static final int baoliao_hide = 0x7f0b0004;
		public static final int cancel = 0x7f0b000a;
		public static final int copyright = 0x7f0b0009;
		public static final int douban = 0x7f0b0028;
		public static final int email = 0x7f0b0024;
		public static final int evernote = 0x7f0b002a;
		public static final int facebook = 0x7f0b0020;
		public static final int finish = 0x7f0b000b;
		public static final int foursquare = 0x7f0b002d;
		public static final int google_plus_client_inavailable = 0x7f0b0018;
		public static final int googleplus = 0x7f0b002c;
		public static final int hello_world = 0x7f0b0001;
		public static final int kaixin = 0x7f0b0023;
		public static final int linkedin = 0x7f0b002b;
		public static final int list_friends = 0x7f0b0013;
		public static final int menu_settings = 0x7f0b0002;
		public static final int multi_share = 0x7f0b000f;
		public static final int neteasemicroblog = 0x7f0b0027;
		public static final int qq_client_inavailable = 0x7f0b0019;
		public static final int qzone = 0x7f0b001d;
		public static final int renren = 0x7f0b0022;
		public static final int score_applying = 0x7f0b0007;
		public static final int score_hide = 0x7f0b0006;
		public static final int select_one_plat_at_least = 0x7f0b0012;
		public static final int share = 0x7f0b000e;
		public static final int share_canceled = 0x7f0b0011;
		public static final int share_completed = 0x7f0b0010;
		public static final int share_failed = 0x7f0b001a;
		public static final int share_to = 0x7f0b000d;
		public static final int sharing = 0x7f0b000c;
		public static final int shortmessage = 0x7f0b0025;
		public static final int sinaweibo = 0x7f0b001b;
		public static final int sohumicroblog = 0x7f0b0026;
		public static final int tencentweibo = 0x7f0b001c;
		public static final int title_activity_em_more_sticker = 0x7f0b0003;
		public static final int tqq_name = 0x7f0b0008;
		public static final int twitter = 0x7f0b0021;
		public static final int umeng_common_action_cancel = 0x7f0b0032;
		public static final int umeng_common_action_continue = 0x7f0b0031;
		public static final int umeng_common_action_info_exist = 0x7f0b002e;
		public static final int umeng_common_action_pause = 0x7f0b0030;
		public static final int umeng_common_download_failed = 0x7f0b0035;
		public static final int umeng_common_download_notification_prefix = 0x7f0b0033;
		public static final int umeng_common_info_interrupt = 0x7f0b002f;
		public static final int umeng_common_network_break_alert = 0x7f0b0034;
		public static final int umeng_fb_back = 0x7f0b0038;
		public static final int umeng_fb_contact_info = 0x7f0b003b;
		public static final int umeng_fb_contact_info_hint = 0x7f0b0036;
		public static final int umeng_fb_contact_title = 0x7f0b003a;
		public static final int umeng_fb_contact_update_at = 0x7f0b0037;
		public static final int umeng_fb_notification_content_formatter_multiple_msg = 0x7f0b0043;
		public static final int umeng_fb_notification_content_formatter_single_msg = 0x7f0b0042;
		public static final int umeng_fb_notification_ticker_text = 0x7f0b0041;
		public static final int umeng_fb_powered_by = 0x7f0b0040;
		public static final int umeng_fb_reply_content_default = 0x7f0b003e;
		public static final int umeng_fb_reply_content_hint = 0x7f0b003c;
		public static final int umeng_fb_reply_date_default = 0x7f0b003f;
		public static final int umeng_fb_send = 0x7f0b003d;
		public static final int umeng_fb_title = 0x7f0b0039;
		public static final int website = 0x7f0b0015;
		public static final int wechat = 0x7f0b001e;
		public static final int wechat_client_inavailable = 0x7f0b0017;
		public static final int wechatmoments = 0x7f0b001f;
		public static final int weibo_oauth_regiseter = 0x7f0b0014;
		public static final int weibo_upload_content = 0x7f0b0016;
		public static final int youdao = 0x7f0b0029;
	}
	public static final class style {
		public static final int AppTheme = 0x7f0c0000;
		public static final int ContentOverlay = 0x7f0c0006;
		public static final int NavButtonText = 0x7f0c0002;
		public static final int TitleText = 0x7f0c0001;
		public static final int activityAnimation = 0x7f0c000a;
		public static final int pop_dialog = 0x7f0c0004;
		public static final int popupAnimation = 0x7f0c0003;
		public static final int text_shadow = 0x7f0c0007;
		public static final int text_shadow_black = 0x7f0c0008;
		public static final int text_shadow_white = 0x7f0c0009;
		public static final int transparent_dialog = 0x7f0c0005;
	}
	public static final class styleable {
		/** Attributes that can be used with a AspectKeptContainer.
	       <p>Includes the following attributes:</p>
	       <table>
	       <colgroup align="left" />
	       <colgroup align="left" />
	       <tr><th>Attribute</th><th>Description</th></tr>
	       <tr><td><code>{@link #AspectKeptContainer_src com.jalvovik.weimi:src}</code></td><td></td></tr>
	       <tr><td><code>{@link #AspectKeptContainer_aspect com.jalvovik.weimi:aspect}</code></td><td></td></tr>
	       </table>
	       @see #AspectKeptContainer_src
	       @see #AspectKeptContainer_aspect
	     */
		public static final int[] AspectKeptContainer = {
			0x7f010002, 0x7f010003
		};
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#aspect}
		  attribute's value can be found in the {@link #AspectKeptContainer} array.
		*/
		public static final int AspectKeptContainer_aspect = 1;
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#src}
		  attribute's value can be found in the {@link #AspectKeptContainer} array.
		*/
		public static final int AspectKeptContainer_src = 0;
		/** Attributes that can be used with a AutoWrapLayout.
	       <p>Includes the following attributes:</p>
	       <table>
	       <colgroup align="left" />
	       <colgroup align="left" />
	       <tr><th>Attribute</th><th>Description</th></tr>
	       <tr><td><code>{@link #AutoWrapLayout_margin com.jalvovik.weimi:margin}</code></td><td></td></tr>
	       <tr><td><code>{@link #AutoWrapLayout_maxHeight com.jalvovik.weimi:maxHeight}</code></td><td></td></tr>
	       </table>
	       @see #AutoWrapLayout_margin
	       @see #AutoWrapLayout_maxHeight
	     */
		public static final int[] AutoWrapLayout = {
			0x7f010028, 0x7f010029
		};
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#margin}
		  attribute's value can be found in the {@link #AutoWrapLayout} array.
		*/
		public static final int AutoWrapLayout_margin = 0;
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#maxHeight}
		  attribute's value can be found in the {@link #AutoWrapLayout} array.
		*/
		public static final int AutoWrapLayout_maxHeight = 1;
		/** Attributes that can be used with a CirclePageIndicator.
	       <p>Includes the following attributes:</p>
	       <table>
	       <colgroup align="left" />
	       <colgroup align="left" />
	       <tr><th>Attribute</th><th>Description</th></tr>
	       <tr><td><code>{@link #CirclePageIndicator_android_orientation android:orientation}</code></td><td></td></tr>
	       <tr><td><code>{@link #CirclePageIndicator_centered com.jalvovik.weimi:centered}</code></td><td></td></tr>
	       <tr><td><code>{@link #CirclePageIndicator_strokeWidth com.jalvovik.weimi:strokeWidth}</code></td><td></td></tr>
	       <tr><td><code>{@link #CirclePageIndicator_fillColor com.jalvovik.weimi:fillColor}</code></td><td></td></tr>
	       <tr><td><code>{@link #CirclePageIndicator_pageColor com.jalvovik.weimi:pageColor}</code></td><td></td></tr>
	       <tr><td><code>{@link #CirclePageIndicator_radius com.jalvovik.weimi:radius}</code></td><td></td></tr>
	       <tr><td><code>{@link #CirclePageIndicator_snap com.jalvovik.weimi:snap}</code></td><td></td></tr>
	       <tr><td><code>{@link #CirclePageIndicator_strokeColor com.jalvovik.weimi:strokeColor}</code></td><td></td></tr>
	       </table>
	       @see #CirclePageIndicator_android_orientation
	       @see #CirclePageIndicator_centered
	       @see #CirclePageIndicator_strokeWidth
	       @see #CirclePageIndicator_fillColor
	       @see #CirclePageIndicator_pageColor
	       @see #CirclePageIndicator_radius
	       @see #CirclePageIndicator_snap
	       @see #CirclePageIndicator_strokeColor
	     */
		public static final int[] CirclePageIndicator = {
			0x010100c4, 0x7f01001a, 0x7f01001c, 0x7f01001e, 0x7f01001f, 
			0x7f010020, 0x7f010021, 0x7f010022
		};
		/**
		  <p>This symbol is the offset where the {@link android.R.attr#orientation}
		  attribute's value can be found in the {@link #CirclePageIndicator} array.
		*/
		public static final int CirclePageIndicator_android_orientation = 0;
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#centered}
		  attribute's value can be found in the {@link #CirclePageIndicator} array.
		*/
		public static final int CirclePageIndicator_centered = 1;
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#fillColor}
		  attribute's value can be found in the {@link #CirclePageIndicator} array.
		*/
		public static final int CirclePageIndicator_fillColor = 3;
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#pageColor}
		  attribute's value can be found in the {@link #CirclePageIndicator} array.
		*/
		public static final int CirclePageIndicator_pageColor = 4;
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#radius}
		  attribute's value can be found in the {@link #CirclePageIndicator} array.
		*/
		public static final int CirclePageIndicator_radius = 5;
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#snap}
		  attribute's value can be found in the {@link #CirclePageIndicator} array.
		*/
		public static final int CirclePageIndicator_snap = 6;
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#strokeColor}
		  attribute's value can be found in the {@link #CirclePageIndicator} array.
		*/
		public static final int CirclePageIndicator_strokeColor = 7;
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#strokeWidth}
		  attribute's value can be found in the {@link #CirclePageIndicator} array.
		*/
		public static final int CirclePageIndicator_strokeWidth = 2;
		/** Attributes that can be used with a DragSortListView.
	       <p>Includes the following attributes:</p>
	       <table>
	       <colgroup align="left" />
	       <colgroup align="left" />
	       <tr><th>Attribute</th><th>Description</th></tr>
	       <tr><td><code>{@link #DragSortListView_collapsed_height com.jalvovik.weimi:collapsed_height}</code></td><td></td></tr>
	       <tr><td><code>{@link #DragSortListView_drag_scroll_start com.jalvovik.weimi:drag_scroll_start}</code></td><td></td></tr>
	       <tr><td><code>{@link #DragSortListView_max_drag_scroll_speed com.jalvovik.weimi:max_drag_scroll_speed}</code></td><td></td></tr>
	       <tr><td><code>{@link #DragSortListView_float_background_color com.jalvovik.weimi:float_background_color}</code></td><td></td></tr>
	       <tr><td><code>{@link #DragSortListView_remove_mode com.jalvovik.weimi:remove_mode}</code></td><td></td></tr>
	       <tr><td><code>{@link #DragSortListView_track_drag_sort com.jalvovik.weimi:track_drag_sort}</code></td><td></td></tr>
	       <tr><td><code>{@link #DragSortListView_float_alpha com.jalvovik.weimi:float_alpha}</code></td><td></td></tr>
	       <tr><td><code>{@link #DragSortListView_slide_shuffle_speed com.jalvovik.weimi:slide_shuffle_speed}</code></td><td></td></tr>
	       <tr><td><code>{@link #DragSortListView_remove_animation_duration com.jalvovik.weimi:remove_animation_duration}</code></td><td></td></tr>
	       <tr><td><code>{@link #DragSortListView_drop_animation_duration com.jalvovik.weimi:drop_animation_duration}</code></td><td></td></tr>
	       <tr><td><code>{@link #DragSortListView_drag_enabled com.jalvovik.weimi:drag_enabled}</code></td><td></td></tr>
	       <tr><td><code>{@link #DragSortListView_sort_enabled com.jalvovik.weimi:sort_enabled}</code></td><td></td></tr>
	       <tr><td><code>{@link #DragSortListView_remove_enabled com.jalvovik.weimi:remove_enabled}</code></td><td></td></tr>
	       <tr><td><code>{@link #DragSortListView_drag_start_mode com.jalvovik.weimi:drag_start_mode}</code></td><td></td></tr>
	       <tr><td><code>{@link #DragSortListView_drag_handle_id com.jalvovik.weimi:drag_handle_id}</code></td><td></td></tr>
	       <tr><td><code>{@link #DragSortListView_fling_handle_id com.jalvovik.weimi:fling_handle_id}</code></td><td></td></tr>
	       <tr><td><code>{@link #DragSortListView_click_remove_id com.jalvovik.weimi:click_remove_id}</code></td><td></td></tr>
	       <tr><td><code>{@link #DragSortListView_use_default_controller com.jalvovik.weimi:use_default_controller}</code></td><td></td></tr>
	       </table>
	       @see #DragSortListView_collapsed_height
	       @see #DragSortListView_drag_scroll_start
	       @see #DragSortListView_max_drag_scroll_speed
	       @see #DragSortListView_float_background_color
	       @see #DragSortListView_remove_mode
	       @see #DragSortListView_track_drag_sort
	       @see #DragSortListView_float_alpha
	       @see #DragSortListView_slide_shuffle_speed
	       @see #DragSortListView_remove_animation_duration
	       @see #DragSortListView_drop_animation_duration
	       @see #DragSortListView_drag_enabled
	       @see #DragSortListView_sort_enabled
	       @see #DragSortListView_remove_enabled
	       @see #DragSortListView_drag_start_mode
	       @see #DragSortListView_drag_handle_id
	       @see #DragSortListView_fling_handle_id
	       @see #DragSortListView_click_remove_id
	       @see #DragSortListView_use_default_controller
	     */
		public static final int[] DragSortListView = {
			0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 
			0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 
			0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 
			0x7f010016, 0x7f010017, 0x7f010018
		};
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#click_remove_id}
		  attribute's value can be found in the {@link #DragSortListView} array.
		*/
		public static final int DragSortListView_click_remove_id = 16;
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#collapsed_height}
		  attribute's value can be found in the {@link #DragSortListView} array.
		*/
		public static final int DragSortListView_collapsed_height = 0;
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#drag_enabled}
		  attribute's value can be found in the {@link #DragSortListView} array.
		*/
		public static final int DragSortListView_drag_enabled = 10;
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#drag_handle_id}
		  attribute's value can be found in the {@link #DragSortListView} array.
		*/
		public static final int DragSortListView_drag_handle_id = 14;
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#drag_scroll_start}
		  attribute's value can be found in the {@link #DragSortListView} array.
		*/
		public static final int DragSortListView_drag_scroll_start = 1;
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#drag_start_mode}
		  attribute's value can be found in the {@link #DragSortListView} array.
		*/
		public static final int DragSortListView_drag_start_mode = 13;
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#drop_animation_duration}
		  attribute's value can be found in the {@link #DragSortListView} array.
		*/
		public static final int DragSortListView_drop_animation_duration = 9;
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#fling_handle_id}
		  attribute's value can be found in the {@link #DragSortListView} array.
		*/
		public static final int DragSortListView_fling_handle_id = 15;
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#float_alpha}
		  attribute's value can be found in the {@link #DragSortListView} array.
		*/
		public static final int DragSortListView_float_alpha = 6;
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#float_background_color}
		  attribute's value can be found in the {@link #DragSortListView} array.
		*/
		public static final int DragSortListView_float_background_color = 3;
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#max_drag_scroll_speed}
		  attribute's value can be found in the {@link #DragSortListView} array.
		*/
		public static final int DragSortListView_max_drag_scroll_speed = 2;
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#remove_animation_duration}
		  attribute's value can be found in the {@link #DragSortListView} array.
		*/
		public static final int DragSortListView_remove_animation_duration = 8;
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#remove_enabled}
		  attribute's value can be found in the {@link #DragSortListView} array.
		*/
		public static final int DragSortListView_remove_enabled = 12;
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#remove_mode}
		  attribute's value can be found in the {@link #DragSortListView} array.
		*/
		public static final int DragSortListView_remove_mode = 4;
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#slide_shuffle_speed}
		  attribute's value can be found in the {@link #DragSortListView} array.
		*/
		public static final int DragSortListView_slide_shuffle_speed = 7;
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#sort_enabled}
		  attribute's value can be found in the {@link #DragSortListView} array.
		*/
		public static final int DragSortListView_sort_enabled = 11;
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#track_drag_sort}
		  attribute's value can be found in the {@link #DragSortListView} array.
		*/
		public static final int DragSortListView_track_drag_sort = 5;
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#use_default_controller}
		  attribute's value can be found in the {@link #DragSortListView} array.
		*/
		public static final int DragSortListView_use_default_controller = 17;
		/** Attributes that can be used with a GifView.
	       <p>Includes the following attributes:</p>
	       <table>
	       <colgroup align="left" />
	       <colgroup align="left" />
	       <tr><th>Attribute</th><th>Description</th></tr>
	       <tr><td><code>{@link #GifView_bg com.jalvovik.weimi:bg}</code></td><td></td></tr>
	       <tr><td><code>{@link #GifView_rotate com.jalvovik.weimi:rotate}</code></td><td></td></tr>
	       </table>
	       @see #GifView_bg
	       @see #GifView_rotate
	     */
		public static final int[] GifView = {
			0x7f010000, 0x7f010001
		};
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#bg}
		  attribute's value can be found in the {@link #GifView} array.
		*/
		public static final int GifView_bg = 0;
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#rotate}
		  attribute's value can be found in the {@link #GifView} array.
		*/
		public static final int GifView_rotate = 1;
		/** Attributes that can be used with a GroupAvatarImageView.
	       <p>Includes the following attributes:</p>
	       <table>
	       <colgroup align="left" />
	       <colgroup align="left" />
	       <tr><th>Attribute</th><th>Description</th></tr>
	       <tr><td><code>{@link #GroupAvatarImageView_gap com.jalvovik.weimi:gap}</code></td><td></td></tr>
	       </table>
	       @see #GroupAvatarImageView_gap
	     */
		public static final int[] GroupAvatarImageView = {
			0x7f01002a
		};
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#gap}
		  attribute's value can be found in the {@link #GroupAvatarImageView} array.
		*/
		public static final int GroupAvatarImageView_gap = 0;
		/** Attributes that can be used with a RatioLinearLayout.
	       <p>Includes the following attributes:</p>
	       <table>
	       <colgroup align="left" />
	       <colgroup align="left" />
	       <tr><th>Attribute</th><th>Description</th></tr>
	       <tr><td><code>{@link #RatioLinearLayout_awidth com.jalvovik.weimi:awidth}</code></td><td></td></tr>
	       <tr><td><code>{@link #RatioLinearLayout_aheight com.jalvovik.weimi:aheight}</code></td><td></td></tr>
	       <tr><td><code>{@link #RatioLinearLayout_acalcheight com.jalvovik.weimi:acalcheight}</code></td><td></td></tr>
	       </table>
	       @see #RatioLinearLayout_awidth
	       @see #RatioLinearLayout_aheight
	       @see #RatioLinearLayout_acalcheight
	     */
		public static final int[] RatioLinearLayout = {
			0x7f010004, 0x7f010005, 0x7f010006
		};
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#acalcheight}
		  attribute's value can be found in the {@link #RatioLinearLayout} array.
		*/
		public static final int RatioLinearLayout_acalcheight = 2;
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#aheight}
		  attribute's value can be found in the {@link #RatioLinearLayout} array.
		*/
		public static final int RatioLinearLayout_aheight = 1;
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#awidth}
		  attribute's value can be found in the {@link #RatioLinearLayout} array.
		*/
		public static final int RatioLinearLayout_awidth = 0;
		/** Attributes that can be used with a RoundImageView.
	       <p>Includes the following attributes:</p>
	       <table>
	       <colgroup align="left" />
	       <colgroup align="left" />
	       <tr><th>Attribute</th><th>Description</th></tr>
	       <tr><td><code>{@link #RoundImageView_roundWidth com.jalvovik.weimi:roundWidth}</code></td><td></td></tr>
	       <tr><td><code>{@link #RoundImageView_roundHeight com.jalvovik.weimi:roundHeight}</code></td><td></td></tr>
	       </table>
	       @see #RoundImageView_roundWidth
	       @see #RoundImageView_roundHeight
	     */
		public static final int[] RoundImageView = {
			0x7f010023, 0x7f010024
		};
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#roundHeight}
		  attribute's value can be found in the {@link #RoundImageView} array.
		*/
		public static final int RoundImageView_roundHeight = 1;
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#roundWidth}
		  attribute's value can be found in the {@link #RoundImageView} array.
		*/
		public static final int RoundImageView_roundWidth = 0;
		/** Attributes that can be used with a Selector.
	       <p>Includes the following attributes:</p>
	       <table>
	       <colgroup align="left" />
	       <colgroup align="left" />
	       <tr><th>Attribute</th><th>Description</th></tr>
	       <tr><td><code>{@link #Selector_text com.jalvovik.weimi:text}</code></td><td></td></tr>
	       <tr><td><code>{@link #Selector_max com.jalvovik.weimi:max}</code></td><td></td></tr>
	       <tr><td><code>{@link #Selector_icon com.jalvovik.weimi:icon}</code></td><td></td></tr>
	       </table>
	       @see #Selector_text
	       @see #Selector_max
	       @see #Selector_icon
	     */
		public static final int[] Selector = {
			0x7f010025, 0x7f010026, 0x7f010027
		};
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#icon}
		  attribute's value can be found in the {@link #Selector} array.
		*/
		public static final int Selector_icon = 2;
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#max}
		  attribute's value can be found in the {@link #Selector} array.
		*/
		public static final int Selector_max = 1;
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#text}
		  attribute's value can be found in the {@link #Selector} array.
		*/
		public static final int Selector_text = 0;
		/** Attributes that can be used with a ViewPagerIndicator.
	       <p>Includes the following attributes:</p>
	       <table>
	       <colgroup align="left" />
	       <colgroup align="left" />
	       <tr><th>Attribute</th><th>Description</th></tr>
	       <tr><td><code>{@link #ViewPagerIndicator_vpiCirclePageIndicatorStyle com.jalvovik.weimi:vpiCirclePageIndicatorStyle}</code></td><td></td></tr>
	       </table>
	       @see #ViewPagerIndicator_vpiCirclePageIndicatorStyle
	     */
		public static final int[] ViewPagerIndicator = {
			0x7f010019
		};
		/**
		  <p>This symbol is the offset where the {@link com.jalvovik.weimi.R.attr#vpiCirclePageIndicatorStyle}
		  attribute's value can be found in the {@link #ViewPagerIndicator} array.
		*/
		public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
	};
}
