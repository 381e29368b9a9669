/*
 * Groups integer resource identifiers by kind in nested holder classes, with all members static
 * final. StyleableIds adds attribute arrays plus INDEX constants that give positions within those
 * arrays. Several array entries equal constants in AttrIds, but the arrays repeat them as literals
 * instead of referring to them, so editing one does not update the other.
 */
package app.resources2;

/** Resource identifiers. */
public final class ResourceIds {
    /**
     * The private constructor keeps the holder from being instantiated, and each nested class
     * repeats the pattern.
     */
    private ResourceIds() {
    }

    /**
     * These are compile-time constants, so callers get the values inlined when compiled; a changed
     * value reaches them only after they are recompiled. Each nested class keeps to its own range
     * of values, and the classes appear in ascending order of those ranges, from AttrIds up to
     * StyleIds.
     */
    public static final class AttrIds {
        private AttrIds() {
        }

        /**
         * The same value is the fourth entry of ACTION_BAR_ATTRS.
         */
        public static final int ATTR_a = 2130968620;
        /**
         * ATTR_b to ATTR_f hold five consecutive values and appear in the same order as the fourth
         * to eighth entries of THEME_ATTRS.
         */
        public static final int ATTR_b = 2130968992;
        public static final int ATTR_c = 2130968993;
        public static final int ATTR_d = 2130968994;
        public static final int ATTR_e = 2130968995;
        public static final int ATTR_f = 2130968996;
        /**
         * The same value is the sixth entry of DRAWER_ATTRS.
         */
        public static final int ATTR_g = 2130969030;
        /**
         * ATTR_h to ATTR_m hold consecutive values and form the first six entries of BUTTON_ATTRS;
         * that array's seventh entry is the value one above ATTR_m.
         */
        public static final int ATTR_h = 2130969032;
        public static final int ATTR_i = 2130969033;
        public static final int ATTR_j = 2130969034;
        public static final int ATTR_k = 2130969035;
        public static final int ATTR_l = 2130969036;
        public static final int ATTR_m = 2130969037;
        /**
         * ATTR_n, ATTR_o and ATTR_p are the seventh to ninth entries of DRAWER_ATTRS, and ATTR_v
         * further down is its tenth.
         */
        public static final int ATTR_n = 2130969039;
        public static final int ATTR_o = 2130969040;
        public static final int ATTR_p = 2130969041;
        /**
         * ATTR_q, ATTR_s, ATTR_t and ATTR_u are the last four entries of THEME_ATTRS, in that
         * order.
         */
        public static final int ATTR_q = 2130969140;
        public static final int ATTR_r = 2130969422;
        public static final int ATTR_s = 2130969430;
        public static final int ATTR_t = 2130969476;
        public static final int ATTR_u = 2130969487;
        public static final int ATTR_v = 2130969686;
    }

    public static final class StringIds {
        private StringIds() {
        }

        /**
         * STRING_a and STRING_b are consecutive, while STRING_c and STRING_d stand apart, so the
         * values cannot be derived from one another.
         */
        public static final int STRING_a = 2131100246;
        public static final int STRING_b = 2131100247;
        public static final int STRING_c = 2131100294;
        public static final int STRING_d = 2131100297;
    }

    public static final class DimenIds {
        private DimenIds() {
        }

