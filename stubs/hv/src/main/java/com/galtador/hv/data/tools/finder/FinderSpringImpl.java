// Stand-in for the Hypervisor SDK (com.galtador.hv): only what this project calls, written from its callers.
package com.galtador.hv.data.tools.finder;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class path scanner in plain Java (directories and jar files of baseClass's class loader).
 * Abstract classes are included.
 */
public class FinderSpringImpl implements IFinder
{
	private static final Logger s_logger = LoggerFactory.getLogger(FinderSpringImpl.class);

	public FinderSpringImpl()
	{
	}

	@Override
	public Set<String> findClasses(String[] basePackages, Class<?> baseClass)
	{
		Set<String> result = new TreeSet<String>();
		ClassLoader cl = baseClass.getClassLoader() != null ? baseClass.getClassLoader() : ClassLoader.getSystemClassLoader();
		for (String pkg : basePackages)
		{
			String path = pkg.replace('.', '/');
			try
			{
				Enumeration<URL> urls = cl.getResources(path);
				while (urls.hasMoreElements())
				{
					for (String name : listClassNames(urls.nextElement(), path))
					{
						try
						{
							if (baseClass.isAssignableFrom(Class.forName(name, false, cl)))
								result.add(name);
						}
						catch (ClassNotFoundException | LinkageError e)
						{
							s_logger.debug("finder skips {}: {}", name, e.toString());
						}
					}
				}
			}
			catch (IOException | URISyntaxException e)
			{
				s_logger.warn("finder cannot scan package {}: {}", pkg, e.toString());
			}
		}
		return result;
	}

	private static List<String> listClassNames(URL url, String path) throws IOException, URISyntaxException
	{
		List<String> names = new ArrayList<String>();
		if ("file".equals(url.getProtocol()))
		{
			Path root = Paths.get(url.toURI());
			try (Stream<Path> files = Files.walk(root))
			{
				files.forEach(p -> addName(names, path + "/" + root.relativize(p).toString().replace(File.separatorChar, '/')));
			}
		}
		else
		{
			URLConnection conn = url.openConnection();
			if (conn instanceof JarURLConnection)
			{
				conn.setUseCaches(false);
				try (JarFile jar = ((JarURLConnection) conn).getJarFile())
				{
					Enumeration<JarEntry> entries = jar.entries();
					while (entries.hasMoreElements())
					{
						String entry = entries.nextElement().getName();
						if (entry.startsWith(path + "/"))
							addName(names, entry);
					}
				}
			}
		}
		return names;
	}

	private static void addName(List<String> names, String resource)
	{
		if (resource.endsWith(".class") && !resource.endsWith("package-info.class") && !resource.endsWith("module-info.class"))
			names.add(resource.substring(0, resource.length() - ".class".length()).replace('/', '.'));
	}
}
