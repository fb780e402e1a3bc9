/*
 * Checks that the provider is named round_robin, hands its helper to the RoundRobinBalancer it
 * creates, and turns an empty config map into the config "no service config".
 */
package roundrobin;

import static org.junit.Assert.*;

import java.util.Collections;

import org.junit.Test;

import balancer.LoadBalancerHelper;

public class RuntimeTest {
    @Test
    public void provider() {
        RoundRobinProvider p = new RoundRobinProvider();
        assertEquals("round_robin", p.getName());
        LoadBalancerHelper helper = new LoadBalancerHelper() {};
        assertSame(helper, ((RoundRobinBalancer) p.createLoadBalancer(helper)).helper);
        assertEquals("no service config", p.parseLoadBalancingConfig(Collections.emptyMap()).config);
    }
}
