/*
 * Holds resource identifiers as int constants, grouped into nested classes by resource type in the
 * shape of an Android R class: attributes, colors, dimensions, drawables, view ids, integers,
 * layouts, raw files, strings and styleables. The outer class and every nested class have private
 * constructors and only static final fields, so code reads values directly, for example
 * AppResources.Layout.layout_7f0c006f. Each Styleable array lists attribute ids that are read
 * together, and its companion index constants give positions in that array, so an array and its
 * indices have to change together.
 */
package app.res;

public final class AppResources {

    private AppResources() {
    }

    /**
     * Several of these ids reappear as literals inside the Styleable arrays. Changing a value here
     * without changing the matching array entry puts the two out of step.
     */
    public static final class Attr {
        private Attr() {
        }

        /**
         * Equals the fourth entry of Styleable.fiveAttrs, at index fiveAttrs_3.
         */
        public static final int attr_7f04002c = 2130968620;
        /**
         * Equals the entry at Styleable.tenAttrs_5.
         */
        public static final int attr_7f0401c6 = 2130969030;
        /**
         * This value and the next five form the first six entries of Styleable.sevenAttrs, in the
         * same order.
         */
        public static final int attr_7f0401c8 = 2130969032;
        public static final int attr_7f0401c9 = 2130969033;
        public static final int attr_7f0401ca = 2130969034;
        public static final int attr_7f0401cb = 2130969035;
        public static final int attr_7f0401cc = 2130969036;
        public static final int attr_7f0401cd = 2130969037;
        public static final int attr_7f0401cf = 2130969039;
        public static final int attr_7f0401d0 = 2130969040;
        public static final int attr_7f0401d1 = 2130969041;
        public static final int attr_7f040456 = 2130969686;
    }

    public static final class Color2 {
        private Color2() {
        }

        public static final int color_7f060256 = 2131100246;
        public static final int color_7f060257 = 2131100247;
        public static final int color_7f060286 = 2131100294;
        public static final int color_7f060289 = 2131100297;
    }

    /**
     * Dimension ids in two unbroken runs, 2131165319 to 2131165325 and 2131165847 to 2131165861.
     */
    public static final class Dimen {
        private Dimen() {
        }

        public static final int dimen_7f070087 = 2131165319;
        public static final int dimen_7f070088 = 2131165320;
        public static final int dimen_7f070089 = 2131165321;
        public static final int dimen_7f07008a = 2131165322;
        public static final int dimen_7f07008b = 2131165323;
        public static final int dimen_7f07008c = 2131165324;
        public static final int dimen_7f07008d = 2131165325;
        public static final int dimen_7f070297 = 2131165847;
        public static final int dimen_7f070298 = 2131165848;
        public static final int dimen_7f070299 = 2131165849;
        public static final int dimen_7f07029a = 2131165850;
        public static final int dimen_7f07029b = 2131165851;
        public static final int dimen_7f07029c = 2131165852;
        public static final int dimen_7f07029d = 2131165853;
        public static final int dimen_7f07029e = 2131165854;
        public static final int dimen_7f07029f = 2131165855;
        public static final int dimen_7f0702a0 = 2131165856;
        public static final int dimen_7f0702a1 = 2131165857;
        public static final int dimen_7f0702a2 = 2131165858;
        public static final int dimen_7f0702a3 = 2131165859;
        public static final int dimen_7f0702a4 = 2131165860;
        public static final int dimen_7f0702a5 = 2131165861;
    }

    /**
     * Drawable ids: 2131231047 to 2131231057 form one unbroken run, and 2131231059 stands on its
     * own.
     */
    public static final class Drawable2 {
        private Drawable2() {
        }

        public static final int drawable_7f080147 = 2131231047;
        public static final int drawable_7f080148 = 2131231048;
        public static final int drawable_7f080149 = 2131231049;
        public static final int drawable_7f08014a = 2131231050;
        public static final int drawable_7f08014b = 2131231051;
        public static final int drawable_7f08014c = 2131231052;
        public static final int drawable_7f08014d = 2131231053;
        public static final int drawable_7f08014e = 2131231054;
        public static final int drawable_7f08014f = 2131231055;
        public static final int drawable_7f080150 = 2131231056;
        public static final int drawable_7f080151 = 2131231057;
        public static final int drawable_7f080153 = 2131231059;
    }

    /**
     * Id resource values, the kind passed to findViewById.
     */
    public static final class Id {
        private Id() {
        }

        public static final int id_7f09003a = 2131296314;
        public static final int id_7f09003d = 2131296317;
        public static final int id_7f09003f = 2131296319;
        public static final int id_7f090047 = 2131296327;
        public static final int id_7f090048 = 2131296328;
        public static final int id_7f09005f = 2131296351;
        public static final int id_7f090088 = 2131296392;
        public static final int id_7f0900d7 = 2131296471;
        public static final int id_7f090151 = 2131296593;
        public static final int id_7f090188 = 2131296648;
        public static final int id_7f090189 = 2131296649;
        public static final int id_7f090190 = 2131296656;
        public static final int id_7f090194 = 2131296660;
        public static final int id_7f0901ba = 2131296698;
        public static final int id_7f0901bb = 2131296699;
        public static final int id_7f090230 = 2131296816;
        public static final int id_7f09023c = 2131296828;
        public static final int id_7f09023d = 2131296829;
        public static final int id_7f09023e = 2131296830;
        public static final int id_7f0902b4 = 2131296948;
        public static final int id_7f0902b8 = 2131296952;
        public static final int id_7f09033a = 2131297082;
        public static final int id_7f09033b = 2131297083;
        public static final int id_7f09033c = 2131297084;
        public static final int id_7f090342 = 2131297090;
        public static final int id_7f090343 = 2131297091;
        public static final int id_7f09035b = 2131297115;
        public static final int id_7f09035c = 2131297116;
    }

