/*
 * Load-balancer provider named "round_robin" that builds a RoundRobinBalancer for each helper it
 * is given.
 */
package roundrobin;

import balancer.Balancer;
import balancer.LoadBalancerHelper;
import balancer.LoadBalancerProvider;
import balancer.ParsedConfig;

import java.util.Map;

public final class RoundRobinProvider extends LoadBalancerProvider {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final String getName() {
        return "round_robin";
    }

    @Override
    public final Balancer createLoadBalancer(LoadBalancerHelper helper) {
        return new RoundRobinBalancer(helper);
    }

    /**
     * The config map is never read; every call returns a parsed config holding the same fixed
     * text.
     */
    @Override
    public final ParsedConfig parseLoadBalancingConfig(Map config) {
        return new ParsedConfig("no service config");
    }
}
