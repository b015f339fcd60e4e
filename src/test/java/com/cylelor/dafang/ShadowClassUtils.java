/*
 * Given a package name, collects the fully qualified names of the classes that sit directly in it,
 * reading every class path entry that holds that package, whether it is a folder or a jar. Results
 * go into one set, so a class found in more than one entry is listed once.
 */
package com.cylelor.dafang;

import android.content.Context;

import com.alibaba.android.arouter.utils.ClassUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * ARouter finds its generated route classes by scanning the APK's dex files, which Robolectric has
 * none of: here the package's classes are listed from the class path instead.
 */
@Implements(ClassUtils.class)
public class ShadowClassUtils {

    @Implementation
    public static Set<String> getFileNameByPackageName(Context context, String packageName) throws IOException, URISyntaxException {
        Set<String> names = new HashSet<>();
        // Class loader resources use slash paths, so a package a.b.c is looked up as a/b/c.
        String path = packageName.replace('.', '/');
        Enumeration<URL> urls = ShadowClassUtils.class.getClassLoader().getResources(path);
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if ("file".equals(url.getProtocol())) {
                // list() gives null when the URL does not name a readable folder, and such an
                // entry is skipped rather than failing the whole scan.
                String[] files = new File(url.toURI()).list();
                if (files == null) continue;
                for (String file : files) {
                    // Subfolders are not entered, and the six characters cut are the .class
                    // suffix, so Foo.class becomes packageName.Foo.
                    if (file.endsWith(".class")) names.add(packageName + "." + file.substring(0, file.length() - 6));
                }
            } else if ("jar".equals(url.getProtocol())) {
                JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    String name = entries.nextElement().getName();
                    // The check for no further slash after the package path keeps classes of
                    // subpackages out, matching what the folder branch lists.
                    if (name.startsWith(path + "/") && name.endsWith(".class") && name.indexOf('/', path.length() + 1) < 0) {
                        names.add(name.substring(0, name.length() - 6).replace('/', '.'));
                    }
                }
            }
        }
        return names;
    }
}
