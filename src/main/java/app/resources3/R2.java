/*
 * Holds named int constants grouped into nested classes by kind, from attr through styleable, none
 * of which can be instantiated. Every scalar field is a static final int set from a literal, which
 * makes it a compile-time constant. It can appear in switch labels and annotation arguments, and
 * its value is copied into each class that reads it, so callers only see a changed value after
 * they are recompiled.
 */
package app.resources3;

public final class R2 {
    /**
     * Private constructor, so R2 is never instantiated; each nested class repeats the same
     * pattern.
     */
    private R2() {
    }

    /**
     * Several of these constants are reused inside the styleable arrays below, such as attrRefa in
     * styleableRefArrA and attrRefc as the only entry of styleableRefArrG. Renaming or removing
     * one means changing those initialisers as well.
     */
    public static final class attr {

        public static final int attrRefa = 2130968620;
        public static final int attrRefb = 2130968935;
        public static final int attrRefc = 2130968944;
        public static final int attrRefd = 2130969030;
        public static final int attrRefe = 2130969032;
        public static final int attrReff = 2130969033;
        public static final int attrRefg = 2130969034;
        public static final int attrRefh = 2130969035;
        public static final int attrRefi = 2130969036;
        public static final int attrRefj = 2130969037;
        public static final int attrRefk = 2130969039;
        public static final int attrRefl = 2130969040;
        public static final int attrRefm = 2130969041;
        public static final int attrRefn = 2130969686;
        
        private attr() {
        }
        
    }

    public static final class bool {

        public static final int boolRefa = 2131099676;
        public static final int boolRefb = 2131099677;
        public static final int boolRefc = 2131100246;
        public static final int boolRefd = 2131100247;
        
        private bool() {
        }
        
    }

    /**
     * Fields in every nested class are plain int, so the compiler cannot stop a dimen constant
     * being passed where an id or string constant is expected; the nested class name in the
     * reference is the only guard.
     */
    public static final class dimen {

        public static final int dimenRefa = 2131165319;
        public static final int dimenRefb = 2131165320;
        public static final int dimenRefc = 2131165321;
        public static final int dimenRefd = 2131165322;
        public static final int dimenRefe = 2131165323;
        public static final int dimenReff = 2131165324;
        public static final int dimenRefg = 2131165325;
        public static final int dimenRefh = 2131165351;
        public static final int dimenRefi = 2131165847;
        public static final int dimenRefj = 2131165848;
        public static final int dimenRefk = 2131165849;
        public static final int dimenRefl = 2131165850;
        public static final int dimenRefm = 2131165851;
        public static final int dimenRefn = 2131165852;
        public static final int dimenRefo = 2131165853;
        public static final int dimenRefp = 2131165854;
        public static final int dimenRefq = 2131165855;
        public static final int dimenRefr = 2131165856;
        public static final int dimenRefs = 2131165857;
        public static final int dimenReft = 2131165858;
        public static final int dimenRefu = 2131165859;
        public static final int dimenRefv = 2131165860;
        public static final int dimenRefw = 2131165861;
        
        private dimen() {
        }
        
    }

    /**
     * Values rise by one from drawableRefa to drawableRefk, then skip one value before
     * drawableRefl, so code should name a constant rather than compute it from a neighbour.
     */
    public static final class drawable {

        public static final int drawableRefa = 2131231047;
        public static final int drawableRefb = 2131231048;
        public static final int drawableRefc = 2131231049;
        public static final int drawableRefd = 2131231050;
        public static final int drawableRefe = 2131231051;
        public static final int drawableReff = 2131231052;
        public static final int drawableRefg = 2131231053;
        public static final int drawableRefh = 2131231054;
        public static final int drawableRefi = 2131231055;
        public static final int drawableRefj = 2131231056;
        public static final int drawableRefk = 2131231057;
        public static final int drawableRefl = 2131231059;
        
