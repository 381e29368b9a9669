package com.taldaro;

/**
 * Names the app's resources under the names the bookshelf, downloader and viewer code uses. Each
 * constant is the R value of a resource in src/main/res; several names may share one resource.
 */
public final class AppResources {

    private AppResources() {
    }

    public static final class AnimRes {
        public static final int wrapper_in_portrait = R.anim.wrapper_in_portrait;
        public static final int wrapper_out_portrait = R.anim.wrapper_out_portrait;
        public static final int wrapper_in_landscape = R.anim.wrapper_in_landscape;
        public static final int wrapper_out_landscape = R.anim.wrapper_out_landscape;
        public static final int tag_in_portrait = R.anim.tag_in_portrait;
        public static final int tag_out_portrait = R.anim.tag_out_portrait;
        public static final int tag_in_landscape = R.anim.tag_in_landscape;
        public static final int tag_out_landscape = R.anim.tag_out_landscape;
    }

    public static final class BoolIds {
        public static final int FIT_WIDTH = R.bool.fit_width;
        public static final int ZOOMABLE = R.bool.zoomable;
        public static final int centerText = R.bool.center_text;
        public static final int compact_layout = R.bool.compact_layout;
        public static final int quizLocked = R.bool.quiz_locked;
        public static final int quiz_enabled = R.bool.quiz_enabled;
        public static final int quiz_touch_enabled = R.bool.quiz_touch_enabled;
        public static final int showAnswerChecks = R.bool.show_answer_checks;
        public static final int show_hints = R.bool.show_hints;
        public static final int show_record_controls = R.bool.show_record_controls;
        public static final int useExternalBrowser = R.bool.use_external_browser;
        public static final int useLargeLayout = R.bool.use_large_layout;
    }

    public static final class ColorIds {
        public static final int quizTextColor = R.color.quiz_text;
    }

    public static final class DimenIds {
        public static final int connector_dot_margin = R.dimen.connector_dot_margin;
        public static final int end_dot_touch_margin = R.dimen.end_dot_touch_margin;
        public static final int memo_note_height = R.dimen.memo_note_height;
        public static final int note_width = R.dimen.note_width;
        public static final int note_height = R.dimen.note_height;
        public static final int noteWidth = R.dimen.note_width;
        public static final int noteHeight = R.dimen.note_height;
        public static final int quizEllipsizeWidth = R.dimen.quiz_ellipsize_width;
        public static final int quizTextSizeLandscape = R.dimen.quiz_text_size_landscape;
        public static final int quizTextSizePortrait = R.dimen.quiz_text_size_portrait;
        public static final int quizTextSizeSinglePage = R.dimen.quiz_text_size_single_page;
        public static final int quizTextSizeDoublePage = R.dimen.quiz_text_size_double_page;
        public static final int record_note_width = R.dimen.record_note_width;
        public static final int text_note_width = R.dimen.text_note_width;
        public static final int text_note_height = R.dimen.text_note_height;
        public static final int voice_note_height = R.dimen.voice_note_height;
    }

