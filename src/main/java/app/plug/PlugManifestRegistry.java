/*
 * Process-wide registry of Plug_Manifest objects keyed by cfgName. Registering a manifest whose
 * cfgName already exists replaces the earlier one. getManifests returns the live map, not a copy.
 */
package app.plug;

import com.torbedor.iReader.hotfix.Plug_Manifest;

import java.util.HashMap;

public class PlugManifestRegistry {
    public static PlugManifestRegistry INSTANCE = new PlugManifestRegistry();

    public HashMap<String, Plug_Manifest> manifests = new HashMap<>();

    public static PlugManifestRegistry getInstance() {
        return INSTANCE;
    }

    public void register(Plug_Manifest manifest) {
        manifests.put(manifest.cfgName, manifest);
    }

    public HashMap<String, Plug_Manifest> getManifests() {
        return manifests;
    }


}
