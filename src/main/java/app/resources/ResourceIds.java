/*
 * Holds integer constants grouped into nested final classes, each with a private constructor so
 * that none is ever instantiated. Callers read the fields statically. The int fields are
 * compile-time constants, so the compiler copies each value into every caller, and a caller sees a
 * changed value only after it is recompiled. The Styleable class pairs five int arrays with index
 * constants that name positions inside them. Every value is a literal; nothing here is computed.
 */
package app.resources;

/**
 * Has only static members, so it serves purely as a namespace for the nested groups below.
 */
public final class ResourceIds {

    private ResourceIds() {
        // Note: type cannot be instantiable
    }

    /**
     * Each nested class has the same shape: public static final int fields plus a private
     * constructor, so it holds constants and can be neither created nor subclassed.
     */
    public static final class Animation2 {
        public static final int animationId1 = 2131361847;
        private Animation2() {
        }
    }

    public static final class Attr {
        /**
         * Attr fields are not declared in value order: attrId1 holds the smallest value and
         * attrId9 the largest, so ordering by name and ordering by value differ.
         */
        public static final int attrId10 = 2130969039;

        public static final int attrId11 = 2130969040;

        public static final int attrId12 = 2130969041;

        /**
         * This value also appears in styleableFirst, and attrId2 and attrId9 through attrId12
         * appear in styleableThird, so changing one of these fields without the equal array
         * element leaves the two out of step.
         */
        public static final int attrId1 = 2130968620;

        public static final int attrId2 = 2130969030;

        /**
         * attrId3 through attrId8 equal the first six elements of styleableSecond, in the same
         * order; that array's seventh element has no Attr field.
         */
        public static final int attrId3 = 2130969032;

        public static final int attrId4 = 2130969033;

        public static final int attrId5 = 2130969034;

        public static final int attrId6 = 2130969035;

        public static final int attrId7 = 2130969036;

        public static final int attrId8 = 2130969037;

        public static final int attrId9 = 2130969686;

        private Attr() {
        }
    }

    /**
     * boolId3 and boolId4 are not adjacent to the first two values, so these ids cannot be derived
     * by adding to boolId1.
     */
    public static final class Bool {
        public static final int boolId1 = 2131100246;
        public static final int boolId2 = 2131100247;
        public static final int boolId3 = 2131100294;
        public static final int boolId4 = 2131100297;
        private Bool() {
        }
    }

    /**
     * The fields form two contiguous runs: dimenId1 to dimenId7 step by one from 2131165319 to
     * 2131165325, and dimenId8 to dimenId22 step by one from 2131165847 to 2131165861.
     */
    public static final class Dimen {
        public static final int dimenId10 = 2131165849;

        public static final int dimenId11 = 2131165850;

        public static final int dimenId12 = 2131165851;

        public static final int dimenId13 = 2131165852;

        public static final int dimenId14 = 2131165853;

        public static final int dimenId15 = 2131165854;

        public static final int dimenId16 = 2131165855;

        public static final int dimenId17 = 2131165856;

        public static final int dimenId18 = 2131165857;

        public static final int dimenId19 = 2131165858;

        public static final int dimenId1 = 2131165319;

        public static final int dimenId20 = 2131165859;

        public static final int dimenId21 = 2131165860;

        public static final int dimenId22 = 2131165861;

        public static final int dimenId2 = 2131165320;

        public static final int dimenId3 = 2131165321;

        public static final int dimenId4 = 2131165322;

        public static final int dimenId5 = 2131165323;

        public static final int dimenId6 = 2131165324;

        public static final int dimenId7 = 2131165325;

        public static final int dimenId8 = 2131165847;

        public static final int dimenId9 = 2131165848;

        private Dimen() {
        }
    }