    public static final class DrawableIds {
        // Pages and loading
        public static final int PAGE_PLACEHOLDER = R.drawable.page_placeholder;
        public static final int quiz_placeholder = R.drawable.quiz_placeholder;
        public static final int loading_animation = R.drawable.spinner;
        public static final int progress_animation = R.drawable.spinner;
        public static final int downloadComplete = R.drawable.ic_download_complete;
        public static final int transparent = R.drawable.transparent;
        // Link buttons (PressDrawable)
        public static final int button_normal = R.drawable.button_normal;
        public static final int no_icon_background = R.drawable.no_icon_background;
        // Quiz answers and marks
        public static final int check_correct = R.drawable.check_correct;
        public static final int check_wrong = R.drawable.check_wrong;
        public static final int check_default = R.drawable.check_default;
        public static final int checkCorrect = R.drawable.check_correct;
        public static final int checkWrong = R.drawable.check_wrong;
        public static final int CheckMark = R.drawable.check_mark;
        public static final int CheckBoxBackground = R.drawable.checkbox_answer_background;
        public static final int choiceTwo = R.drawable.choice_button_background;
        public static final int choiceTwoSmall = R.drawable.choice_button_background;
        public static final int choiceAbcd = R.drawable.choice_button_background;
        public static final int choiceThree = R.drawable.choice_button_background;
        public static final int choiceFour = R.drawable.choice_button_background;
        public static final int choiceFourShade = R.drawable.choice_button_background;
        public static final int choiceFive = R.drawable.choice_button_background;
        public static final int crossword_cell_bg = R.drawable.crossword_cell_bg;
        public static final int singlePageTheme = R.drawable.quiz_single_page_background;
        public static final int doublePageTheme = R.drawable.quiz_double_page_background;
        public static final int connector_dot = R.drawable.connector_dot;
        public static final int end_dot = R.drawable.end_dot;
        public static final int sequence_dot = R.drawable.sequence_dot;
        public static final int dotNormal = R.drawable.dot_normal;
        public static final int dotInactive = R.drawable.dot_inactive;
        // Notes and recordings
        public static final int answer_record_background = R.drawable.answer_record_background;
        public static final int memo_note_background = R.drawable.memo_note_background;
        public static final int voice_note_background = R.drawable.voice_note_background;
        public static final int note_frame_yellow = R.drawable.note_frame_yellow;
        public static final int note_frame_pink = R.drawable.note_frame_pink;
        public static final int note_frame_green = R.drawable.note_frame_green;
        public static final int note_content_yellow = R.drawable.note_content_yellow;
        public static final int note_content_pink = R.drawable.note_content_pink;
        public static final int note_content_green = R.drawable.note_content_green;
        public static final int ic_record = R.drawable.ic_record;
        public static final int ic_record_active = R.drawable.ic_record_active;
        public static final int ic_audio_play = R.drawable.ic_audio_play;
        public static final int ic_audio_pause = R.drawable.ic_audio_pause;
    }

    public static final class IdRes {
        // Book screen
        public static final int content_container = R.id.content_container;
        public static final int quiz_layer = R.id.quiz_panel_layer;
        // Slide mode: pager, page and spread
        public static final int slider_pager = R.id.slider_pager;
        public static final int SCROLL_VIEW = R.id.scroll_view;
        public static final int PINCH_LAYOUT = R.id.pinch_layout;
        public static final int SINGLE_IMAGE = R.id.single_image;
        public static final int SINGLE_FRAME = R.id.single_frame;
        public static final int SINGLE_LINK = R.id.single_link;
        public static final int SINGLE_QUIZ = R.id.single_quiz;
        public static final int SINGLE_NOTE = R.id.single_note;
        public static final int LEFT_IMAGE = R.id.left_image;
        public static final int LEFT_FRAME = R.id.left_frame;
        public static final int LEFT_LINK = R.id.left_link;
        public static final int LEFT_QUIZ = R.id.left_quiz;
        public static final int LEFT_NOTE = R.id.left_note;
        public static final int RIGHT_IMAGE = R.id.right_image;
        public static final int RIGHT_FRAME = R.id.right_frame;
        public static final int RIGHT_LINK = R.id.right_link;
        public static final int RIGHT_QUIZ = R.id.right_quiz;
        public static final int RIGHT_NOTE = R.id.right_note;
        // Quiz popups and answer box
        public static final int quiz_input_root = R.id.quiz_input_root;
        public static final int quiz_dialog = R.id.quiz_dialog;
        public static final int quiz_edit_text = R.id.quiz_edit_text;
        public static final int quiz_confirm = R.id.quiz_confirm;
        public static final int quiz_close = R.id.quiz_close;
        public static final int quiz_choice_panel = R.id.quiz_choice_panel;
        public static final int quiz_outside_area = R.id.quiz_outside_area;
        public static final int optionContainer = R.id.option_container;
        public static final int closeButton = R.id.close_button;
        public static final int dialogBackground = R.id.dialog_background;
        public static final int RemoveButton = R.id.remove_button;
        // Sticky note
        public static final int text_note_panel = R.id.text_note_panel;
        public static final int text_note_done = R.id.text_note_done;
        public static final int text_note_delete = R.id.text_note_delete;
        public static final int text_note_edit = R.id.text_note_edit;
        public static final int color_palette = R.id.color_palette;
        public static final int color_green = R.id.color_green;
        public static final int color_pink = R.id.color_pink;
        public static final int color_yellow = R.id.color_yellow;
        // Voice and memo notes
        public static final int record_note_delete = R.id.record_note_delete;
        public static final int record_note_expand = R.id.record_note_expand;
        public static final int record_panel = R.id.record_panel;
        public static final int record_level_bar = R.id.record_level_bar;
        public static final int record_controls = R.id.record_controls;
        public static final int record_time_text = R.id.record_time_text;
        public static final int record_button = R.id.record_button;
        public static final int audio_player_panel = R.id.audio_player_panel;
        public static final int audio_position_text = R.id.audio_position_text;
        public static final int audio_duration_text = R.id.audio_duration_text;
        public static final int audio_seek_bar = R.id.audio_seek_bar;
        public static final int audio_play_button = R.id.audio_play_button;
        // Widget screen
        public static final int widget_webview = R.id.widget_webview;
        public static final int widget_close = R.id.widget_close;
        // Download progress dialog
        public static final int progress_title = R.id.progress_title;
        public static final int progress_count = R.id.progress_count;
        public static final int progress_icon = R.id.progress_icon;
    }

