/*
 * Container for two nested interfaces: an empty extension of b_3, and one with Bundle and int
 * overloads of a.
 */
package com.google.android.gms.common.a;

import android.os.Bundle;

public interface a_2 {
   public interface b_2 extends com.google.android.gms.common.b_2.b_3 {}  
   public interface a_3 {
      void a(Bundle googleApiClient);
   
      void a(int string);

   }
}
