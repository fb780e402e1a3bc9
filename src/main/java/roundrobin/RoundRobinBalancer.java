package roundrobin;

import balancer.Balancer;
import balancer.LoadBalancerHelper;

/** The balancer of the "round_robin" policy, over its helper. */
public final class RoundRobinBalancer extends Balancer {
    public final LoadBalancerHelper helper;

    public RoundRobinBalancer(LoadBalancerHelper helper) {
        this.helper = helper;
    }
}