        private drawable() {
        }
        
    }

    /**
     * Sorted by value, the constants run idRefa to idRefz, then idRefA to idRefZ, then idRefa0 to
     * idRefo0, strictly increasing with none repeated. The declaration order, with uppercase names
     * first, therefore differs from the numeric order.
     */
    public static final class id {

        public static final int idRefA = 2131296297;
        public static final int idRefB = 2131296298;
        public static final int idRefC = 2131296299;
        public static final int idRefD = 2131296300;
        public static final int idRefE = 2131296301;
        public static final int idRefF = 2131296302;
        public static final int idRefG = 2131296303;
        public static final int idRefH = 2131296314;
        public static final int idRefI = 2131296317;
        public static final int idRefJ = 2131296319;
        public static final int idRefK = 2131296327;
        public static final int idRefL = 2131296328;
        public static final int idRefM = 2131296351;
        public static final int idRefN = 2131296392;
        public static final int idRefO = 2131296471;
        public static final int idRefP = 2131296514;
        public static final int idRefQ = 2131296593;
        public static final int idRefR = 2131296648;
        public static final int idRefS = 2131296649;
        public static final int idRefT = 2131296656;
        public static final int idRefU = 2131296660;
        public static final int idRefV = 2131296698;
        public static final int idRefW = 2131296699;
        public static final int idRefX = 2131296816;
        public static final int idRefY = 2131296828;
        public static final int idRefZ = 2131296829;
        public static final int idRefa = 2131296271;
        public static final int idRefa0 = 2131296830;
        public static final int idRefb = 2131296272;
        public static final int idRefb0 = 2131296948;
        public static final int idRefc = 2131296273;
        public static final int idRefc0 = 2131296952;
        public static final int idRefd = 2131296274;
        public static final int idRefd0 = 2131297073;
        public static final int idRefe = 2131296275;
        public static final int idRefe0 = 2131297074;
        public static final int idReff = 2131296276;
        public static final int idReff0 = 2131297075;
        public static final int idRefg = 2131296277;
        public static final int idRefg0 = 2131297076;
        public static final int idRefh = 2131296278;
        public static final int idRefh0 = 2131297080;
        public static final int idRefi = 2131296279;
        public static final int idRefi0 = 2131297082;
        public static final int idRefj = 2131296280;
        public static final int idRefj0 = 2131297083;
        public static final int idRefk = 2131296281;
        public static final int idRefk0 = 2131297084;
        public static final int idRefl = 2131296282;
        public static final int idRefl0 = 2131297090;
        public static final int idRefm = 2131296283;
        public static final int idRefm0 = 2131297091;
        public static final int idRefn = 2131296284;
        public static final int idRefn0 = 2131297115;
        public static final int idRefo = 2131296285;
        public static final int idRefo0 = 2131297116;
        public static final int idRefp = 2131296286;
        public static final int idRefq = 2131296287;
        public static final int idRefr = 2131296288;
        public static final int idRefs = 2131296289;
        public static final int idReft = 2131296290;
        public static final int idRefu = 2131296291;
        public static final int idRefv = 2131296292;
        public static final int idRefw = 2131296293;
        public static final int idRefx = 2131296294;
        public static final int idRefy = 2131296295;
        public static final int idRefz = 2131296296;
        
        private id() {
        }
        
    }

    public static final class integer {

        public static final int integerRefa = 2131361847;
        
        private integer() {
        }
        
    }

    public static final class layout {

        public static final int layoutRefa = 2131492906;
        public static final int layoutRefb = 2131492975;
        public static final int layoutRefc = 2131492976;
        public static final int layoutRefd = 2131492977;
        public static final int layoutRefe = 2131492978;
        public static final int layoutReff = 2131492979;
        public static final int layoutRefg = 2131492980;
        
        private layout() {
        }
        
    }

    public static final class menu {

        public static final int menuRefa = 2131689790;
        
