/*
 * Static-only facade: each method passes its arguments unchanged to the same-named static method
 * of m1_2, n1_2 or o1_2 and returns that result. The private constructor blocks instances.
 */
package kotlin.collections;

import java.util.Set;

@kotlin.Metadata(
   d1 = {"kotlin/collections/m1", "kotlin/collections/n1", "kotlin/collections/o1"},
   d2 = {},
   k = 4,
   mv = {1, 7, 1}
)
public final class l1_2 extends o1_2 {
   private l1_2() {
   }

   @kotlin.a1_2
   @kotlin.g1_2(
      version = "1.3"
   )
   @l3.d_2
   public static Set a(@l3.d_2 Set set) {
      return m1_2.a(set);
   }

   @kotlin.a1_2
   @kotlin.g1_2(
      version = "1.3"
   )
   @l3.d_2
   public static Set e(int i) {
      return m1_2.e(i);
   }

   @l3.d_2
   public static Set f(Object obj) {
      return m1_2.f(obj);
   }

   @l3.d_2
   public static Set k() {
      return n1_2.k();
   }

   @l3.d_2
   public static Set r(@l3.d_2 Set set) {
      return n1_2.r(set);
   }

   // Calls o1_2.C through the name of the class this one extends.
   @l3.d_2
   public static Set C(@l3.d_2 Set set, @l3.d_2 Iterable iterable) {
      return o1_2.C(set, iterable);
   }
}