        /**
         * DIMEN_A and DIMEN_B are declared first, but their values continue the run after DIMEN_z.
         * Declarations are sorted by name, uppercase first, not by value.
         */
        public static final int DIMEN_A = 2131165860;
        public static final int DIMEN_B = 2131165861;
        /**
         * DIMEN_a to DIMEN_g, DIMEN_h to DIMEN_j, DIMEN_k to DIMEN_m and DIMEN_n to DIMEN_z each
         * form a run of consecutive values, with gaps between the runs.
         */
        public static final int DIMEN_a = 2131165319;
        public static final int DIMEN_b = 2131165320;
        public static final int DIMEN_c = 2131165321;
        public static final int DIMEN_d = 2131165322;
        public static final int DIMEN_e = 2131165323;
        public static final int DIMEN_f = 2131165324;
        public static final int DIMEN_g = 2131165325;
        public static final int DIMEN_h = 2131165409;
        public static final int DIMEN_i = 2131165410;
        public static final int DIMEN_j = 2131165411;
        public static final int DIMEN_k = 2131165432;
        public static final int DIMEN_l = 2131165433;
        public static final int DIMEN_m = 2131165434;
        public static final int DIMEN_n = 2131165847;
        public static final int DIMEN_o = 2131165848;
        public static final int DIMEN_p = 2131165849;
        public static final int DIMEN_q = 2131165850;
        public static final int DIMEN_r = 2131165851;
        public static final int DIMEN_s = 2131165852;
        public static final int DIMEN_t = 2131165853;
        public static final int DIMEN_u = 2131165854;
        public static final int DIMEN_v = 2131165855;
        public static final int DIMEN_w = 2131165856;
        public static final int DIMEN_x = 2131165857;
        public static final int DIMEN_y = 2131165858;
        public static final int DIMEN_z = 2131165859;
    }

    public static final class ColorIds {
        private ColorIds() {
        }

        /**
         * COLOR_a to COLOR_k are consecutive, and COLOR_l skips one value after COLOR_k.
         */
        public static final int COLOR_a = 2131231047;
        public static final int COLOR_b = 2131231048;
        public static final int COLOR_c = 2131231049;
        public static final int COLOR_d = 2131231050;
        public static final int COLOR_e = 2131231051;
        public static final int COLOR_f = 2131231052;
        public static final int COLOR_g = 2131231053;
        public static final int COLOR_h = 2131231054;
        public static final int COLOR_i = 2131231055;
        public static final int COLOR_j = 2131231056;
        public static final int COLOR_k = 2131231057;
        public static final int COLOR_l = 2131231059;
    }

    /**
     * Names sort uppercase first, then each lowercase letter is followed by its 0-suffixed form,
     * as in ID_a then ID_a0. Value order differs from this name order.
     */
    public static final class IdIds {
        private IdIds() {
        }

        public static final int ID_A = 2131296297;
        public static final int ID_B = 2131296298;
        public static final int ID_C = 2131296299;
        public static final int ID_D = 2131296300;
        public static final int ID_E = 2131296301;
        public static final int ID_F = 2131296302;
        public static final int ID_G = 2131296303;
        public static final int ID_H = 2131296314;
        public static final int ID_I = 2131296317;
        public static final int ID_J = 2131296319;
        public static final int ID_K = 2131296327;
        public static final int ID_L = 2131296328;
        public static final int ID_M = 2131296351;
        public static final int ID_N = 2131296392;
        public static final int ID_O = 2131296471;
        public static final int ID_P = 2131296514;
        public static final int ID_Q = 2131296593;
        public static final int ID_R = 2131296648;
        public static final int ID_S = 2131296649;
        public static final int ID_T = 2131296656;
        public static final int ID_U = 2131296660;
        public static final int ID_V = 2131296661;
        public static final int ID_W = 2131296698;
        public static final int ID_X = 2131296699;
        public static final int ID_Y = 2131296816;
        public static final int ID_Z = 2131296828;
        /**
         * ID_a to ID_z hold 26 consecutive values, and ID_A to ID_G continue that run. Every
         * 0-suffixed name holds a larger value than any unsuffixed lowercase one.
         */
        public static final int ID_a = 2131296271;
        public static final int ID_a0 = 2131296829;
        public static final int ID_b = 2131296272;
        public static final int ID_b0 = 2131296830;
        public static final int ID_c = 2131296273;
        public static final int ID_c0 = 2131296948;
        public static final int ID_d = 2131296274;
        public static final int ID_d0 = 2131296952;
        public static final int ID_e = 2131296275;
        public static final int ID_e0 = 2131297073;
        public static final int ID_f = 2131296276;
        public static final int ID_f0 = 2131297074;
        public static final int ID_g = 2131296277;
        public static final int ID_g0 = 2131297075;
        public static final int ID_h = 2131296278;
        public static final int ID_h0 = 2131297076;
        public static final int ID_i = 2131296279;
        public static final int ID_i0 = 2131297080;
        public static final int ID_j = 2131296280;
        public static final int ID_j0 = 2131297082;
        public static final int ID_k = 2131296281;
        public static final int ID_k0 = 2131297083;
        public static final int ID_l = 2131296282;
        public static final int ID_l0 = 2131297084;
        public static final int ID_m = 2131296283;
        public static final int ID_m0 = 2131297090;
        public static final int ID_n = 2131296284;
        public static final int ID_n0 = 2131297091;
        public static final int ID_o = 2131296285;
        public static final int ID_o0 = 2131297115;
        public static final int ID_p = 2131296286;
        public static final int ID_p0 = 2131297116;
        public static final int ID_q = 2131296287;
        public static final int ID_r = 2131296288;
        public static final int ID_s = 2131296289;
        public static final int ID_t = 2131296290;
        public static final int ID_u = 2131296291;
        public static final int ID_v = 2131296292;
        public static final int ID_w = 2131296293;
        public static final int ID_x = 2131296294;
        public static final int ID_y = 2131296295;
        public static final int ID_z = 2131296296;
    }

