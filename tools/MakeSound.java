import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

// Writes sound.bin: the five tunes as MIDI files (0 title and menus, 1 for
// Actor, 2 level cleared, 3 level start, 4 warning, looped by the game).
public final class MakeSound {
    // per tune: program, eighth-note length in ticks, then the notes (0 = rest)
    static final int[][] TUNES = {
            { 80, 48, 64, 67, 71, 72, 71, 67, 64, 0, 62, 65, 69, 71, 69, 65,
                    62, 0, 60, 64, 67, 72, 67, 64, 60, 0 },
            { 81, 24, 52, 55, 59, 55, 52, 55, 59, 64, 52, 55, 59, 55, 52, 55,
                    59, 64 },
            { 56, 36, 60, 64, 67, 72, 0, 67, 72, 76, 79, 84 },
            { 56, 36, 55, 60, 64, 67, 0, 64, 67, 72 },
            { 29, 24, 45, 0, 45, 0, 46, 0, 46, 0 } };

    public static void main(String[] args) throws Exception {
        byte[][] files = new byte[TUNES.length][];
        for (int t = 0; t < TUNES.length; t++)
            files[t] = midi(TUNES[t]);
        Pack.write(args[0], "sound.bin", Pack.chunks(files));
    }

    // a format 0 MIDI file: one track, 96 ticks a beat
    static byte[] midi(int[] tune) throws Exception {
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        track.write(new byte[] { 0, (byte) 0xc0, (byte) tune[0] });
        int rest = 0;
        for (int i = 2; i < tune.length; i++) {
            if (tune[i] == 0) {
                rest += tune[1];
                continue;
            }
            delta(track, rest);
            track.write(new byte[] { (byte) 0x90, (byte) tune[i], 100 });
            delta(track, tune[1]);
            track.write(new byte[] { (byte) 0x80, (byte) tune[i], 0 });
            rest = 0;
        }
        track.write(new byte[] { 0, (byte) 0xff, 0x2f, 0 });
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("MThd");
        out.writeInt(6);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(96);
        out.writeBytes("MTrk");
        out.writeInt(track.size());
        track.writeTo(out);
        return bytes.toByteArray();
    }

    // a MIDI variable-length delta time (values below 16384)
    static void delta(ByteArrayOutputStream out, int ticks) {
        if (ticks > 127)
            out.write(0x80 | ticks >> 7);
        out.write(ticks & 0x7f);
    }
}
