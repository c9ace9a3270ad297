package CalveBex;

/**
 * The common base of the driver classes.
 */
public class DriverBase {
}
