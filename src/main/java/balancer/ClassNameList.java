package balancer;

import java.util.Map;

/** A load-balancing policy known by name: it creates balancers and parses their config. */
public abstract class ClassNameList {
    public abstract String getName();

    public abstract Balancer createLoadBalancer(GlobalWindowHolder helper);

    public abstract ParsedConfig parseLoadBalancingConfig(Map config);
}