    public static final class BoolIds {
        private BoolIds() {
        }

        public static final int BOOL_a = 2131361847;
    }

    public static final class LayoutIds {
        private LayoutIds() {
        }

        public static final int LAYOUT_a = 2131492906;
        /**
         * LAYOUT_b to LAYOUT_g are consecutive, while LAYOUT_a lies below them with a gap.
         */
        public static final int LAYOUT_b = 2131492975;
        public static final int LAYOUT_c = 2131492976;
        public static final int LAYOUT_d = 2131492977;
        public static final int LAYOUT_e = 2131492978;
        public static final int LAYOUT_f = 2131492979;
        public static final int LAYOUT_g = 2131492980;
    }

    public static final class AnimIds {
        private AnimIds() {
        }

        public static final int ANIM_a = 2131689790;
    }

    public static final class StyleIds {
        private StyleIds() {
        }

        /**
         * STYLE_a to STYLE_e and STYLE_f to STYLE_g form two separate runs of consecutive values.
         */
        public static final int STYLE_a = 2131755570;
        public static final int STYLE_b = 2131755571;
        public static final int STYLE_c = 2131755572;
        public static final int STYLE_d = 2131755573;
        public static final int STYLE_e = 2131755574;
        public static final int STYLE_f = 2131755941;
        public static final int STYLE_g = 2131755942;
    }

    /** Attribute arrays and the indexes of their entries. */
    public static final class StyleableIds {
        /**
         * Unlike the other holders, this one also declares arrays. Its INDEX constants are plain
         * positions counted from 0, not resource values, and each one is only meaningful with an
         * array of the right length.
         */
        private StyleableIds() {
        }

