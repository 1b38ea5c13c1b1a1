// Stand-in for the Flutter engine's activity binding type.
package p6;

public interface b_2 {
}
