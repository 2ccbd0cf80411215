package stubs.backend;

/**
 * Stand-in for the remote backend: one implementation per area (e.g. {@code AuthEndpoints},
 * {@code DmmEndpoints}, {@code RtmEndpoints}). Any public class in package {@code stubs.backend}
 * that implements this interface and has a public no-arg constructor is found at start-up and
 * asked to register its contexts; nothing else has to be edited to add one.
 */
public interface Endpoints {

    void register(Backend backend) throws Exception;
}
