package com.taldaro.viewer;

/**
 * Names the app's resources under the names the viewer and kiosk code uses. Each constant is the R
 * value of a resource in src/main/res; several names may share one resource. Short names such as
 * U0 or L7 are kept as the code spells them and point at plainly named resources.
 */
public final class ViewerResources {

    private ViewerResources() {
    }

    public static final class AnimResources {
        public static final int handle_open = R.anim.handle_open;
        public static final int handle_close = R.anim.handle_close;
    }

    public static final class AttrResources {
        public static final int ANSWER_DRAWABLE_ON = R.attr.answerDrawableOn;
        public static final int ANSWER_DRAWABLE_OFF = R.attr.answerDrawableOff;
    }

    public static final class DimenResources {
        public static final int PAGE_MARGIN = R.dimen.page_margin;
        public static final int NOTE_OFFSET = R.dimen.note_offset;
        public static final int inform_menu_size = R.dimen.inform_menu_size;
        public static final int function_menu_handle_size = R.dimen.function_menu_handle_size;
        public static final int flyin_script_height = R.dimen.flyin_script_height;
        public static final int color_picker_width = R.dimen.color_picker_width;
        public static final int color_picker_height = R.dimen.color_picker_height;
        public static final int password_popup_width = R.dimen.password_popup_width;
        public static final int subtitle_popup_offset_x = R.dimen.subtitle_popup_offset_x;
        public static final int subtitle_popup_offset_y = R.dimen.subtitle_popup_offset_y;
        public static final int subtitle_popup_offset_y_single = R.dimen.subtitle_popup_offset_y_single;
        public static final int subtitlePopupOffsetX = R.dimen.subtitle_popup_offset_x;
        public static final int subtitlePopupOffsetY = R.dimen.subtitle_popup_offset_y;
        public static final int subtitlePopupOffsetYSingle = R.dimen.subtitle_popup_offset_y_single;
        // Pass-code screen
        public static final int ua = R.dimen.passcode_footer_width_portrait;
        public static final int ta = R.dimen.passcode_footer_width_landscape;
        public static final int Ka = R.dimen.passcode_top_margin_landscape;
    }

    public static final class DrawableResources {
        public static final int transparent = R.drawable.transparent;
        public static final int audio_play = R.drawable.ic_audio_play;
        public static final int audio_pause = R.drawable.ic_audio_pause;
        public static final int btn_play = R.drawable.ic_audio_play;
        public static final int btn_pause = R.drawable.ic_audio_pause;
        public static final int btn_play_disabled = R.drawable.ic_play_disabled;
        public static final int btn_video_play = R.drawable.ic_audio_play;
        public static final int btn_video_pause = R.drawable.ic_audio_pause;
        public static final int btnVideoPlay = R.drawable.ic_audio_play;
        public static final int btnVideoPause = R.drawable.ic_audio_pause;
        public static final int btn_record_normal = R.drawable.ic_record;
        public static final int btn_record_highlight = R.drawable.ic_record_active;
        public static final int flyin_panel_background = R.drawable.flyin_panel_background;
        public static final int indicator_dot = R.drawable.indicator_dot;
        public static final int search_result_note = R.drawable.search_result_note;
    }

