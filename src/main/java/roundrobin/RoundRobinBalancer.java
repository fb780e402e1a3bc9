package roundrobin;

import balancer.Balancer;
import balancer.GlobalWindowHolder;

/** The balancer of the "round_robin" policy, over its helper. */
public final class RoundRobinBalancer extends Balancer {
    public final GlobalWindowHolder helper;

    public RoundRobinBalancer(GlobalWindowHolder helper) {
        this.helper = helper;
    }
}
