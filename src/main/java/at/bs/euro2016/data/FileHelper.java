/*
 * Copies data between streams and files and splits SQL script text into statements. The overloads
 * taking paths or File objects open a FileInputStream, so they resolve to the channel-based copy.
 * A plain InputStream, such as an asset, goes through the buffered loop instead. Each copy closes
 * the streams or channels it is handed.
 */
package at.bs.euro2016.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.channels.FileChannel;

public class FileHelper {
    /**
     * Copies in 1 KB chunks until read returns 0 or -1, then flushes and closes the output and
     * closes the input, even when a read or write fails.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[1024];
            int read;

            try {
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                if (out != null) {
                    try {
                        out.flush();
                    } finally {
                        out.close();
                    }
                }
            }

        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    public static void copyFile(String inputPath, String outputPath) throws IOException {
        try (FileInputStream in = new FileInputStream(inputPath)) {
            copyFile(in, new FileOutputStream(outputPath));
        }
    }

    public static void copyFile(File in, File out) throws IOException {
        try (FileInputStream inStream = new FileInputStream(in)) {
            copyFile(inStream, new FileOutputStream(out));
        }
    }

    /**
     * Moves the whole input from position 0 with one transferTo call; the nested finally closes
     * the output channel even if closing the input channel throws.
     */
    public static void copyFile(FileInputStream in, FileOutputStream out) throws IOException {
        FileChannel inChannel = in.getChannel();
        FileChannel outChannel = out.getChannel();
        try {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            try {
                if (inChannel != null)
                    inChannel.close();
            } finally {
                if (outChannel != null)
                    outChannel.close();
            }
        }
    }

    public static String[] parseSqlFile(String path) throws IOException {
        BufferedReader br = new BufferedReader(new FileReader(path));
        return parseSqlFile(br);
    }

    public static String[] parseSqlFile(InputStream stream) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(stream));
        return parseSqlFile(br);
    }

    public static String[] parseSqlFile(Reader reader) throws IOException {
        BufferedReader br = new BufferedReader(reader);
        return parseSqlFile(br);
    }

    public static String[] parseSqlFile(BufferedReader br) throws IOException {
        StringBuilder sb = new StringBuilder();
        String line;
        String commentType = null;
        while((line = br.readLine()) != null) {
            line = line.trim();
            if(commentType == null) {
                if(line.startsWith("/*")) {
                    if(!line.endsWith("*/")) {
                        commentType = "/*";
                    }
                }
                else if (line.startsWith("{")) {
                    if(!line.endsWith("}")) {
                        commentType = "{";
                    }
                }
                else if(line.startsWith("--") || line.equals("")) {
                    // Nothing, filter out the commented lines
                }
                else {
                    sb.append(" ").append(line);
                }
            }
            else {
                if(commentType.equals("/*") && line.endsWith("*/")) {
                    commentType = null;
                }
                else if(commentType.equals("{") && line.endsWith("}")) {
                    commentType = null;
                }
            }

        }
        br.close();
        String sqlString = sb.toString();
        String[] sqlCommands = sqlString.split(";");
        return sqlCommands;
    }
}