        private menu() {
        }
        
    }

    /**
     * stringRefa to stringRefe are consecutive values, while stringReff and stringRefg form a
     * separate consecutive pair further on.
     */
    public static final class string {

        public static final int stringRefa = 2131755570;
        public static final int stringRefb = 2131755571;
        public static final int stringRefc = 2131755572;
        public static final int stringRefd = 2131755573;
        public static final int stringRefe = 2131755574;
        public static final int stringReff = 2131755941;
        public static final int stringRefg = 2131755942;

        private string() {
        }

    }

    /**
     * Pairs int arrays with index constants; an index is a position within an array and must be
     * below that array's length, for example 0 to 9 for the ten-entry styleableRefArrQ. The array
     * fields are final references built once when the class initialises. Unlike the scalar fields
     * they are not compile-time constants, and their contents are read at run time.
     */
    public static final class styleable {

        /**
         * Five entries, so valid indices for this array run 0 to 4.
         */
        public static final int[] styleableRefArrA = {16843173, 16843551, 16844359, attr.attrRefa, 2130969131};
        public static final int styleableRefC = 0;
        public static final int styleableRefD = 1;
        public static final int styleableRefE = 2;
        public static final int styleableRefF = 3;
        public static final int styleableRefG = 4;
        public static final int styleableRefH = 5;
        /**
         * Twelve entries, all literals; valid indices run 0 to 11.
         */
        public static final int[] styleableRefArrB = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int styleableRefI = 6;
        public static final int styleableRefJ = 7;
        public static final int styleableRefK = 8;
        public static final int styleableRefL = 9;
        public static final int styleableRefM = 10;
        public static final int styleableRefN = 11;
        /**
         * A single entry taken from attr.attrRefc, so only index 0 is valid.
         */
        public static final int[] styleableRefArrG = {attr.attrRefc};
        public static final int styleableRefP = 0;
        public static final int styleableRefQ = 1;
        /**
         * Seven entries: attr.attrRefe to attr.attrRefj in order, followed by one literal; valid
         * indices run 0 to 6.
         */
        public static final int[] styleableRefArrI = {attr.attrRefe, attr.attrReff, attr.attrRefg, attr.attrRefh, attr.attrRefi, attr.attrRefj, 2130969038};
        public static final int styleableRefb = 0;
        public static final int styleableRefc = 1;
        public static final int styleableRefd = 2;
        public static final int styleableRefe = 3;
        public static final int styleableReff = 4;
        /**
         * A second run of index constants that restarts at 0; styleableRefr to styleableRefA step
         * from 0 to 9 in declaration order.
         */
        public static final int styleableRefr = 0;
        public static final int styleableRefs = 1;
        public static final int styleableReft = 2;
        public static final int styleableRefu = 3;
        public static final int styleableRefv = 4;
        public static final int styleableRefw = 5;
        public static final int styleableRefx = 6;
        public static final int styleableRefy = 7;
        public static final int styleableRefz = 8;
        public static final int styleableRefA = 9;
        /**
         * Two entries, so only indices 0 and 1 are valid.
         */
        public static final int[] styleableRefArrO = {16843173, 16844052};
        /**
         * Ten entries: five literals, then attr.attrRefd and attr.attrRefk to attr.attrRefn; valid
         * indices run 0 to 9.
         */
        public static final int[] styleableRefArrQ = {16844082, 16844083, 16844095, 16844143, 16844144, attr.attrRefd, attr.attrRefk, attr.attrRefl, attr.attrRefm, attr.attrRefn};
        public static final int styleableRefj = 0;
        public static final int styleableRefk = 1;
        public static final int styleableRefl = 2;
        public static final int styleableRefm = 3;
        public static final int styleableRefn = 4;
        public static final int styleableRefo = 5;
        public static final int styleableRefp = 6;
        public static final int styleableRefh = 0;
        
        private styleable() {
        }
        
    }

}
