package balancer;

/** A load balancer made by a ClassNameList policy. */
public abstract class Balancer {
}