    public static final class IdResources {
        // Book screen panels (activity_book)
        public static final int TOC_VIEW = R.id.toc_view;
        public static final int SEARCH_VIEW = R.id.search_view;
        public static final int READ_TO_ME_VIEW = R.id.read_to_me_view;
        public static final int NOTE_VIEW = R.id.note_view;
        public static final int NOTE_PAGE_SELECT_VIEW = R.id.note_page_select_view;
        public static final int DRAWING_VIEW = R.id.drawing_view;
        public static final int DRAWING_MINIMIZE_VIEW = R.id.drawing_minimize_view;
        public static final int ANSWER_PAGE_SELECT_VIEW = R.id.answer_page_select_view;
        public static final int PAGE_JUMP_VIEW = R.id.page_jump_view;
        public static final int flyin_layer = R.id.flyin_layer;
        // Main menu
        public static final int menu_inform = R.id.menu_inform;
        public static final int menu_function = R.id.function_menu;
        public static final int menu_audio_player = R.id.menu_audio_player;
        public static final int menu_audio_handle = R.id.menu_audio_handle;
        public static final int menu_audio_close = R.id.menu_audio_close;
        public static final int menu_audio_toggle = R.id.menu_audio_toggle;
        public static final int menu_slide_handle = R.id.menu_slide_handle;
        public static final int menu_slide_handle_icon = R.id.menu_slide_handle_icon;
        public static final int function_menu_layout = R.id.function_menu_layout;
        public static final int inform_menu_content = R.id.inform_menu_content;
        public static final int bookmark_top = R.id.bookmark_top;
        public static final int bookmark_left = R.id.bookmark_left;
        public static final int bookmark_right = R.id.bookmark_right;
        // Bottom menu buttons
        public static final int TOOLBAR_RADIO_GROUP = R.id.toolbar_radio_group;
        public static final int TOC_BUTTON = R.id.toc_button;
        public static final int SEARCH_BUTTON = R.id.search_button;
        public static final int READ_TO_ME_BUTTON = R.id.read_to_me_button;
        public static final int DRAWING_BUTTON = R.id.drawing_button;
        public static final int NOTE_BUTTON = R.id.note_button;
        public static final int ANSWER_PAGE_BUTTON = R.id.answer_page_button;
        public static final int TOOL_BUTTON = R.id.tool_button;
        // Top menu
        public static final int PREVIOUS_LABEL = R.id.previous_label;
        public static final int PREVIOUS_CONTAINER = R.id.previous_container;
        public static final int PAGE_LABEL = R.id.page_label;
        public static final int TOTAL_PAGE_LABEL = R.id.total_page_label;
        public static final int THUMBNAIL_BUTTON = R.id.thumbnail_button;
        public static final int PAGE_JUMP_BUTTON = R.id.page_jump_button;
        public static final int CLOSE_BUTTON = R.id.close_button;
        // Panels
        public static final int PAGE_INPUT = R.id.page_input;
        public static final int GO_BUTTON = R.id.go_button;
        public static final int ANSWER_PAGE_LAYOUT = R.id.answer_page_layout;
        public static final int FIRST_PAGE_BUTTON = R.id.first_page_button;
        public static final int SECOND_PAGE_BUTTON = R.id.second_page_button;
        public static final int NOTE_LAYOUT = R.id.note_layout;
        public static final int RECORD_BUTTON = R.id.voice_note_button;
        public static final int OPTION_ONE_BUTTON = R.id.option_one_button;
        public static final int OPTION_TWO_BUTTON = R.id.option_two_button;
        public static final int toc_panel = R.id.toc_panel;
        public static final int toc_list = R.id.toc_list;
        public static final int toc_thumbnail = R.id.toc_thumbnail;
        public static final int toc_page = R.id.toc_page;
        public static final int toc_title = R.id.toc_title;
        public static final int toc_subtitle = R.id.toc_subtitle;
        public static final int search_wrapper = R.id.search_wrapper;
        public static final int search_type_text = R.id.search_type_text;
        public static final int search_type_note = R.id.search_type_note;
        public static final int search_type_all = R.id.search_type_all;
        public static final int search_input = R.id.search_input;
        public static final int search_result_list = R.id.search_result_list;
        public static final int read_to_me_wrapper = R.id.read_to_me_wrapper;
        public static final int read_to_me_continuous = R.id.read_to_me_continuous;
        public static final int read_to_me_page = R.id.read_to_me_page;
        public static final int read_to_me_off = R.id.read_to_me_off;
        // Page arrows
        public static final int PREV_PAGE = R.id.prev_page;
        public static final int NEXT_PAGE = R.id.next_page;
        // Pen colour picker
        public static final int color_swatch_default = R.id.color_swatch_default;
        public static final int color_swatch_second = R.id.color_swatch_second;
        public static final int color_swatch_third = R.id.color_swatch_third;
        public static final int color_swatch_fourth = R.id.color_swatch_fourth;
        public static final int color_swatch_fifth = R.id.color_swatch_fifth;
        public static final int color_swatch_sixth = R.id.color_swatch_sixth;
        // Audio player and recorder
        public static final int audio_record = R.id.audio_record;
        public static final int audio_position = R.id.audio_position;
        public static final int audio_duration = R.id.audio_duration;
        public static final int audio_seekbar = R.id.audio_seek_bar;
        public static final int audio_play = R.id.audio_play;
        public static final int audio_stop = R.id.audio_stop;
        // AudioView's skip handler sets the loop markers (the A-B button AudioProgressView shows
        // as on or off), its loop handler slows playback down, its speed handler resets it.
        public static final int audio_skip = R.id.audio_loop_button;
        public static final int audio_speed = R.id.audio_speed;
        public static final int audio_loop = R.id.audio_slower;
        public static final int audio_stop_recording = R.id.audio_stop_recording;
        public static final int record_body = R.id.record_body;
        public static final int record_play_layout = R.id.record_play_layout;
        public static final int record_controls = R.id.record_controls;
        public static final int record_idle = R.id.record_idle;
        public static final int record_recording = R.id.record_recording;
        public static final int record_level_container = R.id.record_level_container;
        public static final int record_level_bar = R.id.record_level_bar;
        public static final int record_time = R.id.record_time;
        public static final int record_expand = R.id.record_expand;
        public static final int record_reset = R.id.record_reset;
        public static final int record_play = R.id.record_play;
        public static final int record_button = R.id.record_button;
        public static final int record_seekbar = R.id.record_seekbar;
        public static final int record_elapsed = R.id.record_elapsed;
        public static final int record_remaining = R.id.record_remaining;
        // Fly-in panels
        public static final int flyin_image_panel = R.id.flyin_image_panel;
        public static final int flyin_sheet_panel = R.id.flyin_sheet_panel;
        public static final int flyin_video_panel = R.id.flyin_video_panel;
        public static final int flyin_close = R.id.flyin_close;
        public static final int flyin_resize_handle = R.id.flyin_resize_handle;
        public static final int flyin_pager = R.id.flyin_pager;
        public static final int flyin_indicators = R.id.flyin_indicators;
        public static final int flyin_scroll = R.id.flyin_scroll;
        public static final int flyin_zoom = R.id.flyin_zoom;
        public static final int flyin_image = R.id.flyin_image;
        // Video fly-in (shares the ids of the full-screen video controls)
        public static final int flyinVideo = R.id.flyin_video_panel;
        public static final int flyinVideoClose = R.id.video_close;
        public static final int flyinVideoSettings = R.id.video_settings;
        public static final int flyinVideoView = R.id.video_view;
        public static final int videoFullscreen = R.id.video_fullscreen;
        public static final int videoPlay = R.id.video_play;
        public static final int videoSeekBar = R.id.video_seekbar;
        public static final int videoRewind = R.id.video_rewind;
        public static final int videoForward = R.id.video_forward;
        public static final int videoCurrentTime = R.id.video_current_time;
        public static final int videoRemainingTime = R.id.video_remaining_time;
        public static final int videoSubtitleText = R.id.video_subtitle_text;
        public static final int videoSubtitleButton = R.id.video_subtitle_button;
        // Full-screen video
        public static final int video_view = R.id.video_view;
        public static final int video_subtitle_button = R.id.video_subtitle_button;
        public static final int video_close = R.id.video_close;
        public static final int video_play = R.id.video_play;
        public static final int video_back = R.id.video_back;
        public static final int video_menu = R.id.video_menu;
        public static final int video_seekbar = R.id.video_seekbar;
        public static final int video_rewind = R.id.video_rewind;
        public static final int video_forward = R.id.video_forward;
        public static final int video_subtitle_text = R.id.video_subtitle_text;
        public static final int video_current_time = R.id.video_current_time;
        public static final int video_remaining_time = R.id.video_remaining_time;
        public static final int subtitle_off = R.id.subtitle_off;
        public static final int subtitle_english = R.id.subtitle_english;
        public static final int subtitle_korean = R.id.subtitle_korean;
        // Subtitle lock popup
        public static final int password_close = R.id.password_close;
        public static final int password_apply = R.id.password_apply;
        public static final int password_confirm = R.id.password_confirm;
        public static final int password_enter = R.id.password_enter;
        public static final int password_change = R.id.password_change;
        public static final int password_reset = R.id.password_reset;
        public static final int password_setup_panel = R.id.password_setup_panel;
        public static final int password_change_panel = R.id.password_change_panel;
        public static final int password_enter_panel = R.id.password_enter_panel;
        public static final int password_title = R.id.password_title;
        public static final int password_digit1 = R.id.password_digit1;
        public static final int password_digit2 = R.id.password_digit2;
        public static final int password_digit3 = R.id.password_digit3;
        public static final int password_digit4 = R.id.password_digit4;
        public static final int password_subtitle_off = R.id.password_subtitle_off;
        public static final int password_unused = R.id.password_unused;
        public static final int password_subtitle_english = R.id.password_subtitle_english;
        public static final int password_subtitle_korean = R.id.password_subtitle_korean;
        // Thumbnail screen
        public static final int firstTab = R.id.first_tab;
        public static final int secondTab = R.id.second_tab;
        public static final int thirdTab = R.id.third_tab;
        public static final int closeButton = R.id.close_button;
        public static final int thumbnailGrid = R.id.thumbnail_grid;
        // Kiosk pass-code screen
        public static final int L7 = R.id.passcode_close;
        public static final int J4 = R.id.passcode_cancel;
        public static final int N7 = R.id.passcode_footer;
        public static final int M7 = R.id.passcode_container;
        public static final int v3 = R.id.passcode_top_fragment;
        public static final int kc = R.id.passcode_title;
        public static final int jc = R.id.passcode_subtitle;
        public static final int L1 = R.id.passcode_dot_1;
        public static final int K1 = R.id.passcode_dot_2;
        public static final int J1 = R.id.passcode_dot_3;
        public static final int I1 = R.id.passcode_dot_4;
        public static final int z1 = R.id.passcode_key_1;
        public static final int A1 = R.id.passcode_key_2;
        public static final int B1 = R.id.passcode_key_3;
        public static final int C1 = R.id.passcode_key_4;
        public static final int D1 = R.id.passcode_key_5;
        public static final int E1 = R.id.passcode_key_6;
        public static final int F1 = R.id.passcode_key_7;
        public static final int G1 = R.id.passcode_key_8;
        public static final int H1 = R.id.passcode_key_9;
        public static final int y1 = R.id.passcode_key_0;
        public static final int i2 = R.id.passcode_backspace;
        public static final int ic = R.id.passcode_reset;
    }

