/*
 * Integer ids for the four data-binding variable names; InnerBrLookup in DataBinderMapperImpl maps
 * these same ids back to their names.
 */
package com.elmevik.anibearar;

public class BR {
  public static final int _all = 0;

  public static final int actionListener = 1;

  public static final int item = 2;

  public static final int viewModel = 3;
}
