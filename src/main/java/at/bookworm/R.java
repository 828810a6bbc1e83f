package at.bookworm;

public final class R {

    public static final class attr {
        public static final int RadioControlButtonStyle=2130772028;
        public static final int lineColor=2130772031;
        public static final int lineHeightSelected=2130772033;
        public static final int lineHeightUnselected=2130772032;
        public static final int segmentedControlButtonStyle=2130772029;
        public static final int tabControlButtonStyle=2130772148;
        public static final int textAllCaps1=2130772030;
    }

    public static final class color {
        public static final int dark=2131230749;
        public static final int grey=2131230769;
        public static final int highlight=2131230775;
        public static final int holo_checked=2131230776;
        public static final int holo_focused=2131230777;
        public static final int holo_pressed=2131230778;
        public static final int light=2131230779;
        public static final int normal=2131230783;
        public static final int radio_control_text=2131230835;
        public static final int segmented_control_text=2131230836;
        public static final int tab_control_text=2131230837;
    }

    public static final class dimen {
        public static final int segmented_control_default_height=2131296321;
        public static final int tab_bar_default_height=2131296329;
    }

    public static final class drawable {
        public static final int btn_check_off_disabled_focused_holo_light=2130837643;
        public static final int btn_check_off_disabled_holo_light=2130837644;
        public static final int btn_check_off_focused_holo_light=2130837645;
        public static final int btn_check_off_holo_light=2130837646;
        public static final int btn_check_off_pressed_holo_light=2130837647;
        public static final int btn_check_on_disabled_focused_holo_light=2130837648;
        public static final int btn_check_on_disabled_holo_light=2130837649;
        public static final int btn_check_on_focused_holo_light=2130837650;
        public static final int btn_check_on_holo_light=2130837651;
        public static final int btn_check_on_pressed_holo_light=2130837652;
        public static final int btn_color_disabled_focused_holo_light=2130837653;
        public static final int btn_color_disabled_holo_light=2130837654;
        public static final int btn_color_focused_holo_light=2130837655;
        public static final int btn_color_holo_light=2130837656;
        public static final int btn_color_normal_holo_light=2130837657;
        public static final int btn_color_pressed_holo_light=2130837658;
        public static final int btn_default_disabled_focused_gris=2130837669;
        public static final int btn_default_disabled_focused_holo_light=2130837670;
        public static final int btn_default_disabled_gris=2130837673;
        public static final int btn_default_disabled_holo_light=2130837674;
        public static final int btn_default_focused_gris=2130837680;
        public static final int btn_default_focused_holo_light=2130837681;
        public static final int btn_default_normal_gris=2130837688;
        public static final int btn_default_normal_holo_light=2130837689;
        public static final int btn_default_pressed_gris=2130837695;
        public static final int btn_default_pressed_holo_light=2130837696;
        public static final int btn_gris=2130837701;
        public static final int btn_radio_button_agenda=2130837703;
        public static final int btn_radio_holo_light=2130837704;
        public static final int btn_radio_off_disabled_focused_holo_light=2130837705;
        public static final int btn_radio_off_disabled_holo_light=2130837706;
        public static final int btn_radio_off_focused_holo_light=2130837707;
        public static final int btn_radio_off_holo_light=2130837708;
        public static final int btn_radio_off_pressed_holo_light=2130837709;
        public static final int btn_radio_on_disabled_focused_holo_light=2130837710;
        public static final int btn_radio_on_disabled_holo_light=2130837711;
        public static final int btn_radio_on_focused_holo_light=2130837712;
        public static final int btn_radio_on_holo_light=2130837713;
        public static final int btn_radio_on_pressed_holo_light=2130837714;
        public static final int btn_rating_star_off_focused_holo_light=2130837715;
        public static final int btn_rating_star_off_normal_holo_light=2130837716;
        public static final int btn_rating_star_off_pressed_holo_light=2130837717;
        public static final int btn_rating_star_on_focused_holo_light=2130837718;
        public static final int btn_rating_star_on_normal_holo_light=2130837719;
        public static final int btn_rating_star_on_pressed_holo_light=2130837720;
        public static final int btn_toggle_off_disabled_focused_holo_light=2130837726;
        public static final int btn_toggle_off_disabled_holo_light=2130837727;
        public static final int btn_toggle_off_focused_holo_light=2130837728;
        public static final int btn_toggle_off_normal_holo_light=2130837729;
        public static final int btn_toggle_off_pressed_holo_light=2130837730;
        public static final int btn_toggle_on_disabled_focused_holo_light=2130837731;
        public static final int btn_toggle_on_disabled_holo_light=2130837732;
        public static final int btn_toggle_on_focused_holo_light=2130837733;
        public static final int btn_toggle_on_normal_holo_light=2130837734;
        public static final int btn_toggle_on_pressed_holo_light=2130837735;
        public static final int fastscroll_thumb_default_holo=2130837813;
        public static final int fastscroll_thumb_pressed_holo=2130837815;
        public static final int list_activated_holo=2130838066;
        public static final int list_focused_holo=2130838068;
        public static final int list_longpressed_holo=2130838069;
        public static final int list_pressed_holo_light=2130838070;
        public static final int list_selector_disabled_holo_light=2130838072;
        public static final int numberpicker_selection_divider=2130838077;
        public static final int progress_bg_holo_light=2130838082;
        public static final int progress_primary_holo_light=2130838087;
        public static final int progress_secondary_holo_light=2130838089;
        public static final int progressbar_indeterminate_holo1=2130838090;
        public static final int progressbar_indeterminate_holo2=2130838091;
        public static final int progressbar_indeterminate_holo3=2130838092;
        public static final int progressbar_indeterminate_holo4=2130838093;
        public static final int progressbar_indeterminate_holo5=2130838094;
        public static final int progressbar_indeterminate_holo6=2130838095;
        public static final int progressbar_indeterminate_holo7=2130838096;
        public static final int progressbar_indeterminate_holo8=2130838097;
        public static final int rate_star_big_half_holo_light=2130838103;
        public static final int rate_star_big_off_holo_light=2130838104;
        public static final int rate_star_big_on_holo_light=2130838105;
        public static final int rate_star_small_half_holo_light=2130838106;
        public static final int rate_star_small_off_holo_light=2130838107;
        public static final int rate_star_small_on_holo_light=2130838108;
        public static final int scrubber_control_disabled_holo=2130838120;
        public static final int scrubber_control_focused_holo=2130838121;
        public static final int scrubber_control_normal_holo=2130838122;
        public static final int scrubber_control_pressed_holo=2130838123;
        public static final int scrubber_primary_holo=2130838125;
        public static final int scrubber_secondary_holo=2130838127;
        public static final int scrubber_track_holo_light=2130838128;
        public static final int segmented_control_background=2130838129;
        public static final int spinner_default_holo_light=2130838143;
        public static final int spinner_disabled_holo_light=2130838144;
        public static final int spinner_focused_holo_light=2130838145;
        public static final int spinner_pressed_holo_light=2130838146;
        public static final int switch_bg_disabled_holo_light=2130838148;
        public static final int switch_bg_focused_holo_light=2130838150;
        public static final int switch_bg_holo_light=2130838152;
        public static final int switch_thumb_activated_holo_light=2130838156;
        public static final int switch_thumb_disabled_holo_light=2130838158;
        public static final int switch_thumb_holo_light=2130838160;
        public static final int switch_thumb_pressed_holo_light=2130838162;
        public static final int tab_control_background=2130838165;
        public static final int tab_selected_focused_holo=2130838170;
        public static final int tab_selected_holo=2130838171;
        public static final int tab_selected_pressed_holo=2130838173;
        public static final int tab_unselected_focused_holo=2130838176;
        public static final int tab_unselected_holo=2130838177;
        public static final int tab_unselected_pressed_holo=2130838179;
        public static final int textfield_activated_holo_light=2130838180;
        public static final int textfield_default_holo_light=2130838181;
        public static final int textfield_disabled_focused_holo_light=2130838182;
        public static final int textfield_disabled_holo_light=2130838183;
        public static final int textfield_focused_holo_light=2130838184;
    }