    public static final class IntegerResources {
        public static final int record_view_short_weight = R.integer.record_view_short_weight;
        public static final int record_view_expanded_weight = R.integer.record_view_expanded_weight;
    }

    public static final class LayoutResources {
        public static final int activityThumbnail = R.layout.activity_thumbnail;
        public static final int activity_video = R.layout.activity_video;
        public static final int subtitle_language_popup = R.layout.subtitle_language_popup;
        public static final int password_popup = R.layout.password_popup;
        public static final int popup_color_picker = R.layout.popup_color_picker;
        public static final int flyin_panel = R.layout.flyin_panel;
        public static final int flyin_page = R.layout.flyin_page;
        public static final int flyinVideo = R.layout.flyin_video;
        public static final int search_result_item = R.layout.search_result_item;
        public static final int toc_list_item = R.layout.toc_list_item;
        public static final int PAGE_MOVE_LAYOUT = R.layout.page_move_layer;
        // Kiosk pass-code screen and its two fragments
        public static final int U0 = R.layout.passcode_activity;
        public static final int W0 = R.layout.passcode_top;
        public static final int V0 = R.layout.passcode_keypad;
    }

    public static final class Strings {
        // Book screen
        public static final int TOOL_NOT_ALLOWED = R.string.tool_not_allowed;
        public static final int ANSWER_NOT_ALLOWED = R.string.answer_not_allowed;
        public static final int PAGE_OUT_OF_RANGE_MESSAGE = R.string.page_out_of_range_message;
        public static final int INVALID_PAGE_MESSAGE = R.string.invalid_page_message;
        // Video
        public static final int video_rewind_prefix = R.string.video_rewind_prefix;
        public static final int video_skip_seconds = R.string.video_skip_seconds;
        public static final int video_forward_suffix = R.string.video_forward_suffix;
        public static final int videoRewindPrefix = R.string.video_rewind_prefix;
        public static final int videoSkipSeconds = R.string.video_skip_seconds;
        public static final int videoForwardSuffix = R.string.video_forward_suffix;
        // Subtitle lock
        public static final int password_settings_title = R.string.password_settings_title;
        public static final int password_new_title = R.string.password_new_title;
        public static final int password_confirm_title = R.string.password_confirm_title;
        public static final int password_enter_title = R.string.password_enter_title;
        public static final int password_current_title = R.string.password_current_title;
        public static final int password_change_new_title = R.string.password_change_new_title;
        public static final int password_change_confirm_title = R.string.password_change_confirm_title;
        public static final int password_cleared = R.string.password_cleared;
        public static final int password_too_short = R.string.password_too_short;
        public static final int password_saved = R.string.password_saved;
        public static final int password_mismatch = R.string.password_mismatch;
        // Kiosk pass-code screen
        public static final int m2 = R.string.passcode_initial_title;
        public static final int f2 = R.string.passcode_initial_subtitle;
        public static final int j2 = R.string.passcode_confirm_subtitle;
        public static final int o2 = R.string.passcode_change_title;
        public static final int k2 = R.string.passcode_change_subtitle;
        public static final int l2 = R.string.passcode_change_confirm_subtitle;
        public static final int n2 = R.string.passcode_reset_title;
        public static final int h2 = R.string.passcode_reset_subtitle;
        public static final int g2 = R.string.passcode_mismatch;
        public static final int dialog_message = R.string.dialog_message;
        public static final int dialog_positive_button = R.string.dialog_positive_button;
        // Device licence and kiosk
        public static final int enterprise_license_key = R.string.enterprise_license_key;
        public static final int knox_license_key = R.string.knox_license_key;
        public static final int kiosk_error_general = R.string.kiosk_error_general;
        public static final int kiosk_error_2 = R.string.kiosk_error_2;
        public static final int kiosk_error_3 = R.string.kiosk_error_3;
        public static final int kiosk_error_7 = R.string.kiosk_error_7;
        public static final int kiosk_error_32 = R.string.kiosk_error_32;
    }
}
