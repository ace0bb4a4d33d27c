// Stand-in for Forge's ModConfig: a mod's registered config spec and the TOML file it is loaded from.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    private final ForgeConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this.spec = spec;
        this.fileName = modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }

    /** Loads configDir/<modid>-<type>.toml into the spec, and writes it back corrected and commented. */
    public Path load(Path configDir) throws IOException {
        Path path = configDir.resolve(fileName);
        Files.createDirectories(configDir);
        try (CommentedFileConfig file = CommentedFileConfig.builder(path, TomlFormat.instance())
                .preserveInsertionOrder().build()) {
            file.load();
            spec.correct(file);
            file.save();
        }
        return path;
    }

    public enum Type {
        COMMON
    }
}
