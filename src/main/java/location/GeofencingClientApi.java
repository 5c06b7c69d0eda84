package location;

/**
 * Type of the location service's GeofencingClientApi entry point; it declares no calls of its own.
 */
public interface GeofencingClientApi {
}