    public static final class string {
        public static final int app_name=2131034484;
        public static final int hello=2131034937;
    }

    public static final class style {
        public static final int AppTheme=2131558408;
        public static final int ButtonAppTheme=2131558413;
        public static final int Buttonbtn_default_color=2131558417;
        public static final int ImageButtonAppTheme=2131558431;
        public static final int ImageButtonbtn_default_color=2131558435;
        public static final int Widget=2131558511;
        public static final int Widget_Holo=2131558512;
        public static final int Widget_Holo_RadioButtonWidget=2131558513;
        public static final int Widget_Holo_RadioLikeButton=2131558514;
        public static final int Widget_Holo_SegmentedControl=2131558515;
        public static final int Widget_Holo_TabControl=2131558516;
        public static final int Widget_Holo_TabWidget=2131558517;
        public static final int btn_default_color=2131558570;
    }

    public static final class styleable {

        public static final int[] RadioLikeButton={
            2130772028
        };

        public static final int RadioLikeButton_RadioControlButtonStyle=0;

        public static final int[] SegmentedControlButton={
            2130772029, 2130772030, 2130772031, 2130772032,
            2130772033
        };

        public static final int SegmentedControlButton_lineColor=2;

        public static final int SegmentedControlButton_lineHeightSelected=4;

        public static final int SegmentedControlButton_lineHeightUnselected=3;

        public static final int SegmentedControlButton_segmentedControlButtonStyle=0;

        public static final int SegmentedControlButton_textAllCaps1=1;

        public static final int[] TabControlButton={
            2130772148
        };

        public static final int TabControlButton_tabControlButtonStyle=0;
    };
}
