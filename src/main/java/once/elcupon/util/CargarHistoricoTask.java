/*
 * Declares an empty public class that has no fields or methods.
 */
package once.elcupon.util;

public class CargarHistoricoTask {
}
