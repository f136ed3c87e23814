package com.zalvovan.googleplus;

public final class R {
	public static final class attr {
		public static final int buttonSize = 0x7f020048;
		public static final int circleCrop = 0x7f020057;
		public static final int colorScheme = 0x7f020066;
		public static final int imageAspectRatio = 0x7f0200c9;
		public static final int imageAspectRatioAdjust = 0x7f0200ca;
		public static final int scopeUris = 0x7f02011d;

		private attr() {}
	}

	public static final class color {
		public static final int common_google_signin_btn_text_dark = 0x7f040041;
		public static final int common_google_signin_btn_text_dark_default = 0x7f040042;
		public static final int common_google_signin_btn_text_dark_disabled = 0x7f040043;
		public static final int common_google_signin_btn_text_dark_focused = 0x7f040044;
		public static final int common_google_signin_btn_text_dark_pressed = 0x7f040045;
		public static final int common_google_signin_btn_text_light = 0x7f040046;
		public static final int common_google_signin_btn_text_light_default = 0x7f040047;
		public static final int common_google_signin_btn_text_light_disabled = 0x7f040048;
		public static final int common_google_signin_btn_text_light_focused = 0x7f040049;
		public static final int common_google_signin_btn_text_light_pressed = 0x7f04004a;
		public static final int common_google_signin_btn_tint = 0x7f04004b;

		private color() {}
	}

	public static final class dimen {
		public static final int uiview_gnb_height = 0x7f0500f7;
		public static final int uiview_gnb_left_button_width = 0x7f0500f8;
		public static final int uiview_gnb_right_button_width = 0x7f0500f9;

		private dimen() {}
	}

	public static final class drawable {
		public static final int common_full_open_on_phone = 0x7f060075;
		public static final int common_google_signin_btn_icon_dark = 0x7f060076;
		public static final int common_google_signin_btn_icon_dark_focused = 0x7f060077;
		public static final int common_google_signin_btn_icon_dark_normal = 0x7f060078;
		public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f060079;
		public static final int common_google_signin_btn_icon_disabled = 0x7f06007a;
		public static final int common_google_signin_btn_icon_light = 0x7f06007b;
		public static final int common_google_signin_btn_icon_light_focused = 0x7f06007c;
		public static final int common_google_signin_btn_icon_light_normal = 0x7f06007d;
		public static final int common_google_signin_btn_icon_light_normal_background = 0x7f06007e;
		public static final int common_google_signin_btn_text_dark = 0x7f06007f;
		public static final int common_google_signin_btn_text_dark_focused = 0x7f060080;
		public static final int common_google_signin_btn_text_dark_normal = 0x7f060081;
		public static final int common_google_signin_btn_text_dark_normal_background = 0x7f060082;
		public static final int common_google_signin_btn_text_disabled = 0x7f060083;
		public static final int common_google_signin_btn_text_light = 0x7f060084;
		public static final int common_google_signin_btn_text_light_focused = 0x7f060085;
		public static final int common_google_signin_btn_text_light_normal = 0x7f060086;
		public static final int common_google_signin_btn_text_light_normal_background = 0x7f060087;
		public static final int googleg_disabled_color_18 = 0x7f060089;
		public static final int googleg_standard_color_18 = 0x7f06008a;
		public static final int ic_plusone_medium_off_client = 0x7f06008d;
		public static final int ic_plusone_small_off_client = 0x7f06008e;
		public static final int ic_plusone_standard_off_client = 0x7f06008f;
		public static final int ic_plusone_tall_off_client = 0x7f060090;
		public static final int nm_dialog_background = 0x7f0600cb;
		public static final int nm_dialog_left_button = 0x7f0600cc;
		public static final int nm_dialog_right_button = 0x7f0600cd;
		public static final int nm_network_error_character = 0x7f0600f0;
		public static final int nm_progress = 0x7f0600f1;
		public static final int nm_promotion_checkbox = 0x7f0600f2;
		public static final int nm_promotion_checkbox_checked = 0x7f0600f3;
		public static final int nm_promotion_checkbox_drawable = 0x7f0600f4;
		public static final int nm_promotion_close_button = 0x7f0600f5;
		public static final int nm_promotion_close_button_drawable = 0x7f0600f6;
		public static final int nm_promotion_close_button_pressed = 0x7f0600f7;
		public static final int nm_promotion_progressbar = 0x7f0600f8;
		public static final int nm_promotion_progressbar_1 = 0x7f0600f9;
		public static final int nm_promotion_progressbar_2 = 0x7f0600fa;
		public static final int nm_promotion_progressbar_3 = 0x7f0600fb;
		public static final int nm_promotion_progressbar_4 = 0x7f0600fc;
		public static final int nm_promotion_title_background = 0x7f0600fd;

