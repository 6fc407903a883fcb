package once.elcupon.util;

/**
 * Declares no fields or methods, so instances carry no state or behaviour.
 */
public class CargarHistoricoTask {
}