    /**
     * Inside AppResources the simple name Integer means this nested class, not java.lang.Integer,
     * so code added anywhere in AppResources must write the latter in full.
     */
    public static final class Integer {
        private Integer() {
        }

        public static final int integer_7f0a0037 = 2131361847;
    }

    /**
     * Six consecutive layout ids, 2131492975 to 2131492980.
     */
    public static final class Layout {
        private Layout() {
        }

        public static final int layout_7f0c006f = 2131492975;
        public static final int layout_7f0c0070 = 2131492976;
        public static final int layout_7f0c0071 = 2131492977;
        public static final int layout_7f0c0072 = 2131492978;
        public static final int layout_7f0c0073 = 2131492979;
        public static final int layout_7f0c0074 = 2131492980;
    }

    /**
     * Raw resource ids like this are opened as a stream through Resources.openRawResource.
     */
    public static final class Raw {
        private Raw() {
        }

        public static final int raw_7f0f013e = 2131689790;
    }

    /**
     * In the same way, String hides java.lang.String across the whole body of AppResources; a
     * text-typed field added here would need java.lang.String.
     */
    public static final class String {
        private String() {
        }

        public static final int string_7f100232 = 2131755570;
        public static final int string_7f100233 = 2131755571;
        public static final int string_7f100234 = 2131755572;
        public static final int string_7f100235 = 2131755573;
        public static final int string_7f100236 = 2131755574;
        public static final int string_7f1003a5 = 2131755941;
        public static final int string_7f1003a6 = 2131755942;
    }

    /**
     * Every array is in ascending order and pairs with index constants named after it, the form
     * that obtainStyledAttributes takes and reads back. Inserting or removing an entry shifts
     * every later position, so the index constants must be renumbered with it.
     */
    public static final class Styleable {
        private Styleable() {
        }

        public static final int[] fiveAttrs = {16843173, 16843551, 16844359, 2130968620, 2130969131};
        public static final int fiveAttrs_0 = 0;
        public static final int fiveAttrs_1 = 1;
        public static final int fiveAttrs_2 = 2;
        public static final int fiveAttrs_3 = 3;
        public static final int fiveAttrs_4 = 4;
        /**
         * Entries 0 to 5 equal Attr.attr_7f0401c8 through Attr.attr_7f0401cd.
         */
        public static final int[] sevenAttrs = {2130969032, 2130969033, 2130969034, 2130969035, 2130969036, 2130969037, 2130969038};
        public static final int sevenAttrs_0 = 0;
        public static final int sevenAttrs_1 = 1;
        public static final int sevenAttrs_2 = 2;
        public static final int sevenAttrs_3 = 3;
        public static final int sevenAttrs_4 = 4;
        public static final int sevenAttrs_5 = 5;
        public static final int sevenAttrs_6 = 6;
        /**
         * Indices tenAttrs_5 to tenAttrs_9 pick the entries equal to attr_7f0401c6, attr_7f0401cf,
         * attr_7f0401d0, attr_7f0401d1 and attr_7f040456.
         */
        public static final int[] tenAttrs = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969030, 2130969039, 2130969040, 2130969041, 2130969686};
        public static final int tenAttrs_0 = 0;
        public static final int tenAttrs_1 = 1;
        public static final int tenAttrs_2 = 2;
        public static final int tenAttrs_3 = 3;
        public static final int tenAttrs_4 = 4;
        public static final int tenAttrs_5 = 5;
        public static final int tenAttrs_6 = 6;
        public static final int tenAttrs_7 = 7;
        public static final int tenAttrs_8 = 8;
        public static final int tenAttrs_9 = 9;
        /**
         * Twelve entries, indexed twelveAttrs_0 to twelveAttrs_11; none of them repeats a value
         * from Attr.
         */
        public static final int[] twelveAttrs = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int twelveAttrs_0 = 0;
        public static final int twelveAttrs_1 = 1;
        public static final int twelveAttrs_2 = 2;
        public static final int twelveAttrs_3 = 3;
        public static final int twelveAttrs_4 = 4;
        public static final int twelveAttrs_5 = 5;
        public static final int twelveAttrs_6 = 6;
        public static final int twelveAttrs_7 = 7;
        public static final int twelveAttrs_8 = 8;
        public static final int twelveAttrs_9 = 9;
        public static final int twelveAttrs_10 = 10;
        public static final int twelveAttrs_11 = 11;
        /**
         * Shares its first value, 16843173, with fiveAttrs, so both arrays read that same
         * attribute at index 0.
         */
        public static final int[] twoAttrs = {16843173, 16844052};
        public static final int twoAttrs_0 = 0;
        public static final int twoAttrs_1 = 1;
    }

}
