// Stand-in for the game host (NeoForge 21.1): a config's specification, loaded from and saved to a file.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

public interface IConfigSpec {
    /** Reads the values from the file's contents (missing or invalid ones take their defaults). */
    void acceptConfig(CommentedConfig data);

    /** Whether the spec has been loaded from a file. */
    boolean isLoaded();
}