    /**
     * drawableId1 to drawableId11 run consecutively from 2131231047 to 2131231057, but
     * drawableId12 skips one value to 2131231059, so the next id cannot be computed from the
     * previous one.
     */
    public static final class Drawable2 {
        public static final int drawableId10 = 2131231056;
        public static final int drawableId11 = 2131231057;
        public static final int drawableId12 = 2131231059;
        public static final int drawableId1 = 2131231047;
        public static final int drawableId2 = 2131231048;
        public static final int drawableId3 = 2131231049;
        public static final int drawableId4 = 2131231050;
        public static final int drawableId5 = 2131231051;
        public static final int drawableId6 = 2131231052;
        public static final int drawableId7 = 2131231053;
        public static final int drawableId8 = 2131231054;
        public static final int drawableId9 = 2131231055;
        private Drawable2() {
        }
    }

    /**
     * There are sixty-seven ids, and their names do not follow value order. The smallest,
     * 2131296271, is idItem27. The odd names idItem27 to idItem55, followed by idItem57 to
     * idItem67, fill 2131296271 to 2131296296 one by one, just below idItem1 at 2131296297.
     */
    public static final class Id {
        public static final int idItem10 = 2131296319;

        public static final int idItem11 = 2131296327;

        public static final int idItem12 = 2131296328;

        public static final int idItem13 = 2131296351;

        public static final int idItem14 = 2131296392;

        public static final int idItem15 = 2131296471;

        public static final int idItem16 = 2131296514;

        public static final int idItem17 = 2131296593;

        public static final int idItem18 = 2131296648;

        public static final int idItem19 = 2131296649;

        public static final int idItem1 = 2131296297;

        public static final int idItem20 = 2131296656;

        public static final int idItem21 = 2131296660;

        public static final int idItem22 = 2131296698;

        public static final int idItem23 = 2131296699;

        public static final int idItem24 = 2131296816;

        public static final int idItem25 = 2131296828;

        public static final int idItem26 = 2131296829;

        public static final int idItem27 = 2131296271;

        public static final int idItem28 = 2131296830;

        public static final int idItem29 = 2131296272;

        public static final int idItem2 = 2131296298;

        public static final int idItem30 = 2131296948;

        public static final int idItem31 = 2131296273;

        public static final int idItem32 = 2131296952;

        public static final int idItem33 = 2131296274;

        public static final int idItem34 = 2131297073;

        public static final int idItem35 = 2131296275;

        public static final int idItem36 = 2131297074;

        public static final int idItem37 = 2131296276;

        public static final int idItem38 = 2131297075;

        public static final int idItem39 = 2131296277;

        public static final int idItem3 = 2131296299;

        public static final int idItem40 = 2131297076;

        public static final int idItem41 = 2131296278;

        public static final int idItem42 = 2131297080;

        public static final int idItem43 = 2131296279;

        public static final int idItem44 = 2131297082;

        public static final int idItem45 = 2131296280;

        public static final int idItem46 = 2131297083;

        public static final int idItem47 = 2131296281;

        public static final int idItem48 = 2131297084;

        public static final int idItem49 = 2131296282;

        public static final int idItem4 = 2131296300;

        public static final int idItem50 = 2131297090;

        public static final int idItem51 = 2131296283;

        public static final int idItem52 = 2131297091;

        public static final int idItem53 = 2131296284;

        public static final int idItem54 = 2131297115;

        public static final int idItem55 = 2131296285;

        public static final int idItem56 = 2131297116;

        public static final int idItem57 = 2131296286;

        public static final int idItem58 = 2131296287;

        public static final int idItem59 = 2131296288;

        public static final int idItem5 = 2131296301;

        public static final int idItem60 = 2131296289;

        public static final int idItem61 = 2131296290;

        public static final int idItem62 = 2131296291;

        public static final int idItem63 = 2131296292;

        public static final int idItem64 = 2131296293;

        public static final int idItem65 = 2131296294;

        public static final int idItem66 = 2131296295;

        public static final int idItem67 = 2131296296;

        public static final int idItem6 = 2131296302;

        public static final int idItem7 = 2131296303;

        public static final int idItem8 = 2131296314;

        public static final int idItem9 = 2131296317;

        private Id() {
        }
    }

    /**
     * layoutId2 to layoutId7 are consecutive values; layoutId1 stands apart below them.
     */
    public static final class Layout {
        public static final int layoutId1 = 2131492906;
        public static final int layoutId2 = 2131492975;
        public static final int layoutId3 = 2131492976;
        public static final int layoutId4 = 2131492977;
        public static final int layoutId5 = 2131492978;
        public static final int layoutId6 = 2131492979;
        public static final int layoutId7 = 2131492980;
        private Layout() {
        }
    }

