/*
 * Stand-in for NeoForge's stock config screen: no
 * widgets, only the translated label of each section, option and enum value of the mod's specs.
 */
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.TranslatableEnum;

public class ConfigurationScreen extends Screen {
    private final List<String> labels = new ArrayList<>();

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        for (ModConfig config : ConfigTracker.INSTANCE.configsByMod.getOrDefault(mod.getModId(), List.of())) {
            if (!(config.getSpec() instanceof ModConfigSpec spec)) {
                continue;
            }
            for (ModConfigSpec.Entry entry : spec.entries()) {
                labels.add(Component.translatable(entry.translation()).getString());
                if (entry.value() instanceof ModConfigSpec.EnumValue<?> value) {
                    for (Enum<?> constant : value.defaultValue.getDeclaringClass().getEnumConstants()) {
                        labels.add(constant instanceof TranslatableEnum t ? t.getTranslatedName().getString() : constant.name());
                    }
                }
            }
        }
    }

    public List<String> labels() {
        return labels;
    }
}
