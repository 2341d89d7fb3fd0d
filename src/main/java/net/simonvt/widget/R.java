package net.simonvt.widget;

public final class R {
    public static final class attr {
        public static final int flingable = 0x7f010065;
        public static final int numberPickerDownButtonStyle = 0x7f010003;
        public static final int numberPickerInputTextStyle = 0x7f010004;
        public static final int numberPickerStyle = 0x7f010005;
        public static final int numberPickerUpButtonStyle = 0x7f010006;
        public static final int selectionDivider = 0x7f010066;
        public static final int selectionDividerHeight = 0x7f010067;
        public static final int solidColor = 0x7f010064;
    }
    public static final class drawable {
        public static final int np_numberpicker_down_btn_holo_dark = 0x7f0201d2;
        public static final int np_numberpicker_down_btn_holo_light = 0x7f0201d3;
        public static final int np_numberpicker_down_disabled_focused_holo_dark = 0x7f0201d4;
        public static final int np_numberpicker_down_disabled_focused_holo_light = 0x7f0201d5;
        public static final int np_numberpicker_down_disabled_holo_dark = 0x7f0201d6;
        public static final int np_numberpicker_down_disabled_holo_light = 0x7f0201d7;
        public static final int np_numberpicker_down_focused_holo_dark = 0x7f0201d8;
        public static final int np_numberpicker_down_focused_holo_light = 0x7f0201d9;
        public static final int np_numberpicker_down_longpressed_holo_dark = 0x7f0201da;
        public static final int np_numberpicker_down_longpressed_holo_light = 0x7f0201db;
        public static final int np_numberpicker_down_normal_holo_dark = 0x7f0201dc;
        public static final int np_numberpicker_down_normal_holo_light = 0x7f0201dd;
        public static final int np_numberpicker_down_pressed_holo_dark = 0x7f0201de;
        public static final int np_numberpicker_down_pressed_holo_light = 0x7f0201df;
        public static final int np_numberpicker_selection_divider = 0x7f0201e0;
        public static final int np_numberpicker_up_btn_holo_dark = 0x7f0201e1;
        public static final int np_numberpicker_up_btn_holo_light = 0x7f0201e2;
        public static final int np_numberpicker_up_disabled_focused_holo_dark = 0x7f0201e3;
        public static final int np_numberpicker_up_disabled_focused_holo_light = 0x7f0201e4;
        public static final int np_numberpicker_up_disabled_holo_dark = 0x7f0201e5;
        public static final int np_numberpicker_up_disabled_holo_light = 0x7f0201e6;
        public static final int np_numberpicker_up_focused_holo_dark = 0x7f0201e7;
        public static final int np_numberpicker_up_focused_holo_light = 0x7f0201e8;
        public static final int np_numberpicker_up_longpressed_holo_dark = 0x7f0201e9;
        public static final int np_numberpicker_up_longpressed_holo_light = 0x7f0201ea;
        public static final int np_numberpicker_up_normal_holo_dark = 0x7f0201eb;
        public static final int np_numberpicker_up_normal_holo_light = 0x7f0201ec;
        public static final int np_numberpicker_up_pressed_holo_dark = 0x7f0201ed;
        public static final int np_numberpicker_up_pressed_holo_light = 0x7f0201ee;
    }
    public static final class integer {
        public static final int np_config_longAnimTime = 0x7f0d0006;
    }
    public static final class layout {
        public static final int number_picker = 0x7f04005e;
    }
    public static final class string {
        public static final int np_number_picker_decrement_button = 0x7f0800e1;
        public static final int np_number_picker_increment_button = 0x7f0800e2;
        public static final int np_number_picker_increment_scroll_action = 0x7f0800e3;
        public static final int np_number_picker_increment_scroll_mode = 0x7f0800e4;
    }
    public static final class style {
        public static final int NPSampleTheme = 0x7f0b00b2;
        public static final int NPSampleTheme_Light = 0x7f0b00b3;
        public static final int NPWidget = 0x7f0b00b4;
        public static final int NPWidget_EditText = 0x7f0b00b5;
        public static final int NPWidget_Holo_EditText = 0x7f0b00b6;
        public static final int NPWidget_Holo_EditText_NumberPickerInputText = 0x7f0b00b7;
        public static final int NPWidget_Holo_ImageButton = 0x7f0b00b8;
        public static final int NPWidget_Holo_ImageButton_NumberPickerDownButton = 0x7f0b00b9;
        public static final int NPWidget_Holo_ImageButton_NumberPickerUpButton = 0x7f0b00ba;
        public static final int NPWidget_Holo_Light_EditText_NumberPickerInputText = 0x7f0b00bb;
        public static final int NPWidget_Holo_Light_ImageButton_NumberPickerDownButton = 0x7f0b00bc;
        public static final int NPWidget_Holo_Light_ImageButton_NumberPickerUpButton = 0x7f0b00bd;
        public static final int NPWidget_Holo_Light_NumberPicker = 0x7f0b00be;
        public static final int NPWidget_Holo_NumberPicker = 0x7f0b00bf;
        public static final int NPWidget_ImageButton = 0x7f0b00c0;
        public static final int NPWidget_NumberPicker = 0x7f0b00c1;
    }
    public static final class id {
        public static final int np_numberpicker_input = 0x7f0f01e2;
        public static final int np_increment = 0x7f0f01e1;
        public static final int np_decrement = 0x7f0f01e3;
    }
    public static final class styleable {
        /**
         * Attributes of the NumberPicker widget; the NumberPicker_* constants
         * are indices into this array.
         */
        public static final int[] NumberPicker = {
                android.R.attr.orientation,
                android.R.attr.fadingEdgeLength,
                android.R.attr.maxWidth,
                android.R.attr.maxHeight,
                android.R.attr.minWidth,
                android.R.attr.minHeight,
                R.attr.solidColor,
                R.attr.flingable,
                R.attr.selectionDivider,
                R.attr.selectionDividerHeight
        };
        public static final int NumberPicker_solidColor = 6;
        public static final int NumberPicker_flingable = 7;
        public static final int NumberPicker_selectionDivider = 8;
        public static final int NumberPicker_selectionDividerHeight = 9;
        public static final int NumberPicker_android_orientation = 0;

        public static final int NumberPicker_android_fadingEdgeLength = 1;
        public static final int NumberPicker_android_maxWidth = 2;
        public static final int NumberPicker_android_maxHeight = 3;
        public static final int NumberPicker_android_minWidth = 4;
        public static final int NumberPicker_android_minHeight = 5;

    }
}
