/*
 * Holds only public int constants, with no methods beyond an empty constructor, and callers read
 * them by name. Each is a static final field with a literal initializer, so the Java compiler
 * copies its value into every class that uses it. Changing a number here takes effect in those
 * classes only after they are recompiled too.
 */
package app.core;

/**
 * All values are distinct and rise in the same order as the field names sorted by character code,
 * which is why the capitalized BaseColor names come before the lowercase ones.
 */
public final class ColorRes {
    /**
     * Public and empty, so instances can be created even though every field is static and
     * reachable through the class name.
     */
    public ColorRes() {
    }

    /**
     * The seven BaseColor constants take consecutive values, from 2131099648 for
     * BaseColorBackGround up to 2131099654 for BaseColorTvHint.
     */
    public static final int BaseColorBackGround = 2131099648;
    public static final int BaseColorBeforeGround = 2131099649;
    public static final int BaseColorBtnTv = 2131099650;
    public static final int BaseColorFirstTv = 2131099651;
    public static final int BaseColorRipple = 2131099652;
    public static final int BaseColorSecondTv = 2131099653;
    public static final int BaseColorTvHint = 2131099654;
    /**
     * The abc_ entries continue the count without a break from the BaseColor block, starting one
     * above 2131099654.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 2131099655;
    public static final int abc_background_cache_hint_selector_material_light = 2131099656;
    public static final int abc_btn_colored_borderless_text_material = 2131099657;
    public static final int abc_btn_colored_text_material = 2131099658;
    public static final int abc_color_highlight_material = 2131099659;
    public static final int abc_hint_foreground_material_dark = 2131099660;
    public static final int abc_hint_foreground_material_light = 2131099661;
    public static final int abc_input_method_navigation_guard = 2131099662;
    public static final int abc_primary_text_disable_only_material_dark = 2131099663;
    public static final int abc_primary_text_disable_only_material_light = 2131099664;
    public static final int abc_primary_text_material_dark = 2131099665;
    public static final int abc_primary_text_material_light = 2131099666;
    public static final int abc_search_url_text = 2131099667;
    public static final int abc_search_url_text_normal = 2131099668;
    public static final int abc_search_url_text_pressed = 2131099669;
    public static final int abc_search_url_text_selected = 2131099670;
    public static final int abc_secondary_text_material_dark = 2131099671;
    public static final int abc_secondary_text_material_light = 2131099672;
    public static final int abc_tint_btn_checkable = 2131099673;
    public static final int abc_tint_default = 2131099674;
    public static final int abc_tint_edittext = 2131099675;
    public static final int abc_tint_seek_thumb = 2131099676;
    public static final int abc_tint_spinner = 2131099677;
    public static final int abc_tint_switch_track = 2131099678;
    /**
     * Names ending in _dark and _light come in pairs whose values differ by exactly one, with the
     * dark entry always the lower, e.g. accent_material_dark 2131099679 and accent_material_light
     * 2131099680.
     */
    public static final int accent_material_dark = 2131099679;
    public static final int accent_material_light = 2131099680;
    public static final int background_floating_material_dark = 2131099681;
    public static final int background_floating_material_light = 2131099682;
    public static final int background_material_dark = 2131099683;
    public static final int background_material_light = 2131099684;
    /**
     * The five base_selector_pressed constants are consecutive, ending at 2131099689.
     */
    public static final int base_selector_pressed_black_blue = 2131099685;
    public static final int base_selector_pressed_black_orange = 2131099686;
    public static final int base_selector_pressed_blue_orange = 2131099687;
    public static final int base_selector_pressed_white_blue = 2131099688;
    public static final int base_selector_pressed_white_orange = 2131099689;
    /**
     * The sequence skips 2131099690 here, so a value cannot be worked out from a field's position
     * in the list.
     */
    public static final int bright_foreground_disabled_material_dark = 2131099691;
    public static final int bright_foreground_disabled_material_light = 2131099692;
    public static final int bright_foreground_inverse_material_dark = 2131099693;
    public static final int bright_foreground_inverse_material_light = 2131099694;
    public static final int bright_foreground_material_dark = 2131099695;
    public static final int bright_foreground_material_light = 2131099696;
    /**
     * Another single skipped value, 2131099697, sits before the button pair.
     */
    public static final int button_material_dark = 2131099698;
    public static final int button_material_light = 2131099699;
    /**
     * A jump of sixty follows button_material_light, from 2131099699 to 2131099759, and the seven
     * dialpad constants then run consecutively to 2131099765.
     */
    public static final int dialpadBg = 2131099759;
    public static final int dialpadBgPressed = 2131099760;
    public static final int dialpadDivider = 2131099761;
    public static final int dialpadEt = 2131099762;
    public static final int dialpadEtBg = 2131099763;
    public static final int dialpadTvFirst = 2131099764;
    public static final int dialpadTvSecond = 2131099765;
    public static final int dim_foreground_disabled_material_dark = 2131099766;
    public static final int dim_foreground_disabled_material_light = 2131099767;
    public static final int dim_foreground_material_dark = 2131099768;
    public static final int dim_foreground_material_light = 2131099769;
    /**
     * The value 2131099770 is skipped before the foreground pair.
     */
    public static final int foreground_material_dark = 2131099771;
    public static final int foreground_material_light = 2131099772;
    public static final int highlighted_text_material_dark = 2131099773;
    public static final int highlighted_text_material_light = 2131099774;
    /**
     * A further gap, from 2131099774 to 2131099784, precedes the material shade entries; grey_50
     * sorts after grey_300 because ordering goes by character, not by the number in the name.
     */
    public static final int material_blue_grey_800 = 2131099784;
    public static final int material_blue_grey_900 = 2131099785;
    public static final int material_blue_grey_950 = 2131099786;
    public static final int material_deep_teal_200 = 2131099787;
    public static final int material_deep_teal_500 = 2131099788;
    public static final int material_grey_100 = 2131099789;
    public static final int material_grey_300 = 2131099790;
    public static final int material_grey_50 = 2131099791;
    public static final int material_grey_600 = 2131099792;
    public static final int material_grey_800 = 2131099793;
    public static final int material_grey_850 = 2131099794;
    public static final int material_grey_900 = 2131099795;
    /**
     * Values 2131099796 and 2131099797 are skipped before the notification entries.
     */
    public static final int notification_action_color_filter = 2131099798;
    public static final int notification_icon_bg_color = 2131099799;
    public static final int notification_material_background_media_default_color = 2131099800;
    public static final int primary_dark_material_dark = 2131099801;
    public static final int primary_dark_material_light = 2131099802;
    public static final int primary_material_dark = 2131099803;
    public static final int primary_material_light = 2131099804;
    public static final int primary_text_default_material_dark = 2131099805;
    public static final int primary_text_default_material_light = 2131099806;
    public static final int primary_text_disabled_material_dark = 2131099807;
    public static final int primary_text_disabled_material_light = 2131099808;
    public static final int ripple_material_dark = 2131099809;
    public static final int ripple_material_light = 2131099810;
    public static final int secondary_text_default_material_dark = 2131099811;
    public static final int secondary_text_default_material_light = 2131099812;
    public static final int secondary_text_disabled_material_dark = 2131099813;
    public static final int secondary_text_disabled_material_light = 2131099814;
    /**
     * The last gap, 2131099815 through 2131099818, precedes the switch_thumb pairs, which close
     * the class at 2131099824.
     */
    public static final int switch_thumb_disabled_material_dark = 2131099819;
    public static final int switch_thumb_disabled_material_light = 2131099820;
    public static final int switch_thumb_material_dark = 2131099821;
    public static final int switch_thumb_material_light = 2131099822;
    public static final int switch_thumb_normal_material_dark = 2131099823;
    public static final int switch_thumb_normal_material_light = 2131099824;
}
