/*
 * Zips a file or directory tree into one archive, and unpacks an archive into a directory. It also
 * has helpers that write bytes to a file and test whether a path exists. A single lazily created
 * instance holds the open ZipFile or ZipOutputStream and a 4 KB buffer used by both directions,
 * while doZip recurses through handleFile to add entries. I/O errors are printed and swallowed, so
 * callers get no failure signal.
 */
package com.cylelor.utilities.file;

import com.cylelor.utilities.log.XFLogger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    private final static String TAG = ZipUtil.class.getSimpleName();

    private static ZipUtil instance = null;

    private ZipFile         zipFile;
    private ZipOutputStream zipOut;

    private int bufSize = 1024 * 4;                // size of bytes
    private byte[]       buf            = new byte[bufSize];
    private static final String PARENT_PATH_SYMBOL  = "..";
    private static final String CURRENT_PATH_SYMBOL = ".";

    /**
     * Created on first call with no locking; every caller then shares the same buffer and stream
     * fields.
     */
    public static ZipUtil getInstance() {
        if (instance==null) {
            instance = new ZipUtil();
        }
        return instance;
    }

    private ZipUtil() {
    }

    /**
     * 压缩
     * @param resFileUrl 源文件路径
     * @param desFileUrl 目标文件路径
     */
    public void doZip(String resFileUrl, String desFileUrl){
        OutputStream out = null;
        File res = new File(resFileUrl);
        try{
            out = new FileOutputStream(desFileUrl);
            zipOut = new ZipOutputStream(new BufferedOutputStream(out));
            zipOut.setComment("comment");
            zipOut.setMethod(ZipOutputStream.DEFLATED);
            zipOut.setLevel(Deflater.BEST_COMPRESSION);
            // An empty prefix makes entry names start with the source's own name: zipping
            // directory logs holding a.txt gives entry logs/a.txt.
            handleFile(res, zipOut, "");
        }catch(IOException e){
            e.printStackTrace();
        }finally{
            // zipOut必须先关闭，才能把缓冲数据和目录写入底层流
            try{
                if(zipOut != null){
                    zipOut.close();
                }
            }catch(IOException e){
                e.printStackTrace();
            }

            try{
                if(out != null) {
                    // Closing zipOut already closes out through the wrapper chain; this close also
                    // reaches out when that chain was never built.
                    out.close();
                }
            }catch(IOException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds one entry per regular file and one per empty directory under prefix dir. A directory
     * with children gets no entry of its own; its name only appears in its files' paths.
     */
    private void handleFile(File res, ZipOutputStream zipOut, String dir) throws IOException{
        XFLogger.d(TAG, "遍历文件：" + res.getName());
        if(res.isDirectory()){
            File[] files = res.listFiles();
            if(files.length==0){//如果是一个空文件夹
                // The trailing separator marks a directory entry, so the empty folder comes back
                // on unpacking.
                zipOut.putNextEntry(new ZipEntry(dir+res.getName()+File.separator));
                zipOut.closeEntry();
            }else{
                for(File file : files){
                    handleFile(file, zipOut, dir + res.getName() + File.separator);
                }
            }
        }else{
            FileInputStream fis = new FileInputStream(res);
            try {
            //ZipEntry的路径按照文件所在目录路径设置就可以了
            zipOut.putNextEntry(new ZipEntry(dir + res.getName()));

            int len;
            while((len = fis.read(buf)) > 0){
                zipOut.write(buf, 0, len);
            }
            zipOut.closeEntry();
            } finally {
                fis.close();
            }
        }
    }

    /**
     * Creates the output directory if needed, then writes each entry below it, recreating
     * directories and missing parent folders. The ZipFile is held in the field and closed in
     * finally.
     */
    public void unZip(final String zipFileString, final String outPathString) {
        if (!fileIsExists(outPathString)){
            File outPathFile = new File(outPathString);
            outPathFile.mkdirs();
        }
        try {
            zipFile = new ZipFile(zipFileString);
            Enumeration<?> entryEnum = zipFile.entries();
            // 输出目录的规范路径，用于防止条目写到目录之外
            String outCanonicalPath = new File(outPathString).getCanonicalPath();
            // 解压出来的单个文件
            ZipEntry zipEntity = null;
            while (entryEnum.hasMoreElements()) {
                zipEntity = (ZipEntry) entryEnum.nextElement();
                String entryName = zipEntity.getName();
                if (!entryName.equals(PARENT_PATH_SYMBOL) && !entryName.equals(CURRENT_PATH_SYMBOL)) {
                    File entityFile = new File(outPathString + File.separator + entryName);
                    // Entries whose canonical path leaves the output directory are skipped. With
                    // output /data/out, entry ../x resolves to /data/x, which lacks the /data/out/
                    // prefix. Adding the separator also rejects a sibling such as /data/outer.
                    if (!entityFile.getCanonicalPath().startsWith(outCanonicalPath + File.separator)) {
                        continue;
                    }
                    if (zipEntity.isDirectory()) {
                        entityFile.mkdirs();
                    } else {
                        // 输出目录创建
                        File entityParentFile = entityFile.getParentFile();
                        // Needed because an archive may list a file before its directory entry, or
                        // with no directory entry at all.
                        if (!entityParentFile.exists()) {
                            entityParentFile.mkdirs();
                        }
                        // 解压出来的单个文件
                        InputStream inputStream = zipFile.getInputStream(zipEntity);
                        try {
                            // FileOutputStream truncates any existing file here, so earlier
                            // contents are replaced.
                            OutputStream outputStream = new FileOutputStream(entityFile);
                            try {
                                int len = -1;
                                while ((len = inputStream.read(buf)) > 0) {
                                    outputStream.write(buf, 0, len);
                                }
                            } finally {
                                outputStream.close();
                            }
                        } finally {
                            inputStream.close();
                        }
                    }
                }
            }
        } catch (IOException exp) {
            exp.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @param data     要写的内容
     * @param fileName 目标文件路径
     * @param destDir  目标目录
     */
    public void copyDataToSD(byte[] data, String fileName,
                             String destDir) {
        // Only destDir is created; the written path comes from fileName alone, so fileName must
        // already include that directory for the two to match.
        try {
            File dir = new File(destDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            //从byte数组读取数据
            ByteArrayInputStream bArray = new ByteArrayInputStream(data);
            //文件的输出流
            FileOutputStream fos = new FileOutputStream(file);
            try {
            int count;
            // Copies data in 1024-byte chunks over any earlier contents; an empty array leaves an
            // empty file.
            byte[] b = new byte[1024];

            //开始读写
            while ((count = bArray.read(b)) != -1) {
                fos.write(b, 0, count);
            }
            } finally {
                //关闭流
                fos.close();
            }
            bArray.close();
        } catch (Exception e) {
            // Any failure, a null data array included, is printed and swallowed.
            e.printStackTrace();
        }
    }

    /**
     * Returns true only if the path exists; a null path makes the File constructor throw, and that
     * is reported as false.
     */
    public boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {

            return false;
        }

        return true;
    }
}
