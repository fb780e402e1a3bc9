package balancer;

import java.util.Map;

/** A load-balancing policy known by name: it creates balancers and parses their config. */
public abstract class LoadBalancerProvider {
    public abstract String getName();

    public abstract Balancer createLoadBalancer(LoadBalancerHelper helper);

    public abstract ParsedConfig parseLoadBalancingConfig(Map config);
}