    public static final class Raw {
        public static final int rawId1 = 2131689790;
        private Raw() {
        }
    }

    /**
     * stringId1 to stringId5 are consecutive, as are stringId6 and stringId7, and the two runs are
     * far apart.
     */
    public static final class StringRes {
        public static final int stringId1 = 2131755570;
        public static final int stringId2 = 2131755571;
        public static final int stringId3 = 2131755572;
        public static final int stringId4 = 2131755573;
        public static final int stringId5 = 2131755574;
        public static final int stringId6 = 2131755941;
        public static final int stringId7 = 2131755942;
        private StringRes() {
        }
    }

    /**
     * The index constants come in runs that each restart at 0: styleIndex1 to 12 cover 0 to 11,
     * styleIndex13 to 14 cover 0 to 1, styleIndex15 to 19 cover 0 to 4, styleIndex20 to 26 cover 0
     * to 6, and styleIndex27 to 36 cover 0 to 9. Those run lengths, 12, 2, 5, 7 and 10, equal the
     * lengths of styleableFourth, styleableFifth, styleableFirst, styleableSecond and
     * styleableThird.
     */
    public static final class Styleable {
        /**
         * Against styleableFourth, styleIndex12 = 11 reaches the last element; against any of the
         * other four arrays, all shorter, it would be out of bounds.
         */
        public static final int styleIndex10 = 9;

        public static final int styleIndex11 = 10;

        public static final int styleIndex12 = 11;

        public static final int styleIndex13 = 0;

        public static final int styleIndex14 = 1;

        public static final int styleIndex15 = 0;

        public static final int styleIndex16 = 1;

        public static final int styleIndex17 = 2;

        public static final int styleIndex18 = 3;

        public static final int styleIndex19 = 4;

        public static final int styleIndex1 = 0;

        public static final int styleIndex20 = 0;

        public static final int styleIndex21 = 1;

        public static final int styleIndex22 = 2;

        public static final int styleIndex23 = 3;

        public static final int styleIndex24 = 4;

        public static final int styleIndex25 = 5;

        public static final int styleIndex26 = 6;

        public static final int styleIndex27 = 0;

        public static final int styleIndex28 = 1;

        public static final int styleIndex29 = 2;

        public static final int styleIndex2 = 1;

        public static final int styleIndex30 = 3;

        public static final int styleIndex31 = 4;

        public static final int styleIndex32 = 5;

        public static final int styleIndex33 = 6;

        public static final int styleIndex34 = 7;

        public static final int styleIndex35 = 8;

        public static final int styleIndex36 = 9;

        public static final int styleIndex3 = 2;

        public static final int styleIndex4 = 3;

        public static final int styleIndex5 = 4;

        public static final int styleIndex6 = 5;

        public static final int styleIndex7 = 6;

        public static final int styleIndex8 = 7;

        public static final int styleIndex9 = 8;

        /**
         * Unlike the int fields, arrays are not compile-time constants. Callers read this one
         * shared array object at run time, and final fixes only the reference, not the elements.
         * Its first element, 16843173, is also the first element of styleableFirst.
         */
        public static final int[] styleableFifth = {16843173, 16844052};

        /**
         * Every array lists its values in ascending order. Inserting a value shifts the positions
         * after it, which moves what each matching index constant points at.
         */
        public static final int[] styleableFirst = {16843173, 16843551, 16844359, 2130968620, 2130969131};

        public static final int[] styleableFourth = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

        public static final int[] styleableSecond = {2130969032, 2130969033, 2130969034, 2130969035, 2130969036, 2130969037, 2130969038};

        /**
         * The last five elements equal attrId2, attrId10, attrId11, attrId12 and attrId9, in that
         * order, which is ascending by value.
         */
        public static final int[] styleableThird = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969030, 2130969039, 2130969040, 2130969041, 2130969686};

        private Styleable() {
        }
    }
}
