// Stand-in for the game's pack loading: serves assets/ or data/ files found on the class path (directories and jars).
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

public class ClassPathResourceManager implements ResourceManager {
    private final String root;
    private final ClassLoader loader;

    /** @param root "assets" for client resources, "data" for data packs */
    public ClassPathResourceManager(String root) {
        this.root = root;
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        this.loader = context != null ? context : ClassPathResourceManager.class.getClassLoader();
    }

    @Override
    public Optional<Resource> m_213713_(ResourceLocation id) {
        // This takes the first class path entry holding the file, whereas in the game the pack
        // applied last wins.
        URL url = loader.getResource(root + "/" + id.m_135827_() + "/" + id.m_135815_());
        return Optional.ofNullable(url).map(Resource::new);
    }

    /** Sorted by id; the first class path entry wins when two hold the same file. */
    @Override
    public Map<ResourceLocation, Resource> listResources(String directory, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        try {
            Enumeration<URL> roots = loader.getResources(root + "/");
            while (roots.hasMoreElements()) {
                URL rootUrl = roots.nextElement();
                if ("jar".equals(rootUrl.getProtocol())) {
                    scanJar(rootUrl, directory, filter, found);
                } else if ("file".equals(rootUrl.getProtocol())) {
                    scanDirectory(Paths.get(rootUrl.toURI()), directory, filter, found);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot list " + root + "/*/" + directory, e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Cannot list " + root + "/*/" + directory, e);
        }
        return found;
    }

    private static void scanDirectory(Path rootDir, String directory, Predicate<ResourceLocation> filter,
            Map<ResourceLocation, Resource> found) throws IOException {
        try (Stream<Path> namespaces = Files.list(rootDir)) {
            for (Path namespaceDir : (Iterable<Path>) namespaces::iterator) {
                Path base = namespaceDir.resolve(directory);
                if (!Files.isDirectory(base)) {
                    continue;
                }
                String namespace = namespaceDir.getFileName().toString();
                try (Stream<Path> files = Files.walk(base)) {
                    for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                        String relative = namespaceDir.relativize(file).toString().replace('\\', '/');
                        add(namespace, relative, file.toUri().toURL(), filter, found);
                    }
                }
            }
        }
    }

    private void scanJar(URL rootUrl, String directory, Predicate<ResourceLocation> filter,
            Map<ResourceLocation, Resource> found) throws IOException {
        JarURLConnection connection = (JarURLConnection) rootUrl.openConnection();
        connection.setUseCaches(false);
        URL jarUrl = connection.getJarFileURL();
        try (JarFile jar = connection.getJarFile()) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();
                if (entry.isDirectory() || !name.startsWith(root + "/")) {
                    continue;
                }
                String rest = name.substring(root.length() + 1);
                int slash = rest.indexOf('/');
                if (slash < 0 || !rest.startsWith(directory + "/", slash + 1)) {
                    continue;
                }
                add(rest.substring(0, slash), rest.substring(slash + 1),
                        new URL("jar:" + jarUrl + "!/" + name), filter, found);
            }
        }
    }

    private static void add(String namespace, String path, URL url, Predicate<ResourceLocation> filter,
            Map<ResourceLocation, Resource> found) throws MalformedURLException {
        ResourceLocation id = ResourceLocation.m_214293_(namespace, path);
        if (id != null && filter.test(id)) {
            // Keeping the first match reverses the game's order, where a later pack overrides
            // earlier packs for the same id.
            found.putIfAbsent(id, new Resource(url));
        }
    }
}
