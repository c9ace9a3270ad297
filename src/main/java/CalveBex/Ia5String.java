package CalveBex;

/**
 * An IA5String name (e-mail, DNS or URI) of a subject alternative name.
 */
class Ia5String extends DerValue {
}
