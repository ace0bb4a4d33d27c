// Stand-in for Forge's ForgeConfigSpec: the layout of a config (paths, comments, defaults, ranges),
// whose values are read from the loaded file.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;

import java.util.ArrayList;
import java.util.List;

public class ForgeConfigSpec {
    private final List<DoubleValue> values;

    private ForgeConfigSpec(List<DoubleValue> values) {
        this.values = values;
    }

    /**
     * Makes the file match the spec and takes its values: a missing or non-numeric value gets the
     * default, a number outside its range is brought into it, and each value gets its comment. The
     * file is written anew in the spec's order, without entries that the spec does not hold.
     */
    public void correct(CommentedConfig file) {
        Config read = CommentedConfig.copy(file);
        file.clear();
        for (DoubleValue value : values) {
            Object raw = read.get(value.path);
            double loaded = raw instanceof Number number
                    ? Math.max(value.min, Math.min(value.max, number.doubleValue()))
                    : value.defaultValue;
            file.set(value.path, loaded);
            file.setComment(value.path, value.comment);
            value.loaded = loaded;
        }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<DoubleValue> values = new ArrayList<>();
        private String comment;

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            List<String> valuePath = new ArrayList<>(path);
            valuePath.add(name);
            DoubleValue value = new DoubleValue(valuePath, comment, defaultValue, min, max);
            comment = null;
            values.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values));
        }
    }

    public static class DoubleValue {
        private final List<String> path;
        private final String comment;
        private final double defaultValue;
        private final double min;
        private final double max;
        private Double loaded;

        private DoubleValue(List<String> path, String comment, double defaultValue, double min, double max) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
        }

        public double get() {
            if (loaded == null) throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            return loaded;
        }
    }
}
