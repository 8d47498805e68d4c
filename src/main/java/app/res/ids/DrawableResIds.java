/*
 * Keeps a table of 181 named int values in public static fields, with no methods and no instance
 * state; other code reads a field by name to get its number. Every value shares the high bits
 * 0x7f07, and the values rise in declaration order from 0x7f070029 to 0x7f0700f0, so each field
 * has a distinct number. The second byte is 0x07 here and 0x02 in AnimationResIds, so no value
 * here equals one there.
 */
package app.res.ids;

/**
 * Declared abstract with only static members, so the fields are reached through the class name and
 * no object is needed to read them.
 */
public abstract class DrawableResIds {

    /**
     * Lowest value in the class. The low 16 bits start at 0x0029 rather than 0x0000, so a field's
     * value minus 0x7f070000 is not its declaration index: this field is index 0 but offset 41.
     */
    public static int abc_ab_share_pack_mtrl_alpha = 0x7f070029;
    /**
     * Like every field here, it is static but not final, so it is not a compile-time constant.
     * Reading it always returns the current value, any code can reassign it and so change it for
     * all readers, and it cannot be a switch case label.
     */
    public static int abc_action_bar_item_background_material = 0x7f07002a;
    public static int abc_btn_borderless_material = 0x7f07002b;
    public static int abc_btn_check_material = 0x7f07002c;
    public static int abc_btn_check_material_anim = 0x7f07002d;
    public static int abc_btn_check_to_on_mtrl_000 = 0x7f07002e;
    public static int abc_btn_check_to_on_mtrl_015 = 0x7f07002f;
    public static int abc_btn_colored_material = 0x7f070030;
    public static int abc_btn_default_mtrl_shape = 0x7f070031;
    public static int abc_btn_radio_material = 0x7f070032;
    public static int abc_btn_radio_material_anim = 0x7f070033;
    public static int abc_btn_radio_to_on_mtrl_000 = 0x7f070034;
    public static int abc_btn_radio_to_on_mtrl_015 = 0x7f070035;
    public static int abc_btn_switch_to_on_mtrl_00001 = 0x7f070036;
    public static int abc_btn_switch_to_on_mtrl_00012 = 0x7f070037;
    public static int abc_cab_background_internal_bg = 0x7f070038;
    public static int abc_cab_background_top_material = 0x7f070039;
    public static int abc_cab_background_top_mtrl_alpha = 0x7f07003a;
    public static int abc_control_background_material = 0x7f07003b;
    public static int abc_dialog_material_background = 0x7f07003c;
    public static int abc_edit_text_material = 0x7f07003d;
    public static int abc_ic_ab_back_material = 0x7f07003e;
    public static int abc_ic_arrow_drop_right_black_24dp = 0x7f07003f;
    public static int abc_ic_clear_material = 0x7f070040;
    public static int abc_ic_commit_search_api_mtrl_alpha = 0x7f070041;
    public static int abc_ic_go_search_api_material = 0x7f070042;
    public static int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070043;
    public static int abc_ic_menu_cut_mtrl_alpha = 0x7f070044;
    public static int abc_ic_menu_overflow_material = 0x7f070045;
    public static int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070046;
    public static int abc_ic_menu_selectall_mtrl_alpha = 0x7f070047;
    public static int abc_ic_menu_share_mtrl_alpha = 0x7f070048;
    public static int abc_ic_search_api_material = 0x7f070049;
    public static int abc_ic_voice_search_api_material = 0x7f07004a;
    public static int abc_item_background_holo_dark = 0x7f07004b;
    public static int abc_item_background_holo_light = 0x7f07004c;
    public static int abc_list_divider_material = 0x7f07004d;
    public static int abc_list_divider_mtrl_alpha = 0x7f07004e;
    public static int abc_list_focused_holo = 0x7f07004f;
    public static int abc_list_longpressed_holo = 0x7f070050;
    public static int abc_list_pressed_holo_dark = 0x7f070051;
    public static int abc_list_pressed_holo_light = 0x7f070052;
    public static int abc_list_selector_background_transition_holo_dark = 0x7f070053;
    public static int abc_list_selector_background_transition_holo_light = 0x7f070054;
    public static int abc_list_selector_disabled_holo_dark = 0x7f070055;
    public static int abc_list_selector_disabled_holo_light = 0x7f070056;
    public static int abc_list_selector_holo_dark = 0x7f070057;
    public static int abc_list_selector_holo_light = 0x7f070058;
    public static int abc_menu_hardkey_panel_mtrl_mult = 0x7f070059;
    public static int abc_popup_background_mtrl_mult = 0x7f07005a;
    public static int abc_ratingbar_indicator_material = 0x7f07005b;
    public static int abc_ratingbar_material = 0x7f07005c;
    public static int abc_ratingbar_small_material = 0x7f07005d;
    public static int abc_scrubber_control_off_mtrl_alpha = 0x7f07005e;
    public static int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f07005f;
    public static int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070060;
    public static int abc_scrubber_primary_mtrl_alpha = 0x7f070061;
    public static int abc_scrubber_track_mtrl_alpha = 0x7f070062;
    public static int abc_seekbar_thumb_material = 0x7f070063;
    public static int abc_seekbar_tick_mark_material = 0x7f070064;
    public static int abc_seekbar_track_material = 0x7f070065;
    public static int abc_spinner_mtrl_am_alpha = 0x7f070066;
    public static int abc_spinner_textfield_background_material = 0x7f070067;
    public static int abc_star_black_48dp = 0x7f070068;
    public static int abc_star_half_black_48dp = 0x7f070069;
    public static int abc_switch_thumb_material = 0x7f07006a;
    public static int abc_switch_track_mtrl_alpha = 0x7f07006b;
    public static int abc_tab_indicator_material = 0x7f07006c;
    public static int abc_tab_indicator_mtrl_alpha = 0x7f07006d;
    public static int abc_text_cursor_material = 0x7f07006e;
    public static int abc_text_select_handle_left_mtrl = 0x7f07006f;
    public static int abc_text_select_handle_middle_mtrl = 0x7f070070;
    public static int abc_text_select_handle_right_mtrl = 0x7f070071;
    public static int abc_textfield_activated_mtrl_alpha = 0x7f070072;
    public static int abc_textfield_default_mtrl_alpha = 0x7f070073;
    public static int abc_textfield_search_activated_mtrl_alpha = 0x7f070074;
    public static int abc_textfield_search_default_mtrl_alpha = 0x7f070075;
    public static int abc_textfield_search_material = 0x7f070076;
    public static int abc_vector_test = 0x7f070077;
    public static int avd_hide_password = 0x7f070078;
    public static int avd_show_password = 0x7f070079;
    public static int btn_checkbox_checked_mtrl = 0x7f07007a;
    public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f07007b;
    public static int btn_checkbox_unchecked_mtrl = 0x7f07007c;
    public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f07007d;
    public static int btn_radio_off_mtrl = 0x7f07007e;
    public static int btn_radio_off_to_on_mtrl_animation = 0x7f07007f;
    public static int btn_radio_on_mtrl = 0x7f070080;
    /**
     * From the first field through this one the values form one unbroken run, 0x7f070029 to
     * 0x7f070081: 0x81 minus 0x29 is 88, plus one gives 89 consecutive numbers for 89 fields.
     */
    public static int btn_radio_on_to_off_mtrl_animation = 0x7f070081;
    /**
     * The sequence skips here: the previous field holds 0x7f070081 and this one holds 0x7f070083,
     * so no field in this class has 0x7f070082. Code that walks from the lowest to the highest
     * value must allow for numbers that have no name here.
     */
    public static int design_fab_background = 0x7f070083;
    public static int design_ic_visibility = 0x7f070084;
    public static int design_ic_visibility_off = 0x7f070085;
    public static int design_password_eye = 0x7f070086;
    public static int design_snackbar_background = 0x7f070087;
    /**
     * Another skip of one: the field above is 0x7f070087 and this one is 0x7f070089.
     */
    public static int ic_arrow_back_black_24 = 0x7f070089;
    /**
     * The step from the previous value is 7 (0x89 to 0x90), so the six numbers 0x8a through 0x8f
     * have no field.
     */
    public static int ic_clear_black_24 = 0x7f070090;
    public static int ic_clock_black_24dp = 0x7f070091;
    /**
     * Skips one number, 0x7f070092, after the previous 0x7f070091.
     */
    public static int ic_keyboard_black_24dp = 0x7f070093;
    /**
     * Step of 4 from 0x93, so 0x94 through 0x96 have no field. From here the values run
     * consecutively up to 0x7f07009d.
     */
    public static int ic_m3_chip_check = 0x7f070097;
    public static int ic_m3_chip_checked_circle = 0x7f070098;
    public static int ic_m3_chip_close = 0x7f070099;
    public static int ic_mtrl_checked_circle = 0x7f07009a;
    public static int ic_mtrl_chip_checked_black = 0x7f07009b;
    public static int ic_mtrl_chip_checked_circle = 0x7f07009c;
    public static int ic_mtrl_chip_close_circle = 0x7f07009d;
    /**
     * Step of 7 from 0x9d to 0xa4, so 0x9e through 0xa3 have no field. From here the values are
     * consecutive again through 0x7f0700ec: 0xec minus 0xa4 is 72, plus one gives 73 numbers.
     */
    public static int ic_search_black_24 = 0x7f0700a4;
    /**
     * The 12 fields starting here hold 0x7f0700a5 through 0x7f0700b0, each one above the last.
     * Values must stay distinct, because code that compares the ints could not tell apart two
     * fields with the same number.
     */
    public static int m3_appbar_background = 0x7f0700a5;
    public static int m3_avd_hide_password = 0x7f0700a6;
    public static int m3_avd_show_password = 0x7f0700a7;
    public static int m3_bottom_sheet_drag_handle = 0x7f0700a8;
    public static int m3_password_eye = 0x7f0700a9;
    public static int m3_popupmenu_background_overlay = 0x7f0700aa;
    public static int m3_radiobutton_ripple = 0x7f0700ab;
    public static int m3_selection_control_ripple = 0x7f0700ac;
    public static int m3_tabs_background = 0x7f0700ad;
    public static int m3_tabs_line_indicator = 0x7f0700ae;
    public static int m3_tabs_rounded_line_indicator = 0x7f0700af;
    public static int m3_tabs_transparent_background = 0x7f0700b0;
    public static int material_cursor_drawable = 0x7f0700b1;
    public static int material_ic_calendar_black_24dp = 0x7f0700b2;
    public static int material_ic_clear_black_24dp = 0x7f0700b3;
    public static int material_ic_edit_black_24dp = 0x7f0700b4;
    public static int material_ic_keyboard_arrow_left_black_24dp = 0x7f0700b5;
    public static int material_ic_keyboard_arrow_next_black_24dp = 0x7f0700b6;
    public static int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0700b7;
    public static int material_ic_keyboard_arrow_right_black_24dp = 0x7f0700b8;
    public static int material_ic_menu_arrow_down_black_24dp = 0x7f0700b9;
    public static int material_ic_menu_arrow_up_black_24dp = 0x7f0700ba;
    /**
     * First of 37 consecutive fields, 0x7f0700bb through 0x7f0700df: 0xdf minus 0xbb is 36, plus
     * one for this field.
     */
    public static int mtrl_bottomsheet_drag_handle = 0x7f0700bb;
    public static int mtrl_checkbox_button = 0x7f0700bc;
    public static int mtrl_checkbox_button_checked_unchecked = 0x7f0700bd;
    public static int mtrl_checkbox_button_icon = 0x7f0700be;
    public static int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f0700bf;
    public static int mtrl_checkbox_button_icon_checked_unchecked = 0x7f0700c0;
    public static int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f0700c1;
    public static int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f0700c2;
    public static int mtrl_checkbox_button_icon_unchecked_checked = 0x7f0700c3;
    public static int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f0700c4;
    public static int mtrl_checkbox_button_unchecked_checked = 0x7f0700c5;
    public static int mtrl_dialog_background = 0x7f0700c6;
    public static int mtrl_dropdown_arrow = 0x7f0700c7;
    public static int mtrl_ic_arrow_drop_down = 0x7f0700c8;
    public static int mtrl_ic_arrow_drop_up = 0x7f0700c9;
    public static int mtrl_ic_cancel = 0x7f0700ca;
    public static int mtrl_ic_check_mark = 0x7f0700cb;
    public static int mtrl_ic_checkbox_checked = 0x7f0700cc;
    public static int mtrl_ic_checkbox_unchecked = 0x7f0700cd;
    public static int mtrl_ic_error = 0x7f0700ce;
    public static int mtrl_ic_indeterminate = 0x7f0700cf;
    public static int mtrl_navigation_bar_item_background = 0x7f0700d0;
    public static int mtrl_popupmenu_background = 0x7f0700d1;
    public static int mtrl_popupmenu_background_overlay = 0x7f0700d2;
    public static int mtrl_switch_thumb = 0x7f0700d3;
    public static int mtrl_switch_thumb_checked = 0x7f0700d4;
    public static int mtrl_switch_thumb_checked_pressed = 0x7f0700d5;
    public static int mtrl_switch_thumb_checked_unchecked = 0x7f0700d6;
    public static int mtrl_switch_thumb_pressed = 0x7f0700d7;
    public static int mtrl_switch_thumb_pressed_checked = 0x7f0700d8;
    public static int mtrl_switch_thumb_pressed_unchecked = 0x7f0700d9;
    public static int mtrl_switch_thumb_unchecked = 0x7f0700da;
    public static int mtrl_switch_thumb_unchecked_checked = 0x7f0700db;
    public static int mtrl_switch_thumb_unchecked_pressed = 0x7f0700dc;
    public static int mtrl_switch_track = 0x7f0700dd;
    public static int mtrl_switch_track_decoration = 0x7f0700de;
    public static int mtrl_tabs_default_indicator = 0x7f0700df;
    public static int navigation_empty_icon = 0x7f0700e0;
    /**
     * The 11 fields starting here take 0x7f0700e1 through 0x7f0700eb in a row, each one more than
     * the field before.
     */
    public static int notification_action_background = 0x7f0700e1;
    public static int notification_bg = 0x7f0700e2;
    public static int notification_bg_low = 0x7f0700e3;
    public static int notification_bg_low_normal = 0x7f0700e4;
    public static int notification_bg_low_pressed = 0x7f0700e5;
    public static int notification_bg_normal = 0x7f0700e6;
    public static int notification_bg_normal_pressed = 0x7f0700e7;
    public static int notification_icon_background = 0x7f0700e8;
    public static int notification_template_icon_bg = 0x7f0700e9;
    public static int notification_template_icon_low_bg = 0x7f0700ea;
    public static int notification_tile_bg = 0x7f0700eb;
    public static int notify_panel_notification_icon_bg = 0x7f0700ec;
    /**
     * Skips one number: the previous field is 0x7f0700ec and this one is 0x7f0700ee, so 0x7f0700ed
     * has no field.
     */
    public static int test_level_drawable = 0x7f0700ee;
    public static int tooltip_frame_dark = 0x7f0700ef;
    /**
     * Highest value. The range from 0x7f070029 to this 0x7f0700f0 holds 200 numbers, and 181 of
     * them have a field here. The other 19 are skipped values, so the number of fields cannot be
     * worked out from the lowest and highest values.
     */
    public static int tooltip_frame_light = 0x7f0700f0;

}