		private drawable() {}
	}

	public static final class id {
		public static final int adjust_height = 0x7f07003e;
		public static final int adjust_width = 0x7f07003f;
		public static final int auto = 0x7f070044;
		public static final int dark = 0x7f07006c;
		public static final int dialog_left_button = 0x7f070070;
		public static final int dialog_message_text = 0x7f070071;
		public static final int dialog_right_button = 0x7f070072;
		public static final int icon_only = 0x7f070085;
		public static final int light = 0x7f070090;
		public static final int nm_push_content = 0x7f07010a;
		public static final int nm_push_content_image = 0x7f07010b;
		public static final int nm_push_content_layout = 0x7f07010c;
		public static final int nm_push_custom_notification = 0x7f07010d;
		public static final int nm_push_icon_image = 0x7f07010e;
		public static final int nm_push_time = 0x7f07010f;
		public static final int nm_push_title = 0x7f070110;
		public static final int none = 0x7f070171;
		public static final int standard = 0x7f0701a3;
		public static final int wide = 0x7f0701c4;

		private id() {}
	}

	public static final class integer {
		public static final int google_play_services_version = 0x7f080004;

		private integer() {}
	}

	public static final class layout {
		public static final int nm_confirm_dialog_no_titlebar = 0x7f0a0032;
		public static final int nm_network_error = 0x7f0a003c;
		public static final int nm_push_custom_notification_folded_view = 0x7f0a0040;
		public static final int nm_push_custom_notification_unfolded_image_view = 0x7f0a0041;
		public static final int nm_push_custom_notification_unfolded_text_view = 0x7f0a0042;

		private layout() {}
	}

	public static final class string {
		public static final int common_google_play_services_enable_button = 0x7f0c0045;
		public static final int common_google_play_services_enable_text = 0x7f0c0046;
		public static final int common_google_play_services_enable_title = 0x7f0c0047;
		public static final int common_google_play_services_install_button = 0x7f0c0048;
		public static final int common_google_play_services_install_text = 0x7f0c0049;
		public static final int common_google_play_services_install_title = 0x7f0c004a;
		public static final int common_google_play_services_notification_ticker = 0x7f0c004c;
		public static final int common_google_play_services_unknown_issue = 0x7f0c004d;
		public static final int common_google_play_services_unsupported_text = 0x7f0c004e;
		public static final int common_google_play_services_update_button = 0x7f0c004f;
		public static final int common_google_play_services_update_text = 0x7f0c0050;
		public static final int common_google_play_services_update_title = 0x7f0c0051;
		public static final int common_google_play_services_updating_text = 0x7f0c0052;
		public static final int common_google_play_services_wear_update_text = 0x7f0c0053;
		public static final int common_open_on_phone = 0x7f0c0054;
		public static final int common_signin_button_text = 0x7f0c0055;
		public static final int common_signin_button_text_long = 0x7f0c0056;
		public static final int nm_failed_to_purchase = 0x7f0c0082;
		public static final int nm_promotion_not_show_today = 0x7f0c0091;
		public static final int nm_promotion_unexpected_error = 0x7f0c0092;
		public static final int nm_uiview_download_game_cancle = 0x7f0c00af;
		public static final int nm_uiview_download_game_confirm = 0x7f0c00b0;
		public static final int nm_uiview_download_game_desc = 0x7f0c00b1;
		public static final int nm_uiview_network_error = 0x7f0c00b2;
		public static final int nm_uiview_ok = 0x7f0c00b3;
		public static final int nm_uiview_start_game_cancle = 0x7f0c00b4;
		public static final int nm_uiview_start_game_confirm = 0x7f0c00b5;
		public static final int nm_uiview_start_game_desc = 0x7f0c00b6;
		public static final int push_close = 0x7f0c00cc;
		public static final int push_run = 0x7f0c00cd;

		private string() {}
	}

	public static final class styleable {
		public static final int LoadingImageView_circleCrop = 0x00000000;
		public static final int LoadingImageView_imageAspectRatio = 0x00000001;
		public static final int LoadingImageView_imageAspectRatioAdjust = 0x00000002;
		public static final int SignInButton_buttonSize = 0;
		public static final int SignInButton_colorScheme = 1;
		public static final int SignInButton_scopeUris = 2;
		public static final int[] LoadingImageView = {
				0x7f020057, 0x7f0200c9, 0x7f0200ca
		};
		public static final int[] SignInButton = {
				0x7f020048, 0x7f020066, 0x7f02011d
		};

		private styleable() {}
	}

	private R() {}
}
