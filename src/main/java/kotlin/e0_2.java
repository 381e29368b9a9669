/*
 * Static-only holder: c hands its argument to f0_2.c and returns the result.
 */
package kotlin;

@Metadata(
   d1 = {"kotlin/f0", "kotlin/g0"},
   d2 = {},
   k = 4,
   mv = {1, 7, 1}
)
public final class e0_2 extends g0_2 {
   private e0_2() {
   }

   @l3.d_2
   public static d0_2 c(@l3.d_2 o2.a_2 function0) {
      return f0_2.c(function0);
   }
}
