/*
 * Holds the whole shared multiplayer match state: players, rounds, a finished flag and the winner.
 * It converts that state to and from JSON bytes with Gson, using UTF-8 both ways, so the bytes
 * from toJson can be read back with fromJson.
 */
package at.bs.euro2016.data.multiplayer;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class MultiplayerGameData {
    public ArrayList<Player> players;
    public ArrayList<Round> rounds;
    public boolean gameFinished;
    public String winner;

    public MultiplayerGameData() {
        this.players = new ArrayList<Player>();
        this.rounds = new ArrayList<Round>();
    }

    /**
     * Decodes the bytes as UTF-8 before parsing, and returns null if that charset is unsupported.
     */
    public static MultiplayerGameData fromJson(byte[] data) {
        String content = null;
        try {
            content = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        Gson gson = new Gson();
        MultiplayerGameData result = gson.fromJson(content, MultiplayerGameData.class);
        return result;
    }

    public static byte[] toJson(MultiplayerGameData data) {
        Gson gson = new Gson();
        String content = gson.toJson(data);
        return content.getBytes(Charset.forName("UTF-8"));
    }
}