        /**
         * INDEX_A to INDEX_L count 0 to 11, twelve positions, the length of PREFERENCE_ATTRS and
         * of THEME_ATTRS. Counting restarts at 0 for each later run.
         */
        public static final int INDEX_A = 0;
        public static final int INDEX_B = 1;
        public static final int INDEX_C = 2;
        public static final int INDEX_D = 3;
        public static final int INDEX_E = 4;
        public static final int INDEX_F = 5;
        public static final int INDEX_G = 6;
        public static final int INDEX_H = 7;
        public static final int INDEX_I = 8;
        public static final int INDEX_J = 9;
        public static final int INDEX_K = 10;
        public static final int INDEX_L = 11;
        /**
         * INDEX_N and INDEX_O give two positions, the length of SPINNER_ATTRS.
         */
        public static final int INDEX_N = 0;
        public static final int INDEX_O = 1;
        /**
         * INDEX_Q to INDEX_b0 count 0 to 11 again, a second run of twelve positions.
         */
        public static final int INDEX_Q = 0;
        public static final int INDEX_R = 1;
        public static final int INDEX_S = 2;
        public static final int INDEX_T = 3;
        public static final int INDEX_U = 4;
        public static final int INDEX_V = 5;
        public static final int INDEX_W = 6;
        public static final int INDEX_X = 7;
        public static final int INDEX_Y = 8;
        public static final int INDEX_Z = 9;
        public static final int INDEX_a0 = 10;
        public static final int INDEX_b0 = 11;
        /**
         * INDEX_d0 is a run of one, the length of VIEW_ATTRS.
         */
        public static final int INDEX_d0 = 0;
        /**
         * INDEX_b to INDEX_f count 0 to 4, five positions, as many entries as ACTION_BAR_ATTRS
         * holds.
         */
        public static final int INDEX_b = 0;
        public static final int INDEX_c = 1;
        public static final int INDEX_d = 2;
        public static final int INDEX_e = 3;
        public static final int INDEX_f = 4;
        /**
         * INDEX_h to INDEX_n count 0 to 6, matching the seven entries of BUTTON_ATTRS in number.
         */
        public static final int INDEX_h = 0;
        public static final int INDEX_i = 1;
        public static final int INDEX_j = 2;
        public static final int INDEX_k = 3;
        public static final int INDEX_l = 4;
        public static final int INDEX_m = 5;
        public static final int INDEX_n = 6;
        /**
         * INDEX_p to INDEX_y count 0 to 9, matching the ten entries of DRAWER_ATTRS in number.
         */
        public static final int INDEX_p = 0;
        public static final int INDEX_q = 1;
        public static final int INDEX_r = 2;
        public static final int INDEX_s = 3;
        public static final int INDEX_t = 4;
        public static final int INDEX_u = 5;
        public static final int INDEX_v = 6;
        public static final int INDEX_w = 7;
        public static final int INDEX_x = 8;
        public static final int INDEX_y = 9;
        /**
         * Each array lists its values in ascending order. Inserting or removing an entry shifts
         * the position of every later entry, so any INDEX constant used with that array would have
         * to change too.
         */
        public static final int[] ACTION_BAR_ATTRS = {16843173, 16843551,
                16844359, 2130968620, 2130969131};
        /**
         * Entries one to six repeat ATTR_h to ATTR_m as literals.
         */
        public static final int[] BUTTON_ATTRS = {2130969032, 2130969033,
                2130969034, 2130969035, 2130969036, 2130969037, 2130969038};
        /**
         * Five small values come first, followed by ATTR_g, ATTR_n to ATTR_p and ATTR_v, all in
         * ascending order.
         */
        public static final int[] DRAWER_ATTRS = {16844082, 16844083,
                16844095, 16844143, 16844144, 2130969030, 2130969039,
                2130969040, 2130969041, 2130969686};
        /**
         * None of these twelve values equals a constant declared in AttrIds.
         */
        public static final int[] PREFERENCE_ATTRS = {16843165, 16843166,
                16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
                16844048, 16844049, 16844050, 16844051};
        /**
         * Shares its first value with ACTION_BAR_ATTRS.
         */
        public static final int[] SPINNER_ATTRS = {16843173, 16844052};
        /**
         * Starts with the single value that VIEW_ATTRS holds, followed by five ATTR_b to ATTR_f
         * values and four further AttrIds values.
         */
        public static final int[] THEME_ATTRS = {16842948, 16842987, 16842993,
                2130968992, 2130968993, 2130968994, 2130968995, 2130968996,
                2130969140, 2130969430, 2130969476, 2130969487};
        /**
         * With one entry, position 0 is its only valid index; reading it directly with any other
         * index throws ArrayIndexOutOfBoundsException.
         */
        public static final int[] VIEW_ATTRS = {16842948};
    }
}
