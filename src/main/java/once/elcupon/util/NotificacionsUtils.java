package once.elcupon.util;

public class NotificacionsUtils {
}
