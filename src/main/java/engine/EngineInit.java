/*
 * Holds the FlutterLoader it was built with.
 */
package engine;

import io.flutter.embedding.engine.loader.FlutterLoader;

public final class EngineInit {
    public final FlutterLoader loader;

    public EngineInit(FlutterLoader loader) {
        this.loader = loader;
    }
}
