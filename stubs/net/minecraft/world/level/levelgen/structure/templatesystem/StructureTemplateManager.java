// Stand-in for Minecraft's StructureTemplateManager: structure templates read from data/<ns>/structures/<path>.nbt.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import com.mojang.logging.LogUtils;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import org.slf4j.Logger;

public class StructureTemplateManager {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final Map<ResourceLocation, Optional<StructureTemplate>> templates = new HashMap<>();

    /** getOrCreate: the saved template, or a new empty one kept under that id when none is found. */
    public StructureTemplate m_230359_(ResourceLocation id) {
        Optional<StructureTemplate> template = m_230407_(id);
        if (template.isPresent()) {
            return template.get();
        }
        StructureTemplate created = new StructureTemplate();
        templates.put(id, Optional.of(created));
        return created;
    }

    /** get: loads the template from the class path once, remembering a miss too. */
    public Optional<StructureTemplate> m_230407_(ResourceLocation id) {
        return templates.computeIfAbsent(id, StructureTemplateManager::load);
    }

    private static Optional<StructureTemplate> load(ResourceLocation id) {
        // Templates come only from the class path here, unlike Minecraft, which also reads the
        // world's generated structures and the server's data packs.
        String path = "data/" + id.m_135827_() + "/structures/" + id.m_135815_() + ".nbt";
        ClassLoader loader = Thread.currentThread().getContextClassLoader() != null
                ? Thread.currentThread().getContextClassLoader()
                : StructureTemplateManager.class.getClassLoader();
        try (InputStream input = loader.getResourceAsStream(path)) {
            if (input == null) {
                return Optional.empty();
            }
            return Optional.of(StructureTemplate.load(NbtIo.readCompressed(input)));
        } catch (IOException | RuntimeException failure) {
            LOGGER.error("Couldn't load structure {}", id, failure);
            return Optional.empty();
        }
    }
}
