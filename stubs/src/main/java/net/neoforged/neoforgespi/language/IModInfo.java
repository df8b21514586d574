// Stand-in for the game host (NeoForge 21.1): a mod's entry in META-INF/neoforge.mods.toml.
package net.neoforged.neoforgespi.language;

import java.net.URL;
import java.util.Optional;
import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

public interface IModInfo {
    String getModId();

    String getDisplayName();

    String getDescription();

    String getVersionString();

    default ArtifactVersion getVersion() { return new DefaultArtifactVersion(getVersionString()); }

    /** The mod's web page, when its mods.toml names one. */
    default Optional<URL> getModURL() { return Optional.empty(); }

    IModFileInfo getOwningFile();
}
