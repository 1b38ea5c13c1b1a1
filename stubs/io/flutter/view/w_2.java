// Stand-in for the Flutter engine's view interface that FlexibleHolder implements.
package io.flutter.view;

public interface w_2 {
}
