/*
 * Holds the name of the app's own permission for JPush push messages.
 */
package com.peldarex.yourthreportersassociation;

public final class Manifest {

   public static final class permission {
      public static final String JPUSH_MESSAGE = "com.peldarex.yourthreportersassociation.permission.JPUSH_MESSAGE";
   }
}
