// Stand-in for the in-app messaging model's dismiss listener type.
package fiammodel;

public interface DismissListener {
}