    public static final class IntegerIds {
        public static final int default_zoom_scale = R.integer.default_zoom_scale;
    }

    public static final class LayoutIds {
        public static final int page_slider = R.layout.page_slider;
        public static final int PAGE_SINGLE = R.layout.page_single;
        public static final int PAGE_SPREAD = R.layout.page_spread;
        public static final int activity_widget = R.layout.activity_widget;
        public static final int dialog_progress_count = R.layout.dialog_progress_count;
        public static final int quiz_input = R.layout.quiz_input;
        public static final int quiz_choice_dialog = R.layout.quiz_choice_dialog;
        public static final int quiz_clear_button = R.layout.quiz_clear_button;
        public static final int optionDialog = R.layout.option_dialog;
        public static final int optionCheckBox = R.layout.option_check_box;
        public static final int color_note = R.layout.color_note;
        public static final int memo_note_panel = R.layout.record_note_panel;
        public static final int voice_note_panel = R.layout.record_note_panel;
    }

    public static final class StringIds {
        public static final int app_name = R.string.app_name;
        public static final int cancel = R.string.cancel;
        public static final int confirm = R.string.confirm;
        public static final int delete = R.string.delete;
        // Viewer
        public static final int answers_cleared = R.string.answers_cleared;
        public static final int undo = R.string.undo;
        public static final int delete_note_title = R.string.delete_note_title;
        public static final int delete_note_message = R.string.delete_note_message;
        public static final int discard_drawing_message = R.string.discard_drawing_message;
        public static final int file_not_found = R.string.file_not_found;
        public static final int not_enough_storage = R.string.not_enough_storage;
        public static final int unzip_unavailable = R.string.unzip_unavailable;
        public static final int progress_count_format = R.string.progress_count_format;
        // Downloader
        public static final int alreadyDownloaded = R.string.already_downloaded;
        public static final int dialogConfirm = R.string.dialog_confirm;
        public static final int downloadNoSpace = R.string.download_no_space;
        public static final int downloadPrepareFailed = R.string.download_prepare_failed;
        public static final int extractNoSpace = R.string.extract_no_space;
        public static final int fileSizeUnavailable = R.string.file_size_unavailable;
        public static final int lowStorageMessage = R.string.low_storage_message;
        public static final int networkUnavailable = R.string.network_unavailable;
        public static final int cognito_pool_id = R.string.cognito_pool_id;
    }

    public static final class StyleIds {
        public static final int LoadingDialogTheme = R.style.Dialog;
    }

    public static final class StyleRes {
        public static final int DialogTheme = R.style.DialogTheme;
        public static final int progress_dialog_theme = R.style.ProgressDialogTheme;
    }

    public static final class StyleableAttrs {
        public static final int[] LOCKABLE_SCROLL_VIEW_STYLEABLE = R.styleable.LockableScrollView;
        public static final int SCROLL_ENABLED_ATTR = R.styleable.LockableScrollView_scrollEnabled;
    }

    public static final class StyleableIds {
        public static final int[] ZoomFrameLayout = R.styleable.ZoomFrameLayout;
        public static final int ZoomFrameLayout_zoomScale = R.styleable.ZoomFrameLayout_zoomScale;
        public static final int ZoomFrameLayout_zoomEnabled = R.styleable.ZoomFrameLayout_zoomEnabled;
    }

    public static final class ThemeAttrs {
        public static final int audioButtonBackground = R.attr.audioButtonBackground;
    }
}
