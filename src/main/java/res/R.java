package res;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static final int a = 2130772000;
    }
    public static final class drawable {
        private drawable() {}

        public static final int a = 2130837507;
        public static final int b = 2130837508;
        public static final int c = 2130837509;
        public static final int d = 2130837510;
        public static final int e = 2130837511;
        public static final int f = 2130837512;
    }
    public static final class attr {
        private attr() {}

        public static final int a = 2130968620;
        public static final int b = 2130969030;
        public static final int c = 2130969032;
        public static final int d = 2130969033;
        public static final int e = 2130969034;
        public static final int f = 2130969035;
        public static final int g = 2130969036;
        public static final int h = 2130969037;
        public static final int i = 2130969039;
        public static final int j = 2130969040;
        public static final int k = 2130969041;
        public static final int l = 2130969686;
    }
    public static final class color {
        private color() {}

        public static final int a = 2131100246;
        public static final int b = 2131100247;
        public static final int c = 2131100294;
        public static final int d = 2131100297;
    }
    public static final class dimen {
        private dimen() {}

        public static final int a = 2131165319;
        public static final int b = 2131165320;
        public static final int c = 2131165321;
        public static final int d = 2131165322;
        public static final int e = 2131165323;
        public static final int f = 2131165324;
        public static final int g = 2131165325;
        public static final int h = 2131165847;
        public static final int i = 2131165848;
        public static final int j = 2131165849;
        public static final int k = 2131165850;
        public static final int l = 2131165851;
        public static final int m = 2131165852;
        public static final int n = 2131165853;
        public static final int o = 2131165854;
        public static final int p = 2131165855;
        public static final int q = 2131165856;
        public static final int r = 2131165857;
        public static final int s = 2131165858;
        public static final int t = 2131165859;
        public static final int u = 2131165860;
        public static final int v = 2131165861;
    }
    public static final class bool {
        private bool() {}

        public static final int a = 2131231047;
        public static final int b = 2131231048;
        public static final int c = 2131231049;
        public static final int d = 2131231050;
        public static final int e = 2131231051;
        public static final int f = 2131231052;
        public static final int g = 2131231053;
        public static final int h = 2131231054;
        public static final int i = 2131231055;
        public static final int j = 2131231056;
        public static final int k = 2131231057;
        public static final int l = 2131231059;
    }
    public static final class id {
        private id() {}

        public static final int a = 2131296271;
        public static final int b = 2131296272;
        public static final int c = 2131296273;
        public static final int d = 2131296274;
        public static final int e = 2131296275;
        public static final int f = 2131296276;
        public static final int g = 2131296277;
        public static final int h = 2131296278;
        public static final int i = 2131296279;
        public static final int j = 2131296280;
        public static final int k = 2131296281;
        public static final int l = 2131296282;
        public static final int m = 2131296283;
        public static final int n = 2131296284;
        public static final int o = 2131296285;
        public static final int p = 2131296286;
        public static final int q = 2131296287;
        public static final int r = 2131296288;
        public static final int s = 2131296289;
        public static final int t = 2131296290;
        public static final int u = 2131296291;
        public static final int v = 2131296292;
        public static final int w = 2131296293;
        public static final int x = 2131296294;
        public static final int y = 2131296295;
        public static final int z = 2131296296;
        public static final int A = 2131296297;
        public static final int B = 2131296298;
        public static final int C = 2131296299;
        public static final int D = 2131296300;
        public static final int E = 2131296301;
        public static final int F = 2131296302;
        public static final int G = 2131296303;
        public static final int H = 2131296314;
        public static final int I = 2131296317;
        public static final int J = 2131296319;
        public static final int K = 2131296327;
        public static final int L = 2131296328;
        public static final int M = 2131296351;
        public static final int N = 2131296392;
        public static final int O = 2131296471;
        public static final int P = 2131296514;
        public static final int Q = 2131296593;
        public static final int R = 2131296594;
        public static final int S = 2131296648;
        public static final int T = 2131296649;
        public static final int U = 2131296656;
        public static final int V = 2131296660;
        public static final int W = 2131296698;
        public static final int X = 2131296699;
        public static final int Y = 2131296816;
        public static final int Z = 2131296828;
        public static final int a0 = 2131296829;
        public static final int b0 = 2131296830;
        public static final int c0 = 2131296948;
        public static final int d0 = 2131296952;
        public static final int e0 = 2131297020;
        public static final int f0 = 2131297073;
        public static final int g0 = 2131297074;
        public static final int h0 = 2131297075;
        public static final int i0 = 2131297076;
        public static final int j0 = 2131297080;
        public static final int k0 = 2131297082;
        public static final int l0 = 2131297083;
        public static final int m0 = 2131297084;
        public static final int n0 = 2131297090;
        public static final int o0 = 2131297091;
        public static final int p0 = 2131297115;
        public static final int q0 = 2131297116;
        public static final int r0 = 2131297167;
        public static final int s0 = 2131297169;
        public static final int t0 = 2131297170;
        public static final int u0 = 2131297172;
    }
    public static final class layout {
        private layout() {}

        public static final int a = 2131361847;
    }
    public static final class string {
        private string() {}

        public static final int a = 2131492906;
        public static final int b = 2131492975;
        public static final int c = 2131492976;
        public static final int d = 2131492977;
        public static final int e = 2131492978;
        public static final int f = 2131492979;
        public static final int g = 2131492980;
    }
    public static final class raw {
        private raw() {}

        public static final int a = 2131689790;
    }
    public static final class mipmap {
        private mipmap() {}

        public static final int a = 2131755570;
        public static final int b = 2131755571;
        public static final int c = 2131755572;
        public static final int d = 2131755573;
        public static final int e = 2131755574;
        public static final int f = 2131755941;
        public static final int g = 2131755942;
    }
    public static final class styleable {
        private styleable() {}

        public static final int[] a = new int[] { 16843173, 16843551, 16844359, 2130968620, 2130969131 };
        public static final int b = 0;
        public static final int c = 1;
        public static final int d = 2;
        public static final int e = 3;
        public static final int f = 4;
        public static final int[] g = new int[] { 2130969032, 2130969033, 2130969034, 2130969035,
                                                 2130969036, 2130969037, 2130969038 };
        public static final int h = 0;
        public static final int i = 1;
        public static final int j = 2;
        public static final int k = 3;
        public static final int l = 4;
        public static final int m = 5;
        public static final int n = 6;
        public static final int[] o = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969030,
                                                  2130969039, 2130969040, 2130969041, 2130969686 };
        public static final int p = 0;
        public static final int q = 1;
        public static final int r = 2;
        public static final int s = 3;
        public static final int t = 4;
        public static final int u = 5;
        public static final int v = 6;
        public static final int w = 7;
        public static final int x = 8;
        public static final int y = 9;
        public static final int[] z = new int[] { 16842755, 16842960, 16842961 };
        public static final int A = 0;
        public static final int B = 1;
        public static final int C = 2;
        public static final int[] D = new int[] { 16842755, 16842961 };
        public static final int E = 0;
        public static final int F = 1;
        public static final int[] G = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171,
                                                 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
        public static final int H = 0;
        public static final int I = 1;
        public static final int J = 2;
        public static final int K = 3;
        public static final int L = 4;
        public static final int M = 5;
        public static final int N = 6;
        public static final int O = 7;
        public static final int P = 8;
        public static final int Q = 9;
        public static final int R = 10;
        public static final int S = 11;
        public static final int[] T = new int[] { 16843173, 16844052 };
        public static final int U = 0;
        public static final int V = 1;
    }
}
