/*
 * Stand-in for the game server (a game's server is not rebuilt here): it knows the codes of
 * FOLDER/game/codes.txt (a line a code: CODE,points,message) and keeps each player's points in
 * memory; ranks follow the points.
 *   POST /game/code (player=ID&code=CODE): {"success": bool, "message": "..."}; a code counts once
 *   GET /game/stats?player=ID: {"points": n, "rank": n, "total_players": n}
 *   GET /game/leaderboard: [{"player": "ID", "points": n, "rank": n}, ...] in points order
 * Other /game/ files (tabs.json) are served as they are.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class GameServer implements HttpHandler {

    private final File mFolder;
    private final Map<String, Integer> mPoints = new HashMap<String, Integer>();
    private final Set<String> mUsed = new HashSet<String>();

    GameServer(File folder) {
        mFolder = folder;
    }

    static Map<String, String> form(String text) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    static String quote(String text) {
        return text == null ? "null" : "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private int rank(int points) {
        int rank = 1;
        for (int other : mPoints.values()) {
            rank += other > points ? 1 : 0;
        }
        return rank;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String answer;
        if (path.equals("/game/code")) {
            Map<String, String> request = form(new String(StubServer.readAll(exchange.getRequestBody()), "UTF-8"));
            String player = request.get("player");
            String[] code = null;
            List<String> codes = Files.readAllLines(new File(mFolder, "game/codes.txt").toPath());
            for (String line : codes) {
                if (line.split(",", 3)[0].equals(request.get("code"))) {
                    code = line.split(",", 3);
                }
            }
            boolean success = player != null && code != null && mUsed.add(player + "\n" + request.get("code"));
            if (success) {
                mPoints.put(player, (mPoints.containsKey(player) ? mPoints.get(player) : 0) + Integer.parseInt(code[1]));
            }
            String message = success ? (code.length > 2 ? code[2] : null) : code == null ? "Unknown code" : "Code already used";
            answer = "{\"success\": " + success + ", \"message\": " + quote(message) + "}";
        } else if (path.equals("/game/stats")) {
            Integer points = mPoints.get(form(exchange.getRequestURI().getRawQuery()).get("player"));
            answer = "{\"total_players\": " + mPoints.size() + (points == null ? "" : ", \"points\": " + points + ", \"rank\": " + rank(points)) + "}";
        } else if (path.equals("/game/leaderboard")) {
            List<String> players = new ArrayList<String>(mPoints.keySet());
            Collections.sort(players, new Comparator<String>() {
                public int compare(String one, String other) {
                    return mPoints.get(other) - mPoints.get(one);
                }
            });
            StringBuilder rows = new StringBuilder();
            for (String player : players) {
                rows.append(rows.length() == 0 ? "" : ", ").append("{\"player\": ").append(quote(player))
                        .append(", \"points\": ").append(mPoints.get(player)).append(", \"rank\": ").append(rank(mPoints.get(player))).append("}");
            }
            answer = "[" + rows + "]";
        } else {
            File file = new File(mFolder, path);
            StubServer.answer(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
            return;
        }
        StubServer.answer(exchange, 200, answer.getBytes("UTF-8"));
    }
}
