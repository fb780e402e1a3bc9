package balancer;

/** A policy's parsed load-balancing config. */
public final class ParsedConfig {
    public final Object config;

    public ParsedConfig(Object config) {
        this.config = config;
    }
}
