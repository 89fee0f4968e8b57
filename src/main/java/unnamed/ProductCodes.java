/*
 * Fixed lists of product codes, returned as a new array on each call.
 */
package unnamed;

public final class ProductCodes {

  public static String[] getPrimaryCodes() {
    return new String[]{"iCMP", "WP"};
  }

  public static String[] getSimplypCodes() {
    return new String[]{"SIMPLYP"};
  }
}
