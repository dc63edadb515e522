import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

// Shared by the tools that write the game's .bin files.
final class Pack {
    // u16 count, count u16 end offsets, then the parts one after another
    static byte[] chunks(byte[][] parts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(parts.length);
        int end = 0;
        for (int i = 0; i < parts.length; i++) {
            end += parts[i].length;
            out.writeShort(end);
        }
        for (int i = 0; i < parts.length; i++)
            out.write(parts[i]);
        return bytes.toByteArray();
    }

    static void write(String dir, String name, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(dir + "/" + name);
        out.write(data);
        out.close();
    }
}
