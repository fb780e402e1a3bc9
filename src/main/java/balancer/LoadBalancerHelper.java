package balancer;

/** The helper a balancer works through. */
public interface LoadBalancerHelper {
}
