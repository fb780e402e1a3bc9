package balancer;

/** A load balancer made by a policy's LoadBalancerProvider. */
public abstract class Balancer {
}
