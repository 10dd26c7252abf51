/*
 * File helpers: the path separator, the classes folder found from the class loader's resource
 * root, whole-file reading and writing in a named charset, and creating directories and deleting
 * files. readFile, createDir and deleteFile throw IOException, while createFile only logs a
 * failure and returns.
 */
package tot.util;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 文件工具
 */
public class FileUtil {
    private static Log log = LogFactory.getLog(FileUtil.class);

    public static String getSeparator() {
        return File.separator;
    }

    /**
     * 类文件所在目录 (WEB-INF/classes), 以路径分隔符结尾: the classes folder of the class path this
     * library is loaded from, also when FileUtil itself comes from a jar in WEB-INF/lib
     */
    public static String getServletClassesPath() {
        try {
            // toURI decodes escapes such as %20 in the URL, so File gets a real path.
            File dir = new File(FileUtil.class.getClassLoader().getResource("").toURI());
            return dir.getPath() + File.separator;
        } catch (URISyntaxException e) {
            log.error("Can't find the classes path", e);
            return "";
        }
    }

    /**
     * 读入文件内容
     */
    public static String readFile(String path, String encoding) throws IOException {
        // The whole file is read into memory. An unknown encoding name makes Charset.forName throw
        // an unchecked exception.
        return new String(Files.readAllBytes(new File(path).toPath()), Charset.forName(encoding));
    }

    /**
     * 写文件; 出错时只记录日志
     */
    public static void createFile(String content, String path, String encoding) {
        try {
            // With no open options, Files.write creates the file or truncates an existing one.
            Files.write(new File(path).toPath(), content.getBytes(Charset.forName(encoding)));
        } catch (IOException e) {
            log.error("Can't create file:" + path, e);
        }
    }

    /**
     * 创建目录; withParents 为 true 时同时创建上级目录
     */
    public static void createDir(String path, boolean withParents) throws IOException {
        File dir = new File(path);
        // An existing directory is not an error. Without this check, mkdir would return false for
        // it and the method would throw.
        if (dir.isDirectory()) {
            return;
        }
        // A failed mkdir also covers a missing parent when withParents is false, and a plain file
        // already at the path.
        boolean made = withParents ? dir.mkdirs() : dir.mkdir();
        if (!made) {
            throw new IOException("Can't create dir:" + path);
        }
    }

    public static void deleteFile(String path) throws IOException {
        File file = new File(path);
        // delete returns false for a missing file or a non-empty directory, and that becomes an
        // IOException.
        if (!file.delete()) {
            throw new IOException("Can't delete file:" + path);
        }
    }
}
